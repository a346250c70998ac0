/*
 * Extends NameDescription with a mutable user version string; the no-argument constructor leaves
 * all three values unset.
 */
package com.dalralix.dds2.greed.gui.storage.dialog;

public class NameDescriptionUserVersion extends NameDescription {
	private String userVersion;

	public NameDescriptionUserVersion() {
	}

	public NameDescriptionUserVersion(String name, String descr, String userVersion) {
		super(name, descr);
		this.userVersion = userVersion;
	}

	public String getUserVersion() {
		return this.userVersion;
	}

	public void setUserVersion(String userVersion) {
		this.userVersion = userVersion;
	}
}
