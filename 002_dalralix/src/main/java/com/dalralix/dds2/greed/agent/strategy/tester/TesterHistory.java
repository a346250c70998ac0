package com.dalralix.dds2.greed.agent.strategy.tester;

import com.dalralix.api.ITick;
import com.dalralix.api.Instrument;
import com.dalralix.api.impl.History;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.IFeedDataProvider;

import java.util.Map;
import java.util.Set;

/**
 * The history of a test: the client's history as it stood at the test's time.
 */
public class TesterHistory extends History {

    public TesterHistory(TesterFeedDataProvider testerFeedDataProvider) {
        super(testerFeedDataProvider);
    }

    /**
     * The ticks before the test's start are the client's own, which the test's feed provider
     * serves up to the test's time.
     */
    public void setFirstTicks(Map<Instrument, ITick> firstTicks) {
    }

    /**
     * The test's feed provider builds the candles in progress from the ticks up to the test's
     * time, so none is filled in beforehand.
     */
    public void fillCurrentCandles(Set<Instrument> instruments, IFeedDataProvider feedDataProvider) throws DataCacheException {
    }

    /**
     * The history keeps nothing of its own to release.
     */
    public void dispose() {
    }
}
