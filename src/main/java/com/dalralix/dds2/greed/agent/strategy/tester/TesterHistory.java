package com.dalralix.dds2.greed.agent.strategy.tester;

import com.dalralix.api.ICurrency;
import com.dalralix.api.ITick;
import com.dalralix.api.Instrument;
import com.dalralix.api.Period;
import com.dalralix.api.feed.util.KagiFeedDescriptor;
import com.dalralix.api.feed.util.LineBreakFeedDescriptor;
import com.dalralix.api.feed.util.PointAndFigureFeedDescriptor;
import com.dalralix.api.feed.util.RangeBarFeedDescriptor;
import com.dalralix.api.feed.util.RenkoFeedDescriptor;
import com.dalralix.api.feed.util.TickBarFeedDescriptor;
import com.dalralix.api.impl.History;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.dds2.greed.util.AbstractCurrencyConverter;

import java.util.Map;
import java.util.Set;

/**
 * The history of a test: the client's history as it stood at the test's time.
 */
public class TesterHistory extends History {

    /**
     * The base history reads its data through this feed provider, which serves data only up to the
     * test's time.
     */
    public TesterHistory(TesterFeedDataProvider testerFeedDataProvider) {
        super(testerFeedDataProvider);
    }

    /**
     * The history of a test: the test's orders are its engine's, in its account currency.
     */
    public TesterHistory(TesterOrdersProvider ordersProvider, IStrategyRunner strategyRunner, ICurrency accountCurrency,
            AbstractCurrencyConverter currencyConverter, TesterFeedDataProvider testerFeedDataProvider) {
        this(testerFeedDataProvider);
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

    /**
     * The test's feed provider builds the candle in progress of any period from the ticks up to
     * the test's time, so no period needs to be registered.
     */
    public void addInProgressCandlePeriod(Period period) {
    }

    /**
     * This overload also fills nothing, for the same reason as the one taking a set of
     * instruments: the feed provider builds each candle in progress from ticks up to the test's
     * time.
     */
    public void fillCurrentCandles(Instrument instrument, Period period, IFeedDataProvider feedDataProvider) throws DataCacheException {
    }

    /*
     * The bar in progress of a price-aggregation feed is built by the feed provider when the
     * history is asked for it, so none is made beforehand.
     */

    public void getOrCreateInProgressPointAndFigureCreator(PointAndFigureFeedDescriptor feedDescriptor) {
    }

    /**
     * Like the point-and-figure creator, no range bar is made beforehand.
     */
    public void getOrCreateInProgressRangeBarCreator(RangeBarFeedDescriptor feedDescriptor) {
    }

    public void getOrCreateInProgressRenkoCreator(RenkoFeedDescriptor feedDescriptor) {
    }

    public void getOrCreateInProgressTickBarCreator(TickBarFeedDescriptor feedDescriptor) {
    }

    public void getOrCreateInProgressNLineBreakCreator(LineBreakFeedDescriptor feedDescriptor) {
    }

    public void getOrCreateInProgressKagiCreator(KagiFeedDescriptor feedDescriptor) {
    }
}
