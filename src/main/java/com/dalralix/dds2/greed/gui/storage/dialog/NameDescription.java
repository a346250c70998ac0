package com.dalralix.dds2.greed.gui.storage.dialog;

/**
 * A name (or title) and a description, as the edit dialogs ask for them.
 */
public class NameDescription {
	private String name;
	private String description;

	/**
	 * The no-argument constructor leaves both the name and the description null until the setters
	 * fill them.
	 */
	public NameDescription() {
	}

	public NameDescription(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
