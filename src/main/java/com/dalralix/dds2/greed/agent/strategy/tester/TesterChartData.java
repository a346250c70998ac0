package com.dalralix.dds2.greed.agent.strategy.tester;

import com.dalralix.api.IChart;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.JForexPeriod;

/**
 * The chart of an instrument in a visual test: what it shows, and the chart and panel the chart
 * controller opened for it.
 */
public class TesterChartData {
    public Instrument instrument;
    public OfferSide offerSide;
    public JForexPeriod jForexPeriod;
    public IFeedDataProvider feedDataProvider;
    /**
     * The chart controller fills this in when the chart opens, and openChart then looks the chart
     * up by this id.
     */
    public int chartPanelId;
    public IChart chart;
}
