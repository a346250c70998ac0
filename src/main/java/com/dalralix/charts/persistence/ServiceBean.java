/*
 * Base class for a numbered item that is tied to a source file path, a binary file path and an
 * editable flag. The flag starts false and is changed through setEditable. Subclasses pick one of
 * two constructors: one takes the paths as strings, the other derives them from File objects.
 */
package com.dalralix.charts.persistence;

import java.io.File;

public abstract class ServiceBean {

	protected Integer id;
	protected String  sourceFullFileName;
	protected String  binaryFullFileName;
	private boolean   editable       = false;

	protected ServiceBean(Integer id, String sourceFullFileName, String binaryFullFileName) {
		this.id = id;
		this.sourceFullFileName = sourceFullFileName;
		this.binaryFullFileName = binaryFullFileName;
	}

	/**
	 * The int id is boxed into the Integer field. A null File becomes an empty-string path here,
	 * while the String constructor stores null paths unchanged.
	 */
	protected ServiceBean(int id, File sourcePathAndFile, File binaryPathAndFile) {
		this.id = id;
		this.sourceFullFileName = sourcePathAndFile != null ? sourcePathAndFile.getAbsolutePath() : "";
		this.binaryFullFileName = binaryPathAndFile != null ? binaryPathAndFile.getAbsolutePath() : "";
	}

	public final Integer getId() {
		return id;
	}

	public final String getSourceFullFileName() {
		return sourceFullFileName;
	}

	public final String getBinaryFullFileName() {
		return binaryFullFileName;
	}

	public final void setEditable(boolean editable) {
		this.editable = editable;
	}

	public final boolean isEditable() {
		return editable;
	}

}
