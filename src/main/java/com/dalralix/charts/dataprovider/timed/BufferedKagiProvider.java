/*
 * Supplies buffered Kagi data to a chart by plugging one Kagi feed into the buffering logic
 * inherited from AbstractBufferedPriceRangeDataProvider. History comes in through performDataLoad,
 * which appends each delivered Kagi item to the pending request's result list. Live data comes in
 * through three listeners that addInProgressDataListeners registers and
 * removeInProgressDataListeners drops. Updates to the bar still forming go to
 * inProgressDataChanged, and completed bars go to inProgressDataFinished. All three feed calls
 * build their KagiFeedDescriptor from the same six dataDescriptor fields, so a change to one build
 * site has to be repeated in the other two.
 */
package com.dalralix.charts.dataprovider.timed;

import com.dalralix.api.DataType;
import com.dalralix.api.Period;
import com.dalralix.api.feed.IKagi;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.api.feed.util.KagiFeedDescriptor;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.change.ICacheChangeTracker;
import com.dalralix.charts.data.datacache.kagi.IKagiLiveFeedListener;
import com.dalralix.charts.data.datacache.kagi.KagiData;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PercentLoadingProgressListenerImpl;
import com.dalralix.charts.dataprovider.data.TimedDataCacheRequest;
import com.dalralix.charts.dataprovider.data.TimedDataDescriptor;
import com.dalralix.charts.dataprovider.datasequence.timed.BufferedKagiSequence;
import com.dalralix.charts.dataprovider.listener.TimedDataCacheLoadingProgressListener;

import java.util.List;

public class BufferedKagiProvider extends AbstractBufferedPriceRangeDataProvider<KagiData, BufferedKagiSequence> {

    /**
     * One empty sequence is built per provider and returned by every getEmptyDataSequence call, so
     * all callers share this instance.
     */
    private final BufferedKagiSequence EMPTY_DATA_SEQUENCE = new BufferedKagiSequence();
    /**
     * Called by the feed for each completed Kagi bar. The cast assumes the feed delivers only
     * KagiData and throws ClassCastException otherwise.
     */
    private IKagiLiveFeedListener formedBarListener = new IKagiLiveFeedListener() {
        @Override
        public void newPriceData(IKagi nKagiData) {
            inProgressDataFinished((KagiData) nKagiData);
        }
    };
    /**
     * Receives each update of the Kagi bar that is still forming. It is kept in a field because
     * removal needs this same listener instance.
     */
    private IKagiLiveFeedListener inProgressBarListener = new IKagiLiveFeedListener() {
        @Override
        public void newPriceData(IKagi nKagiData) {
            inProgressDataChanged((KagiData) nKagiData);
        }
    };
    /**
     * Handles the first in-progress result after registration. Loading is marked finished before
     * the null check, so a null result still ends the loading state begun in
     * addInProgressDataListeners but changes nothing else. While the main buffer holds nothing
     * yet, a history request is scheduled before the bar is applied.
     */
    private IKagiLiveFeedListener inProgressBarFirstLoadListener = new IKagiLiveFeedListener() {
        @Override
        public void newPriceData(IKagi nKagiData) {
            fireLoadingFinished();
            if (nKagiData == null) {
                return;
            }
            if (isMainBufferEmpty()) {
                tryToScheduleHistoryRequest();
            }
            inProgressDataChanged((KagiData) nKagiData);
        }
    };

    public BufferedKagiProvider(TimedDataDescriptor dataDescriptor, int maxNumberOfDatas, Long lastTime, IFeedDataProvider feedDataProvider,
                                ICacheChangeTracker cacheChangeTracker) {
        super(dataDescriptor, maxNumberOfDatas, lastTime, feedDataProvider, cacheChangeTracker);
    }

    @Override
    public KagiData doGetInProgressData(boolean load) {
        ITailoredFeedDescriptor<IKagi> descriptor = new KagiFeedDescriptor(dataDescriptor.getInstrument(), dataDescriptor.getOfferSide(), dataDescriptor.getPriceRange(),
                dataDescriptor.getTimeSession(), dataDescriptor.getCreationPoint(), dataDescriptor.getPeriod());
        KagiData result;
        // With load true, the generator may fetch the bar and reports to a fresh progress listener
        // that is tied to no cache request. With load false, only the bar the generator already
        // holds is read.
        if (load) {
            result = (KagiData) feedDataProvider.getIntraperiodBarsGenerator().getOrLoadInProgress(descriptor, new PercentLoadingProgressListenerImpl());
        } else {
            result = (KagiData) feedDataProvider.getIntraperiodBarsGenerator().getInProgress(descriptor);
        }
        return result;
    }

