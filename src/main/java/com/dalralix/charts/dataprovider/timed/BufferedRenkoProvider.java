/*
 * Supplies Renko bars to the buffered price-range provider base class. It loads history through
 * the price aggregation provider and tracks the bar still forming through the intraperiod bars
 * generator. Each call builds a RenkoFeedDescriptor from instrument, price range, offer side, time
 * session, creation point, period and renko type. Both in-progress listeners drop null bars. No
 * loading statistics are gathered.
 */
package com.dalralix.charts.dataprovider.timed;

import com.dalralix.api.DataType;
import com.dalralix.api.Period;
import com.dalralix.api.feed.IRenkoBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.api.feed.util.RenkoFeedDescriptor;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.change.ICacheChangeTracker;
import com.dalralix.charts.data.datacache.nisonrenko.IRenkoLiveFeedListener;
import com.dalralix.charts.data.datacache.nisonrenko.RenkoData;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PercentLoadingProgressListenerImpl;
import com.dalralix.charts.dataprovider.data.TimedDataCacheRequest;
import com.dalralix.charts.dataprovider.data.TimedDataDescriptor;
import com.dalralix.charts.dataprovider.datasequence.timed.BufferedRenkoSequence;
import com.dalralix.charts.dataprovider.listener.TimedDataCacheLoadingProgressListener;

import java.util.List;

public class BufferedRenkoProvider extends AbstractBufferedPriceRangeDataProvider<RenkoData, BufferedRenkoSequence> {

    /**
     * Being static, this single empty sequence is shared by every BufferedRenkoProvider and
     * returned by getEmptyDataSequence.
     */
    private static final BufferedRenkoSequence EMPTY_SEQUENCE = new BufferedRenkoSequence();

    /**
     * Receives each bar once it is complete and hands it to inProgressDataFinished. Unlike the
     * in-progress listeners, this one has no null check.
     */
    private IRenkoLiveFeedListener formedBarListener = new IRenkoLiveFeedListener() {
        @Override
        public void newPriceData(IRenkoBar bar) {
            inProgressDataFinished((RenkoData) bar);
        }
    };

    /**
     * A null update is ignored, so inProgressDataChanged only ever sees a real RenkoData.
     */
    private IRenkoLiveFeedListener inProgressBarListener = new IRenkoLiveFeedListener() {
        @Override
        public void newPriceData(IRenkoBar bar) {
            if (null != bar) {
                inProgressDataChanged((RenkoData) bar);
            }
        }
    };

    /**
     * fireLoadingFinished runs before the null check. The loading state therefore ends even when
     * the first load yields no bar, but in that case no history request is scheduled.
     */
    private IRenkoLiveFeedListener inProgressBarFirstLoadListener = new IRenkoLiveFeedListener() {
        @Override
        public void newPriceData(IRenkoBar bar) {
            fireLoadingFinished();

            if (null == bar) {
                return;
            }

            // A history request is only attempted while the main buffer is empty, and only after a
            // real bar has arrived.
            if (isMainBufferEmpty()) {
                tryToScheduleHistoryRequest();
            }

            inProgressDataChanged((RenkoData) bar);
        }
    };

    public BufferedRenkoProvider(TimedDataDescriptor dataDescriptor, int maxNumberOfDatas, Long lastTime,
                                 IFeedDataProvider feedDataProvider, ICacheChangeTracker cacheChangeTracker) {
        super(dataDescriptor, maxNumberOfDatas, lastTime, feedDataProvider, cacheChangeTracker);
    }

    @Override
    public RenkoData doGetInProgressData(boolean load) {
        // The raw cast lets the RenkoFeedDescriptor stand as a descriptor typed for IRenkoBar. The
        // same seven fields are used in addInProgressDataListeners and performDataLoad, so all
        // calls address one feed.
        ITailoredFeedDescriptor<IRenkoBar> descriptor = (ITailoredFeedDescriptor) new RenkoFeedDescriptor(dataDescriptor.getInstrument(),
                dataDescriptor.getPriceRange(), dataDescriptor.getOfferSide(), dataDescriptor.getTimeSession(),
                dataDescriptor.getCreationPoint(), dataDescriptor.getPeriod(), dataDescriptor.getRenkoType());
        RenkoData result;
        if (load) {
            // With load set, the bar in progress is loaded when it is not at hand; without load
            // only the current in-progress bar is read.
            result = (RenkoData) feedDataProvider.getIntraperiodBarsGenerator()
                    .getOrLoadInProgress(descriptor, new PercentLoadingProgressListenerImpl());
        } else {
            result = (RenkoData) feedDataProvider.getIntraperiodBarsGenerator().getInProgress(descriptor);
        }
        return result;
    }

