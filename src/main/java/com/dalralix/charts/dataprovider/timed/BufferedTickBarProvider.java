/*
 * Supplies tick bars to the buffered price-range provider base class. History is loaded through
 * the price aggregation provider into the request's result list. The bar still forming is tracked
 * through the intraperiod bars generator with three listener roles: formed bar, in-progress update
 * and first load. Each call builds a TickBarFeedDescriptor from instrument, tick bar size, offer
 * side and period. The bars are based on Period.TICK.
 */
package com.dalralix.charts.dataprovider.timed;

import com.dalralix.api.DataType;
import com.dalralix.api.Period;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.api.feed.ITickBar;
import com.dalralix.api.feed.util.TickBarFeedDescriptor;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.change.ICacheChangeTracker;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PercentLoadingProgressListenerImpl;
import com.dalralix.charts.data.datacache.tickbar.ITickBarLiveFeedListener;
import com.dalralix.charts.data.datacache.tickbar.TickBarData;
import com.dalralix.charts.dataprovider.data.TimedDataCacheRequest;
import com.dalralix.charts.dataprovider.data.TimedDataDescriptor;
import com.dalralix.charts.dataprovider.datasequence.timed.BufferedTickBarSequence;
import com.dalralix.charts.dataprovider.listener.TimedDataCacheLoadingProgressListener;

import java.util.List;

public class BufferedTickBarProvider extends AbstractBufferedPriceRangeDataProvider<TickBarData, BufferedTickBarSequence> {

    /**
     * Being static, this single empty sequence is shared by every BufferedTickBarProvider and
     * returned by getEmptyDataSequence.
     */
    private static final BufferedTickBarSequence EMPTY_SEQUENCE = new BufferedTickBarSequence();

    /**
     * Registered as the notification listener, so a completed bar is cast to TickBarData and
     * handed to inProgressDataFinished.
     */
    private ITickBarLiveFeedListener formedBarListener = new ITickBarLiveFeedListener() {
        @Override
        public void newPriceData(ITickBar bar) {
            inProgressDataFinished((TickBarData) bar);
        }
    };

    /**
     * Forwards each update of the forming bar to inProgressDataChanged. There is no null filter,
     * so a null bar is passed on as is.
     */
    private ITickBarLiveFeedListener inProgressBarListener = new ITickBarLiveFeedListener() {
        @Override
        public void newPriceData(ITickBar bar) {
            inProgressDataChanged((TickBarData) bar);
        }
    };

    /**
     * The first-load callback. It ends the loading state opened by fireLoadingStarted in
     * addInProgressDataListeners, requests history when nothing is buffered yet, and then handles
     * the bar like any in-progress update.
     */
    private ITickBarLiveFeedListener inProgressBarFirstLoadListener = new ITickBarLiveFeedListener() {
        @Override
        public void newPriceData(ITickBar bar) {
            fireLoadingFinished();

            // Only an empty main buffer triggers the history request. Later first loads with
            // buffered data skip it.
            if (isMainBufferEmpty()) {
                tryToScheduleHistoryRequest();
            }

            inProgressDataChanged((TickBarData) bar);
        }
    };

    public BufferedTickBarProvider(TimedDataDescriptor dataDescriptor, int maxNumberOfDatas, Long lastTime,
                                   IFeedDataProvider feedDataProvider, ICacheChangeTracker cacheChangeTracker) {
        super(dataDescriptor, maxNumberOfDatas, lastTime, feedDataProvider, cacheChangeTracker);
    }

    @Override
    public TickBarData doGetInProgressData(boolean load) {
        // The raw cast lets the TickBarFeedDescriptor stand as a descriptor typed for ITickBar. It
        // must be built from the same four fields as in addInProgressDataListeners and
        // performDataLoad to address the same feed.
        ITailoredFeedDescriptor<ITickBar> descriptor = (ITailoredFeedDescriptor) new TickBarFeedDescriptor(dataDescriptor.getInstrument(),
                dataDescriptor.getTickBarSize(), dataDescriptor.getOfferSide(), dataDescriptor.getPeriod());
        TickBarData result;
        // With load true, the generator may load the bar and reports progress to a new
        // PercentLoadingProgressListenerImpl. With load false, it only returns the bar it already
        // holds.
        if (load) {
            result = (TickBarData) feedDataProvider.getIntraperiodBarsGenerator().getOrLoadInProgress(descriptor, new PercentLoadingProgressListenerImpl());
        } else {
            result = (TickBarData) feedDataProvider.getIntraperiodBarsGenerator().getInProgress(descriptor);
        }
        return result;
    }