    @Override
    protected void addInProgressDataListeners() {
        // Loading starts here and is ended inside inProgressBarFirstLoadListener, so these two
        // calls form a pair.
        fireLoadingStarted();
        ITailoredFeedDescriptor<IKagi> descriptor = new KagiFeedDescriptor(dataDescriptor.getInstrument(), dataDescriptor.getOfferSide(), dataDescriptor.getPriceRange(),
                dataDescriptor.getTimeSession(), dataDescriptor.getCreationPoint(), dataDescriptor.getPeriod());
        // Progress of the first in-progress load is reported through the current cache loading
        // listener.
        feedDataProvider.getIntraperiodBarsGenerator().addInProgressListener(descriptor, inProgressBarListener, inProgressBarFirstLoadListener,
                createPercentListener(currentDataCacheLoadingProgressListener));
        feedDataProvider.getIntraperiodBarsGenerator().addNotificationListener(descriptor, formedBarListener);
    }

    @Override
    protected void removeInProgressDataListeners() {
        // Removal is keyed by the Kagi data type and the stored listener objects, not by the
        // descriptor built at registration.
        feedDataProvider.getIntraperiodBarsGenerator().removeInProgressListener(DataType.KAGI, inProgressBarListener);
        feedDataProvider.getIntraperiodBarsGenerator().removeNotificationListener(DataType.KAGI, formedBarListener);
    }

    @Override
    protected KagiData copy(KagiData data) {
        // Copies come from the element's own clone method, and a null element throws
        // NullPointerException here.
        return data.clone();
    }

    @Override
    protected void performDataLoad(final int numBefore, long time, int numAfter,
                                   final TimedDataCacheLoadingProgressListener<KagiData, TimedDataCacheRequest<KagiData>> dataCacheLoadingProgressListener) throws Throwable {
        // Items are appended to the request's own result list in the order the feed delivers them,
        // so this method returns nothing itself.
        final List<KagiData> result = dataCacheLoadingProgressListener.getDataCacheRequest().getResult();
        feedDataProvider.getPriceAggregationDataProvider().loadKagiData(
                new KagiFeedDescriptor(dataDescriptor.getInstrument(), dataDescriptor.getOfferSide(), dataDescriptor.getPriceRange(),
                        dataDescriptor.getTimeSession(), dataDescriptor.getCreationPoint(), dataDescriptor.getPeriod()),
                numBefore, time, numAfter, new IKagiLiveFeedListener() {
                    @Override
                    public void newPriceData(IKagi kagiData) {
                        result.add((KagiData) kagiData);
                    }
                }, createPercentListener(dataCacheLoadingProgressListener));
    }

    @Override
    protected BufferedKagiSequence getEmptyDataSequence() {
        return EMPTY_DATA_SEQUENCE;
    }

    @Override
    protected BufferedKagiSequence createDataSequence(KagiData[] data, long[] timeData, double[] volumeOffsets, boolean latestDataIncluded,
                                                      boolean latestTimeIncluded, int numExtraBefore, int numExtraAfter, int dataLocationFromIndex,
                                                      int dataLocationToIndex) {
        return new BufferedKagiSequence(data, timeData, volumeOffsets, latestDataIncluded, latestTimeIncluded, numExtraBefore, numExtraAfter,
                dataLocationFromIndex, dataLocationToIndex);
    }

    @Override
    protected KagiData[] createArray(int size) {
        return new KagiData[size];
    }

    @Override
    protected Period getBarsBasedOnCandlesPeriod() {
        // Kagi bars take their base period from the descriptor's time session.
        return dataDescriptor.getTimeSession();
    }

    @Override
    protected KagiData[] createArray(KagiData data) {
        // Wraps one item, which may be null, in a one-element array.
        return new KagiData[] { data };
    }
}