    @Override
    protected void addInProgressDataListeners() {
        fireLoadingStarted();
        ITailoredFeedDescriptor<IRenkoBar> descriptor = (ITailoredFeedDescriptor) new RenkoFeedDescriptor(dataDescriptor.getInstrument(),
                dataDescriptor.getPriceRange(), dataDescriptor.getOfferSide(), dataDescriptor.getTimeSession(),
                dataDescriptor.getCreationPoint(), dataDescriptor.getPeriod(), dataDescriptor.getRenkoType());
        // Registers the in-progress listener, the first-load listener and a percent listener
        // derived from currentDataCacheLoadingProgressListener. The formed-bar listener is then
        // added as a notification listener.
        feedDataProvider.getIntraperiodBarsGenerator().addInProgressListener(descriptor, inProgressBarListener,
                inProgressBarFirstLoadListener, createPercentListener(currentDataCacheLoadingProgressListener));
        feedDataProvider.getIntraperiodBarsGenerator().addNotificationListener(descriptor, formedBarListener);
    }

    @Override
    protected void removeInProgressDataListeners() {
        // Removal is keyed by DataType.RENKO with the same listener instances that were added.
        feedDataProvider.getIntraperiodBarsGenerator().removeInProgressListener(DataType.RENKO, inProgressBarListener);
        feedDataProvider.getIntraperiodBarsGenerator().removeNotificationListener(DataType.RENKO, formedBarListener);
    }

    @Override
    protected RenkoData copy(RenkoData data) {
        return data.clone();
    }

    @Override
    protected void performDataLoad(int numBefore, long time, int numAfter,
                                   final TimedDataCacheLoadingProgressListener<RenkoData, TimedDataCacheRequest<RenkoData>> dataCacheLoadingProgressListener
    ) throws Throwable {
        // Bars delivered by loadRenkoData are appended straight into the request's result list in
        // delivery order. The caller's progress listener is passed through createPercentListener
        // without a debug wrapper.
        final List<RenkoData> result = dataCacheLoadingProgressListener.getDataCacheRequest().getResult();
        feedDataProvider.getPriceAggregationDataProvider().loadRenkoData(
                (ITailoredFeedDescriptor) new RenkoFeedDescriptor(dataDescriptor.getInstrument(),
                        dataDescriptor.getPriceRange(), dataDescriptor.getOfferSide(), dataDescriptor.getTimeSession(),
                        dataDescriptor.getCreationPoint(), dataDescriptor.getPeriod(), dataDescriptor.getRenkoType()),
                numBefore, time, numAfter, new IRenkoLiveFeedListener() {
                    @Override
                    public void newPriceData(IRenkoBar bar) {
                        result.add((RenkoData) bar);
                    }
                }, createPercentListener(dataCacheLoadingProgressListener));
    }

    @Override
    protected BufferedRenkoSequence getEmptyDataSequence() {
        return EMPTY_SEQUENCE;
    }

    @Override
    protected BufferedRenkoSequence createDataSequence(RenkoData[] data, long[] timeData,
                                                       double[] volumeOffsets, boolean latestDataIncluded, boolean latestTimeIncluded,
                                                       int numExtraBefore, int numExtraAfter,
                                                       int dataLocationFromIndex, int dataLocationToIndex) {
        BufferedRenkoSequence result = new BufferedRenkoSequence(data, timeData, volumeOffsets, latestDataIncluded,
                latestTimeIncluded, numExtraBefore, numExtraAfter, dataLocationFromIndex, dataLocationToIndex);
        return result;
    }

    @Override
    protected RenkoData[] createArray(int size) {
        return new RenkoData[size];
    }

    @Override
    protected Period getBarsBasedOnCandlesPeriod() {
        // Renko bars here are built on the time session period from the descriptor.
        return dataDescriptor.getTimeSession();
    }

    @Override
    protected RenkoData[] createArray(RenkoData data) {
        return new RenkoData[]{data};
    }

}
