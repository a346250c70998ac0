/*
 * Supplies buffered line-break data to a chart by connecting one line-break feed to the buffering
 * logic inherited from AbstractBufferedPriceRangeDataProvider. Past bars are loaded by
 * performDataLoad, which collects each delivered item into the pending request's result list. Live
 * bars flow through three listeners that are registered together in addInProgressDataListeners and
 * removed in removeInProgressDataListeners. The forming bar is passed to inProgressDataChanged and
 * a closed bar to inProgressDataFinished. Each LineBreakFeedDescriptor is built from instrument,
 * offer side, time session, creation point, lookback and period, in that order; no price range is
 * used.
 */
package com.dalralix.charts.dataprovider.timed;

import com.dalralix.api.DataType;
import com.dalralix.api.Period;
import com.dalralix.api.feed.ILineBreak;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.api.feed.util.LineBreakFeedDescriptor;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.change.ICacheChangeTracker;
import com.dalralix.charts.data.datacache.nlinebreak.ILineBreakLiveFeedListener;
import com.dalralix.charts.data.datacache.nlinebreak.LineBreakData;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PercentLoadingProgressListenerImpl;
import com.dalralix.charts.dataprovider.data.TimedDataCacheRequest;
import com.dalralix.charts.dataprovider.data.TimedDataDescriptor;
import com.dalralix.charts.dataprovider.datasequence.timed.BufferedLineBreakSequence;
import com.dalralix.charts.dataprovider.listener.TimedDataCacheLoadingProgressListener;

import java.util.List;

public class BufferedLineBreakProvider extends AbstractBufferedPriceRangeDataProvider<LineBreakData, BufferedLineBreakSequence> {

    /**
     * A single empty sequence per provider, handed back by every getEmptyDataSequence call and
     * shared by its callers.
     */
    private final BufferedLineBreakSequence EMPTY_DATA_SEQUENCE = new BufferedLineBreakSequence();
    /**
     * Called by the feed once a line-break bar is complete. The cast throws ClassCastException if
     * the feed delivers anything other than LineBreakData.
     */
    private ILineBreakLiveFeedListener formedBarListener = new ILineBreakLiveFeedListener() {
        @Override
        public void newPriceData(ILineBreak nLineBreakData) {
            inProgressDataFinished((LineBreakData) nLineBreakData);
        }
    };
    /**
     * Receives each change to the line-break bar still being built. It is held in a field so the
     * identical instance can be passed to the removal call.
     */
    private ILineBreakLiveFeedListener inProgressBarListener = new ILineBreakLiveFeedListener() {
        @Override
        public void newPriceData(ILineBreak nLineBreakData) {
            inProgressDataChanged((LineBreakData) nLineBreakData);
        }
    };
    /**
     * Reacts to the first in-progress result after registration. Loading is marked finished before
     * the null check, so a null result closes the loading state opened in
     * addInProgressDataListeners and then returns. If the main buffer is still empty, history is
     * requested before the bar is applied, so the chart gets past bars as well as the live one.
     */
    private ILineBreakLiveFeedListener inProgressBarFirstLoadListener = new ILineBreakLiveFeedListener() {
        @Override
        public void newPriceData(ILineBreak nLineBreakData) {
            fireLoadingFinished();
            if (nLineBreakData == null) {
                return;
            }
            if (isMainBufferEmpty()) {
                tryToScheduleHistoryRequest();
            }
            inProgressDataChanged((LineBreakData) nLineBreakData);
        }
    };

    public BufferedLineBreakProvider(TimedDataDescriptor dataDescriptor, int maxNumberOfDatas, Long lastTime, IFeedDataProvider feedDataProvider,
                                     ICacheChangeTracker cacheChangeTracker) {
        super(dataDescriptor, maxNumberOfDatas, lastTime, feedDataProvider, cacheChangeTracker);
    }

    @Override
    public LineBreakData doGetInProgressData(boolean load) {
        // The lookback taken from dataDescriptor is part of the descriptor, so providers with
        // different lookbacks ask the generator for different bars.
        ITailoredFeedDescriptor<ILineBreak> descriptor = new LineBreakFeedDescriptor(dataDescriptor.getInstrument(), dataDescriptor.getOfferSide(),
                dataDescriptor.getTimeSession(), dataDescriptor.getCreationPoint(), dataDescriptor.getLineBreakLookback(), dataDescriptor.getPeriod());
        LineBreakData result;
        // When load is true, the generator may load the bar, with progress going to a new listener
        // that belongs to no cache request. When load is false, only an already held bar is read.
        if (load) {
            result = (LineBreakData) feedDataProvider.getIntraperiodBarsGenerator().getOrLoadInProgress(descriptor, new PercentLoadingProgressListenerImpl());
        } else {
            result = (LineBreakData) feedDataProvider.getIntraperiodBarsGenerator().getInProgress(descriptor);
        }
        return result;
    }

