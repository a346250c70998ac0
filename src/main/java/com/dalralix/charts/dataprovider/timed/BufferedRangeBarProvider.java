/*
 * Supplies range bars to the buffered price-range provider base class from two sources. History
 * comes from the price aggregation provider, which appends each delivered bar to the request's
 * result list. The bar still forming comes from the intraperiod bars generator.
 * addInProgressDataListeners registers three listener roles with that generator, and
 * removeInProgressDataListeners unregisters the in-progress and notification listeners by data
 * type. Every call builds a RangeBarFeedDescriptor from the same five fields of dataDescriptor.
 * With debug logging on, loads also gather LoadingStatistics and log them when they finish.
 */
package com.dalralix.charts.dataprovider.timed;

import com.dalralix.api.DataType;
import com.dalralix.api.Period;
import com.dalralix.api.feed.IRangeBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.api.feed.util.RangeBarFeedDescriptor;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.LoadingStatistics;
import com.dalralix.charts.data.datacache.change.ICacheChangeTracker;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PercentLoadingProgressListenerImpl;
import com.dalralix.charts.data.datacache.rangebar.IPriceRangeLiveFeedListener;
import com.dalralix.charts.data.datacache.rangebar.PriceRangeData;
import com.dalralix.charts.dataprovider.data.TimedDataCacheRequest;
import com.dalralix.charts.dataprovider.data.TimedDataDescriptor;
import com.dalralix.charts.dataprovider.datasequence.timed.BufferedRangeBarSequence;
import com.dalralix.charts.dataprovider.listener.TimedDataCacheLoadingProgressListener;

import java.util.List;

/**
 * {@link ICachedTimedDataProvider} for {@link IRangeBar Range Bars}.
 *
 */
public class BufferedRangeBarProvider extends AbstractBufferedPriceRangeDataProvider<PriceRangeData, BufferedRangeBarSequence> {

    //define empty data sequence
    private final BufferedRangeBarSequence EMPTY_DATA_SEQUENCE = new BufferedRangeBarSequence();
    /**
     * Registered as the notification listener, so it receives a bar once that bar is complete and
     * hands it to inProgressDataFinished. The cast throws ClassCastException if the generator
     * delivers any IRangeBar that is not a PriceRangeData.
     */
    private IPriceRangeLiveFeedListener formedBarListener = new IPriceRangeLiveFeedListener() {
        @Override
        public void newPriceData(IRangeBar bar) {
            inProgressDataFinished((PriceRangeData) bar);
        }
    };
    /**
     * Passes each update of the forming bar to inProgressDataChanged. It has no null check, so
     * whatever the generator delivers is cast and forwarded as is.
     */
    private IPriceRangeLiveFeedListener inProgressBarListener = new IPriceRangeLiveFeedListener() {
        @Override
        public void newPriceData(IRangeBar bar) {
            inProgressDataChanged((PriceRangeData) bar);
        }
    };
    /**
     * Serves as the first-load callback of addInProgressListener. It closes the loading state that
     * addInProgressDataListeners opened with fireLoadingStarted, requests history if nothing is
     * buffered yet, and then treats the bar like any other in-progress update.
     */
    private IPriceRangeLiveFeedListener inProgressBarFirstLoadListener = new IPriceRangeLiveFeedListener() {

        @Override
        public void newPriceData(IRangeBar bar) {
            fireLoadingFinished();

            // A history request is only attempted while the main buffer is empty. Once history has
            // been loaded, the first in-progress bar adds no request.
            if (isMainBufferEmpty()) {
                tryToScheduleHistoryRequest();
            }

            inProgressDataChanged((PriceRangeData) bar);
        }
    };

    /**
     * Creates data provider.
     *  @param dataDescriptor         {@link TimedDataDescriptor} descriptor of data
     * @param maxNumberOfDatas       maximum number of data objects to buffer before and after
     *                               middle time point
     * @param lastTime               initial middle time point
     * @param feedDataProvider       data provider
     * @param cacheChangeTracker     {@link ICacheChangeTracker}
     */
    public BufferedRangeBarProvider(TimedDataDescriptor dataDescriptor, int maxNumberOfDatas,
                                    Long lastTime, IFeedDataProvider feedDataProvider, ICacheChangeTracker cacheChangeTracker) {
        super(dataDescriptor, maxNumberOfDatas, lastTime, feedDataProvider, cacheChangeTracker);
    }

