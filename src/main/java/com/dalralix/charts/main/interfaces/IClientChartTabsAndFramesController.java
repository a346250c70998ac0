/*
 * Declares how charts are opened and closed. Four addChart overloads take an instrument with
 * period and side, a feed descriptor, or a persisted ChartBean, and two close methods take a panel
 * id.
 */
package com.dalralix.charts.main.interfaces;

import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.persistence.ChartBean;

public interface IClientChartTabsAndFramesController {

    void addChart(final int chartIndex, final Instrument instrument, final JForexPeriod jForexPeriod, final OfferSide offerSide, final boolean isMaximized);

    int addChart(final IFeedDescriptor feedDescriptor);

    int addChart(final IFeedDescriptor feedDescriptor, final boolean isAppStartup);

    void addChart(ChartBean newChartBean);

    void closeChart(final int panelId);

    void closeChartInternal(int panelId);

}
