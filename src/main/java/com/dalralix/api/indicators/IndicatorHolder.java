/*
 * Pairs an indicator with its context. Both are set once in the constructor and only read back
 * through the getters.
 */
package com.dalralix.api.indicators;

public class IndicatorHolder {
	private IIndicator indicator;
	private IndicatorContext indicatorContext;
	
	public IndicatorHolder(IIndicator indicator, IndicatorContext indicatorContext) {
		this.indicator = indicator;
		this.indicatorContext = indicatorContext;
	}
	
	public IIndicator getIndicator() {
		return indicator;
	}
	
	public IndicatorContext getIndicatorContext() {
		return indicatorContext;
	}
}
