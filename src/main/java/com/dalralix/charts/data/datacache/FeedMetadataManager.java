package com.dalralix.charts.data.datacache;

import com.dalralix.api.Instrument;
import com.dalralix.api.Period;
import com.dalralix.charts.data.datacache.metadata.IFeedMetadataManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What is known of a feed's history before it is loaded: the time of its first candle.
 */
public class FeedMetadataManager implements IFeedMetadataManager {
    private final IFeedDataProvider feedDataProvider;
    /**
     * Keys are List.of(instrument, period), so two lists with the same elements find the same
     * entry. List.of throws NullPointerException on a null instrument or period.
     */
    private final Map<List<Object>, Long> firstDataTimes = new ConcurrentHashMap<>();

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

    /**
     * The time the server sent, else the first tick of the feed.
     */
    @Override
    public Long getTimeOfFirstTickFast(Instrument instrument) {
        // Only the TICK entry is read here; times set for other periods are kept but not used by
        // this class.
        Long time = firstDataTimes.get(List.of(instrument, Period.TICK));
        return time != null ? time : feedDataProvider.getTimeOfFirstTick(instrument);
    }

    @Override
    public void setTimeOfFirstData(Instrument instrument, Period period, long time) {
        // A later call for the same instrument and period replaces the stored time.
        firstDataTimes.put(List.of(instrument, period), time);
    }
}
