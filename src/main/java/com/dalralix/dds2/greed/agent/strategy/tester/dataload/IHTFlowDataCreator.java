/*
 * Contract for one data source in historical testing, tied to a feed descriptor and a from/to
 * range. Ticks and candles are pushed in, stop and finish states can be set and queried, and
 * produced items are taken out with isEmpty() and remove().
 */
package com.dalralix.dds2.greed.agent.strategy.tester.dataload;

import com.dalralix.api.ITimedData;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.charts.data.datacache.CandleData;
import com.dalralix.charts.data.datacache.TickData;

public interface IHTFlowDataCreator<T extends ITimedData> {

    IFeedDescriptor getFeedDescriptor();
    long getFrom();
    long getTo();
    void stopDataLoading();
    boolean isLoadingStopped();
    void dataLoadingFinished();
    boolean isLoadingFinished();
    void tickReceived(TickData tick);
    void candleReceived(CandleData candle);
    void dataLoaded(long from, long to);
    boolean isEmpty();
    T remove();
}