    @Override
    public PriceRangeData doGetInProgressData(boolean load) {
        // The raw cast lets the RangeBarFeedDescriptor stand as a descriptor typed for IRangeBar.
        // The field set here must match the one used in addInProgressDataListeners and
        // performDataLoad so that all three address the same feed.
        ITailoredFeedDescriptor<IRangeBar> descriptor = (ITailoredFeedDescriptor) new RangeBarFeedDescriptor(dataDescriptor.getInstrument(),
                dataDescriptor.getPriceRange(), dataDescriptor.getOfferSide(), dataDescriptor.getPeriod(),
                dataDescriptor.getInterpolationDescriptor());
        PriceRangeData result;
        // With load true, the generator may load the bar and reports progress to a new
        // PercentLoadingProgressListenerImpl that nothing else here observes. With load false, it
        // only reads the bar the generator already holds.
        if (load) {
            result = (PriceRangeData) feedDataProvider.getIntraperiodBarsGenerator().getOrLoadInProgress(descriptor, new PercentLoadingProgressListenerImpl());
        } else {
            result = (PriceRangeData) feedDataProvider.getIntraperiodBarsGenerator().getInProgress(descriptor);
        }
        return result;
    }

    @Override
    protected void addInProgressDataListeners() {
        // Loading is marked as started before registration. fireLoadingFinished in the first-load
        // listener ends it.
        fireLoadingStarted();
        ITailoredFeedDescriptor<IRangeBar> descriptor = (ITailoredFeedDescriptor) new RangeBarFeedDescriptor(dataDescriptor.getInstrument(),
                dataDescriptor.getPriceRange(), dataDescriptor.getOfferSide(), dataDescriptor.getPeriod(),
                dataDescriptor.getInterpolationDescriptor());
        IPriceRangeLiveFeedListener firstLoadListener = inProgressBarFirstLoadListener;
        final LoadingStatistics statistics;
        // In debug mode the first-load listener is wrapped. The wrapper first runs the normal
        // handling, then logs the descriptor and the collected statistics, putting each
        // comma-separated entry on its own line. Otherwise statistics stays null and the plain
        // listener is registered.
        if (LOGGER.isDebugEnabled()) {
            statistics = new LoadingStatistics();
            firstLoadListener = new IPriceRangeLiveFeedListener() {

                @Override
                public void newPriceData(IRangeBar priceRange) {
                    inProgressBarFirstLoadListener.newPriceData(priceRange);
                    LOGGER.debug("In-progress bar loaded {}", dataDescriptor);
                    LOGGER.debug("Loading statistics:\r\n{}",
                            statistics.toString().replace(", ", ",\r\n"));
                }
            };
        } else {
            statistics = null;
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Load in-progress bar {}", dataDescriptor);
        }
        // Registers the in-progress listener, the first-load listener, a percent listener derived
        // from currentDataCacheLoadingProgressListener, and the statistics (null outside debug) in
        // one call. The formed-bar listener is added separately as a notification listener.
        feedDataProvider.getIntraperiodBarsGenerator().addInProgressListener(descriptor, inProgressBarListener,
                firstLoadListener, createPercentListener(currentDataCacheLoadingProgressListener),
                statistics);
        feedDataProvider.getIntraperiodBarsGenerator().addNotificationListener(descriptor, formedBarListener);
    }

    @Override
    protected void removeInProgressDataListeners() {
        // Removal is keyed by DataType.PRICE_RANGE_AGGREGATION rather than by descriptor. It
        // relies on the same listener instances that were added. The first-load listener is not
        // passed here.
        feedDataProvider.getIntraperiodBarsGenerator().removeInProgressListener(DataType.PRICE_RANGE_AGGREGATION, inProgressBarListener);
        feedDataProvider.getIntraperiodBarsGenerator().removeNotificationListener(DataType.PRICE_RANGE_AGGREGATION, formedBarListener);
    }

