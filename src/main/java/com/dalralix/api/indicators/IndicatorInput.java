/*
 * Links an input to a parent calculator and to the index of the output it reads from that
 * calculator.
 */
package com.dalralix.api.indicators;

class IndicatorInput {
	int parentOutputIndex;
	IIndicatorCalculator parentIndicatorCalculator;
	
	public IndicatorInput (int parentOutputIndex, IIndicatorCalculator parentIndicatorCalculator) {
		this.parentOutputIndex = parentOutputIndex;
		this.parentIndicatorCalculator = parentIndicatorCalculator;
	}
}
