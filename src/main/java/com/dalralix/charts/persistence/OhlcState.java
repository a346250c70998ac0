package com.dalralix.charts.persistence;

/**
 * How OHLC values are shown on a chart.
 */
public enum OhlcState {
	
	/** Ohlc widget is visible */
	WIDGET,
	/** Ohlc information is displayed in tooltip */
	TOOLTIP,
	/** Ohlc information is unavailable */
	DISABLED

}