    @Override
    protected void addInProgressDataListeners() {
        fireLoadingStarted();
        ITailoredFeedDescriptor<ITickBar> descriptor = (ITailoredFeedDescriptor) new TickBarFeedDescriptor(dataDescriptor.getInstrument(),
                dataDescriptor.getTickBarSize(), dataDescriptor.getOfferSide(), dataDescriptor.getPeriod());
        // Registers the in-progress listener, the first-load listener and a percent listener
        // derived from currentDataCacheLoadingProgressListener together. The formed-bar listener
        // follows as a notification listener.
        feedDataProvider.getIntraperiodBarsGenerator().addInProgressListener(descriptor, inProgressBarListener,
                inProgressBarFirstLoadListener, createPercentListener(currentDataCacheLoadingProgressListener));
        feedDataProvider.getIntraperiodBarsGenerator().addNotificationListener(descriptor, formedBarListener);
    }

    @Override
    protected void removeInProgressDataListeners() {
        // Removal is keyed by DataType.TICK_BAR with the listener instances that were registered.
        // The first-load listener is not passed.
        feedDataProvider.getIntraperiodBarsGenerator().removeInProgressListener(DataType.TICK_BAR, inProgressBarListener);
        feedDataProvider.getIntraperiodBarsGenerator().removeNotificationListener(DataType.TICK_BAR, formedBarListener);
    }

    @Override
    protected TickBarData copy(TickBarData data) {
        return data.clone();
    }

    @Override
    protected void performDataLoad(int numBefore, long time, int numAfter,
                                   final TimedDataCacheLoadingProgressListener<TickBarData, TimedDataCacheRequest<TickBarData>> dataCacheLoadingProgressListener)
            throws Throwable {
        // Each bar delivered by loadTickBarData is appended directly to the request's result list
        // in delivery order. Nothing here sorts or deduplicates the list.
        final List<TickBarData> result = dataCacheLoadingProgressListener.getDataCacheRequest().getResult();
        feedDataProvider.getPriceAggregationDataProvider().loadTickBarData(
                (ITailoredFeedDescriptor) new TickBarFeedDescriptor(dataDescriptor.getInstrument(),
                        dataDescriptor.getTickBarSize(), dataDescriptor.getOfferSide(), dataDescriptor.getPeriod()),
                numBefore, time, numAfter, new ITickBarLiveFeedListener() {
                    @Override
                    public void newPriceData(ITickBar bar) {
                        result.add((TickBarData) bar);
                    }
                }, createPercentListener(dataCacheLoadingProgressListener));
    }

    @Override
    protected BufferedTickBarSequence getEmptyDataSequence() {
        return EMPTY_SEQUENCE;
    }

    @Override
    protected BufferedTickBarSequence createDataSequence(TickBarData[] data, long[] timeData,
                                                         double[] volumeOffsets, boolean latestDataIncluded, boolean latestTimeIncluded,
                                                         int numExtraBefore, int numExtraAfter,
                                                         int dataLocationFromIndex, int dataLocationToIndex) {
        BufferedTickBarSequence result = new BufferedTickBarSequence(data, timeData, volumeOffsets, latestDataIncluded, latestTimeIncluded,
                numExtraBefore, numExtraAfter, dataLocationFromIndex, dataLocationToIndex);
        return result;
    }

    @Override
    protected TickBarData[] createArray(int size) {
        return new TickBarData[size];
    }

    @Override
    protected Period getBarsBasedOnCandlesPeriod() {
        // Tick bars are always built from ticks, regardless of the descriptor.
        return Period.TICK;
    }

    @Override
    protected TickBarData[] createArray(TickBarData data) {
        // Wraps a single bar in a one-element array.
        return new TickBarData[]{data};
    }

}
