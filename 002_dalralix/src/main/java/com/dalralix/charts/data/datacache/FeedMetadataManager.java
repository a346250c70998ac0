package com.dalralix.charts.data.datacache;

import com.dalralix.api.Instrument;
import com.dalralix.api.Period;

/**
 * What is known of a feed's history before it is loaded: the time of its first candle.
 */
public class FeedMetadataManager {
    private final IFeedDataProvider feedDataProvider;

    public FeedMetadataManager(IFeedDataProvider feedDataProvider) {
        this.feedDataProvider = feedDataProvider;
    }

    public long getTimeOfFirstCandle(Instrument instrument, Period period) {
        return feedDataProvider.getTimeOfFirstCandle(instrument, period);
    }

    /**
     * The feed files are at hand, so the fast answer is the full one.
     */
    public Long getTimeOfFirstCandleFast(Instrument instrument, Period period) {
        return getTimeOfFirstCandle(instrument, period);
    }
}
