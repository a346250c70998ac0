/*
 * Maps five file kinds to one-letter type ids and back.
 */
package com.dalralix.transport.common.datafeed;

/**
 * File types, each identified by a one-letter type id
 *
 */
public enum FileType {
	WORKSPACE("W"),
	CHART("C"),
	STRATEGY("S"),
	INDICATOR("I"),
	WIDGET("G");
	
	private String typeId;
	
	private FileType(String id) {
		typeId = id;
	}
	
	public String getTypeId() {
		return typeId;
	}
	
	/**
	 * Matches case-sensitively against the same letters the constants hold. An unknown id such as
	 * "w" returns null, and a null id throws NullPointerException at the first equals call.
	 */
	public static FileType getById(String id) {
		if (id.equals("W")) return WORKSPACE;
		if (id.equals("S")) return STRATEGY;
		if (id.equals("I")) return INDICATOR;
		if (id.equals("C")) return CHART;
		if (id.equals("G")) return WIDGET;
		return null;
	}
}
