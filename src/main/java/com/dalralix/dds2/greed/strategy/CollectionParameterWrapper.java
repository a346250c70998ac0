/*
 * Pairs an array of candidate values with the selected one, and displays as that selection's
 * string, falling back to Object's default text when nothing is selected.
 */
package com.dalralix.dds2.greed.strategy;

/**
 * Wrapper class that encapsulates collection of parameters and information about selected parameter.
 */
public class CollectionParameterWrapper {
	private Object[] values;
	private Object selectedValue;
	
	public CollectionParameterWrapper(Object[] values, Object selectedValue) {
		this.values = values;
		this.selectedValue = selectedValue;
	}
	
	/**
	 * Returns the array passed in, not a copy.
	 */
	public Object [] getValues() {
		return this.values;
	}
	
	public Object getSelectedValue() {
		return this.selectedValue;
	}
	
	@Override
	public String toString() {
		if (this.selectedValue != null) {
			return this.selectedValue.toString();
		}
		return super.toString();
	}
}