    @Override
    protected PriceRangeData copy(PriceRangeData data) {
        // Copies are made with PriceRangeData.clone.
        return data.clone();
    }

    @Override
    protected void performDataLoad(int numBefore, long time, int numAfter,
                                   final TimedDataCacheLoadingProgressListener<PriceRangeData, TimedDataCacheRequest<PriceRangeData>>
                                           dataCacheLoadingProgressListener) throws Throwable {
        // Bars are appended directly to the request's own result list in delivery order. Nothing
        // here sorts, trims or deduplicates them.
        final List<PriceRangeData> result = dataCacheLoadingProgressListener.getDataCacheRequest().getResult();
        ILoadingProgressListener loadingProgressListener = dataCacheLoadingProgressListener;
        final LoadingStatistics statistics;
        // In debug mode the caller's progress listener is wrapped. loadingFinished, dataLoaded and
        // stopJob are forwarded unchanged, and the statistics are logged only when loadingFinished
        // reports that all data was loaded.
        if (LOGGER.isDebugEnabled()) {
            statistics = new LoadingStatistics();
            loadingProgressListener = new ILoadingProgressListener() {

                @Override
                public void loadingFinished(boolean allDataLoaded, long start,
                                            long end, long currentPosition, Throwable t) {
                    dataCacheLoadingProgressListener
                            .loadingFinished(allDataLoaded, start, end, currentPosition, t);
                    if (allDataLoaded) {
                        LOGGER.debug("Loading statistics:\r\n{}",
                                statistics.toString().replace(", ", ",\r\n"));
                    }
                }

                @Override
                public void dataLoaded(long start, long end, long currentPosition,
                                       String information) {
                    dataCacheLoadingProgressListener.dataLoaded(start, end,
                            currentPosition, information);
                }

                @Override
                public boolean stopJob() {
                    return dataCacheLoadingProgressListener.stopJob();
                }
            };
        } else {
            statistics = null;
        }

        // numBefore, time and numAfter are passed to the aggregation provider unchanged. Progress
        // reaches the possibly wrapped listener through createPercentListener.
        feedDataProvider.getPriceAggregationDataProvider().loadPriceRangeData(
                (ITailoredFeedDescriptor) new RangeBarFeedDescriptor(dataDescriptor.getInstrument(),
                        dataDescriptor.getPriceRange(), dataDescriptor.getOfferSide(), dataDescriptor.getPeriod(),
                        dataDescriptor.getInterpolationDescriptor()), numBefore, time, numAfter, new IPriceRangeLiveFeedListener() {
            @Override
            public void newPriceData(IRangeBar priceRange) {
                result.add((PriceRangeData) priceRange);
            }
        }, createPercentListener(loadingProgressListener), statistics);
    }

    @Override
    protected BufferedRangeBarSequence getEmptyDataSequence() {
        return EMPTY_DATA_SEQUENCE;
    }

    @Override
    protected BufferedRangeBarSequence createDataSequence(PriceRangeData[] data, long[] timeData,
                                                          double[] volumeOffsets, boolean latestDataIncluded,
                                                          boolean latestTimeIncluded, int numExtraBefore, int numExtraAfter,
                                                          int dataLocationFromIndex, int dataLocationToIndex) {
        return new BufferedRangeBarSequence(data, timeData, volumeOffsets, latestDataIncluded,
                latestTimeIncluded, numExtraBefore, numExtraAfter, dataLocationFromIndex, dataLocationToIndex);
    }

    @Override
    protected PriceRangeData[] createArray(int size) {
        return new PriceRangeData[size];
    }

    @Override
    protected Period getBarsBasedOnCandlesPeriod() {
        // The period that range bars are built from is derived by the interpolation descriptor
        // from the price range and the reversal amount.
        return dataDescriptor.getInterpolationDescriptor().
                getInterpolateFromPeriod(dataDescriptor.getPriceRange(), dataDescriptor.getReversalAmount());
    }

    @Override
    protected PriceRangeData[] createArray(PriceRangeData data) {
        // Wraps a single bar in a one-element array.
        return new PriceRangeData[]{data};
    }
}