    @Override
    protected void addInProgressDataListeners() {
        // Matches the fireLoadingFinished call in inProgressBarFirstLoadListener; together they
        // bracket the first load.
        fireLoadingStarted();
        ITailoredFeedDescriptor<ILineBreak> descriptor = new LineBreakFeedDescriptor(dataDescriptor.getInstrument(), dataDescriptor.getOfferSide(),
                dataDescriptor.getTimeSession(), dataDescriptor.getCreationPoint(), dataDescriptor.getLineBreakLookback(), dataDescriptor.getPeriod());
        // The first in-progress load reports its progress to the current cache loading listener.
        feedDataProvider.getIntraperiodBarsGenerator().addInProgressListener(descriptor, inProgressBarListener, inProgressBarFirstLoadListener,
                createPercentListener(currentDataCacheLoadingProgressListener));
        feedDataProvider.getIntraperiodBarsGenerator().addNotificationListener(descriptor, formedBarListener);
    }

    @Override
    protected void removeInProgressDataListeners() {
        // Listeners are removed by line-break data type and by the stored instances, not by the
        // descriptor used to add them.
        feedDataProvider.getIntraperiodBarsGenerator().removeInProgressListener(DataType.LINE_BREAK, inProgressBarListener);
        feedDataProvider.getIntraperiodBarsGenerator().removeNotificationListener(DataType.LINE_BREAK, formedBarListener);
    }

    @Override
    protected LineBreakData copy(LineBreakData data) {
        // Delegates to the element's clone method; a null element throws NullPointerException.
        return data.clone();
    }

    @Override
    protected void performDataLoad(final int numBefore, long time, int numAfter,
                                   final TimedDataCacheLoadingProgressListener<LineBreakData, TimedDataCacheRequest<LineBreakData>> dataCacheLoadingProgressListener) throws Throwable {
        // Each delivered bar is added directly to the request's result list in arrival order, and
        // that list carries the outcome back.
        final List<LineBreakData> result = dataCacheLoadingProgressListener.getDataCacheRequest().getResult();
        feedDataProvider.getPriceAggregationDataProvider().loadNLineBreakData(
                new LineBreakFeedDescriptor(dataDescriptor.getInstrument(), dataDescriptor.getOfferSide(), dataDescriptor.getTimeSession(),
                        dataDescriptor.getCreationPoint(), dataDescriptor.getLineBreakLookback(), dataDescriptor.getPeriod()),
                numBefore, time, numAfter, new ILineBreakLiveFeedListener() {
                    @Override
                    public void newPriceData(ILineBreak nLineBreakData) {
                        result.add((LineBreakData) nLineBreakData);
                    }
                }, createPercentListener(dataCacheLoadingProgressListener));
    }

    @Override
    protected BufferedLineBreakSequence getEmptyDataSequence() {
        return EMPTY_DATA_SEQUENCE;
    }

    @Override
    protected BufferedLineBreakSequence createDataSequence(LineBreakData[] data, long[] timeData, double[] volumeOffsets, boolean latestDataIncluded,
                                                           boolean latestTimeIncluded, int numExtraBefore, int numExtraAfter, int dataLocationFromIndex,
                                                           int dataLocationToIndex) {
        return new BufferedLineBreakSequence(data, timeData, volumeOffsets, latestDataIncluded, latestTimeIncluded, numExtraBefore, numExtraAfter,
                dataLocationFromIndex, dataLocationToIndex);
    }

    @Override
    protected LineBreakData[] createArray(int size) {
        return new LineBreakData[size];
    }

    @Override
    protected Period getBarsBasedOnCandlesPeriod() {
        // The time session from the descriptor serves as the base period for line-break bars.
        return dataDescriptor.getTimeSession();
    }

    @Override
    protected LineBreakData[] createArray(LineBreakData data) {
        // Puts one item, possibly null, into a new array of length one.
        return new LineBreakData[] { data };
    }
}
