package com.dalralix.dds2.greed.agent.strategy.tester.dataload;

import com.dalralix.api.feed.IPriceAggregationBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.api.history.TickLiveFeedListener;
import com.dalralix.charts.data.datacache.CandleData;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.LoadingProgressAdapter;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.charts.data.datacache.customticks.data.ICustomTicksLoadingDescriptor;
import com.dalralix.charts.data.datacache.priceaggregation.IPriceAggregationCreator;
import com.dalralix.charts.data.datacache.priceaggregation.IPriceAggregationLiveFeedListener;

/**
 * Builds the bars of a price-aggregation feed with the feed's flow creator, seeded before the
 * first data with the last bar that ends before the test interval and, from ticks, the ticks after it
 * up to the interval.
 */
public abstract class AbstractHTPriceAggregationDataCreator<D extends IPriceAggregationBar, FD extends ITailoredFeedDescriptor<D>,
        L extends IPriceAggregationLiveFeedListener<D>> extends AbstractHTFlowDataCreator<D> {

    protected final ICustomTicksLoadingDescriptor ticksLoadingDescriptor;
    /**
     * The same object as the inherited feedDescriptor, held here with the tailored type FD.
     */
    protected final FD feedDescriptor;
    /**
     * Start of the test interval; the seed bar holds only data from before it.
     */
    protected final long requiredFrom;
    protected final IPriceAggregationCreator<D, TickData, L, FD> flowCreator;
    /**
     * Set before seeding, so a seed that fails or finds no bar is never tried again.
     */
    private boolean creatorUpdated;
    /**
     * Written by the bar listener on whichever thread feeds the flow creator.
     */
    private D lastAnalysedBar;
    /**
     * End of the bar this class seeded the creator with; null when it seeded none.
     */
    private Long seedEndTime;

    @SuppressWarnings("unchecked")
    protected AbstractHTPriceAggregationDataCreator(IFeedDataProvider feedDataProvider, FD feedDescriptor,
            ICustomTicksLoadingDescriptor ticksLoadingDescriptor, long from, long to) {
        super(feedDataProvider, feedDescriptor, from, to);
        this.feedDescriptor = feedDescriptor;
        this.ticksLoadingDescriptor = ticksLoadingDescriptor;
        this.requiredFrom = from;
        this.flowCreator = createFlowCreator(feedDescriptor);
        // Bars made after loading is stopped are neither queued nor kept as the last bar.
        IPriceAggregationLiveFeedListener<D> listener = bar -> {
            if (!isLoadingStopped()) {
                loadedData.add(bar);
                lastAnalysedBar = bar;
            }
        };
        // The creators call their listeners only through IPriceAggregationLiveFeedListener.
        flowCreator.addListener((L) listener);
    }

    protected abstract IPriceAggregationCreator<D, TickData, L, FD> createFlowCreator(FD feedDescriptor);

    protected abstract D loadClosestBarBeforeTime(long time) throws DataCacheException;

    /**
     * Seeds the flow creator with the last bar that completed before the test interval, when there
     * is one.
     */
    protected void updateCreatorWithLastBar() {
        try {
            // Example: with requiredFrom 1000, a bar from 950 to 1020 ends inside the interval, so
            // the closest bar before 949 is loaded instead. If that one also ends at 1000 or
            // later, nothing is seeded.
            D lastBarBefore = loadClosestBarBeforeTime(requiredFrom - 1);
            // the bar reaches into the test interval - take the one before it
            if (lastBarBefore != null && lastBarBefore.getEndTime() >= requiredFrom) {
                lastBarBefore = loadClosestBarBeforeTime(lastBarBefore.getTime() - 1);
            }
            if (lastBarBefore != null && lastBarBefore.getEndTime() < requiredFrom) {
                flowCreator.setupLastData(lastBarBefore);
                seedEndTime = lastBarBefore.getEndTime();
            }
        } catch (DataCacheException e) {
            LOGGER.error("Could't update HT creator with previous/current bar!", e);
        }
    }

    private void checkCreatorUpdated() {
        if (!creatorUpdated) {
            creatorUpdated = true;
            updateCreatorWithLastBar();
        }
    }

    /**
     * The ticks between the seed bar and the test interval go to the bar in progress at its start.
     */
    private void analyseTicksBeforeInterval() {
        // Example: a seed bar ending at 800 and requiredFrom 1000 load ticks 801 to 999. Overrides
        // of updateCreatorWithLastBar leave seedEndTime null, so for them nothing is loaded here.
        if (seedEndTime != null && seedEndTime + 1 < requiredFrom) {
            feedDataProvider.loadCustomTicksSynched(feedDescriptor.getInstrument(), ticksLoadingDescriptor, seedEndTime + 1,
                    requiredFrom - 1, new TickLiveFeedListener(tick -> flowCreator.analyse((TickData) tick)), new LoadingProgressAdapter());
        }
    }

    @Override
    protected void analyseTick(TickData tick) {
        // Runs once: the first tick seeds the creator and replays the gap before the interval,
        // while the candle path only seeds.
        if (!creatorUpdated) {
            checkCreatorUpdated();
            analyseTicksBeforeInterval();
        }
        flowCreator.analyse(tick);
        flowCreator.fireNewlyCreatedBars();
    }

    @Override
    public void candleReceived(CandleData candle) {
        // Seeding comes before the stop check in the super call, so it runs even for a stopped
        // loader.
        checkCreatorUpdated();
        super.candleReceived(candle);
    }

    @Override
    protected D getLastAnalysedBar() {
        return lastAnalysedBar;
    }
}
