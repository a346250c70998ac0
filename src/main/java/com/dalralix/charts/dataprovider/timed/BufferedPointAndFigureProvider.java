/*
 * Supplies buffered point-and-figure data to a chart by binding one point-and-figure feed to the
 * buffering logic inherited from AbstractBufferedPriceRangeDataProvider. History is fetched by
 * performDataLoad, whose callback adds each delivered item to the pending request's result list.
 * Live data arrives through three listeners built on PointAndFigureLiveFeedAdapter.
 * addInProgressDataListeners registers them together and removeInProgressDataListeners drops them.
 * Changes to the forming column go to inProgressDataChanged and completed columns go to
 * inProgressDataFinished. Each descriptor combines instrument, price range, reversal amount, offer
 * side, time session, calculation method and period, and all three build sites must keep that
 * argument order identical.
 */
package com.dalralix.charts.dataprovider.timed;

import com.dalralix.api.DataType;
import com.dalralix.api.Period;
import com.dalralix.api.feed.IPointAndFigure;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.api.feed.util.PointAndFigureFeedDescriptor;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.change.ICacheChangeTracker;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PercentLoadingProgressListenerImpl;
import com.dalralix.charts.data.datacache.pnf.IPointAndFigureLiveFeedListener;
import com.dalralix.charts.data.datacache.pnf.PointAndFigureData;
import com.dalralix.charts.data.datacache.pnf.PointAndFigureLiveFeedAdapter;
import com.dalralix.charts.dataprovider.data.TimedDataCacheRequest;
import com.dalralix.charts.dataprovider.data.TimedDataDescriptor;
import com.dalralix.charts.dataprovider.datasequence.timed.BufferedPointAndFigureSequence;
import com.dalralix.charts.dataprovider.listener.TimedDataCacheLoadingProgressListener;

import java.util.List;

public class BufferedPointAndFigureProvider extends AbstractBufferedPriceRangeDataProvider<PointAndFigureData, BufferedPointAndFigureSequence> {

    /**
     * Created once per provider and returned by every getEmptyDataSequence call, so every caller
     * receives this same object.
     */
    private final BufferedPointAndFigureSequence EMPTY_DATA_SEQUENCE = new BufferedPointAndFigureSequence();
    /**
     * Called for each completed point-and-figure item. The cast throws ClassCastException if the
     * feed supplies a type other than PointAndFigureData.
     */
    private IPointAndFigureLiveFeedListener formedBarListener = new PointAndFigureLiveFeedAdapter() {
        @Override
        public void newPriceData(IPointAndFigure pointAndFigure) {
            inProgressDataFinished((PointAndFigureData) pointAndFigure);
        };
    };
    /**
     * Receives every update to the item still in progress. The field keeps the instance so
     * removeInProgressDataListeners can pass exactly this object.
     */
    private IPointAndFigureLiveFeedListener inProgressBarListener = new PointAndFigureLiveFeedAdapter() {
        @Override
        public void newPriceData(IPointAndFigure pointAndFigure) {
            inProgressDataChanged((PointAndFigureData) pointAndFigure);
        };
    };
    /**
     * Runs on the first in-progress result after registration. fireLoadingFinished comes before
     * the null check, so even a null result ends the loading state started in
     * addInProgressDataListeners, and then nothing else happens. With an empty main buffer, a
     * history request is scheduled first, then the item is applied as the current in-progress
     * value.
     */
    private IPointAndFigureLiveFeedListener inProgressBarFirstLoadListener = new PointAndFigureLiveFeedAdapter() {
        @Override
        public void newPriceData(IPointAndFigure pointAndFigure) {
            fireLoadingFinished();
            if (pointAndFigure == null) {
                return;
            }
            if (isMainBufferEmpty()) {
                tryToScheduleHistoryRequest();
            }
            inProgressDataChanged((PointAndFigureData) pointAndFigure);
        };
    };

    public BufferedPointAndFigureProvider(TimedDataDescriptor dataDescriptor, int maxNumberOfDatas, Long lastTime, IFeedDataProvider feedDataProvider,
                                          ICacheChangeTracker cacheChangeTracker) {
        super(dataDescriptor, maxNumberOfDatas, lastTime, feedDataProvider, cacheChangeTracker);
    }

    @Override
    public PointAndFigureData doGetInProgressData(boolean load) {
        // Reversal amount and calculation method join the price range in the descriptor, so any
        // difference in them selects a different generated series.
        ITailoredFeedDescriptor<IPointAndFigure> descriptor = new PointAndFigureFeedDescriptor(dataDescriptor.getInstrument(),
                dataDescriptor.getPriceRange(), dataDescriptor.getReversalAmount(), dataDescriptor.getOfferSide(), dataDescriptor.getTimeSession(),
                dataDescriptor.getCalculationMethod(), dataDescriptor.getPeriod());
        PointAndFigureData result;
        // A true load flag lets the generator load the item, reporting to a new progress listener
        // that no cache request owns. A false flag only reads what the generator already has.
        if (load) {
            result = (PointAndFigureData) feedDataProvider.getIntraperiodBarsGenerator().getOrLoadInProgress(descriptor, new PercentLoadingProgressListenerImpl());
        } else {
            result = (PointAndFigureData) feedDataProvider.getIntraperiodBarsGenerator().getInProgress(descriptor);
        }
        return result;
    }

    @Override
    protected void addInProgressDataListeners() {
        // Opens the loading state that inProgressBarFirstLoadListener closes on the first result.
        fireLoadingStarted();
        ITailoredFeedDescriptor<IPointAndFigure> descriptor = new PointAndFigureFeedDescriptor(dataDescriptor.getInstrument(),
                dataDescriptor.getPriceRange(), dataDescriptor.getReversalAmount(), dataDescriptor.getOfferSide(),
                dataDescriptor.getTimeSession(), dataDescriptor.getCalculationMethod(), dataDescriptor.getPeriod());
        // Progress for the first in-progress load goes to the current cache loading listener.
        feedDataProvider.getIntraperiodBarsGenerator().addInProgressListener(descriptor, inProgressBarListener, inProgressBarFirstLoadListener, createPercentListener(currentDataCacheLoadingProgressListener));
        feedDataProvider.getIntraperiodBarsGenerator().addNotificationListener(descriptor, formedBarListener);
    }

    @Override
    protected void removeInProgressDataListeners() {
        // Removal uses the point-and-figure data type and the stored listener instances, not the
        // descriptor built above.
        feedDataProvider.getIntraperiodBarsGenerator().removeInProgressListener(DataType.POINT_AND_FIGURE, inProgressBarListener);
        feedDataProvider.getIntraperiodBarsGenerator().removeNotificationListener(DataType.POINT_AND_FIGURE, formedBarListener);
    }

    @Override
    protected PointAndFigureData copy(PointAndFigureData data) {
        // Relies on the element's clone method; a null element throws NullPointerException.
        return data.clone();
    }

    @Override
    protected void performDataLoad(final int numBefore, long time, int numAfter,
                                   final TimedDataCacheLoadingProgressListener<PointAndFigureData, TimedDataCacheRequest<PointAndFigureData>> dataCacheLoadingProgressListener) throws Throwable {
        // This callback implements the listener interface directly rather than the adapter. Every
        // delivered item is appended to the request's result list in the order received.
        final List<PointAndFigureData> result = dataCacheLoadingProgressListener.getDataCacheRequest().getResult();
        feedDataProvider.getPriceAggregationDataProvider().loadPointAndFigureData(
                new PointAndFigureFeedDescriptor(dataDescriptor.getInstrument(), dataDescriptor.getPriceRange(),
                        dataDescriptor.getReversalAmount(), dataDescriptor.getOfferSide(), dataDescriptor.getTimeSession(),
                        dataDescriptor.getCalculationMethod(), dataDescriptor.getPeriod()),
                numBefore, time, numAfter, new IPointAndFigureLiveFeedListener() {
                    @Override
                    public void newPriceData(IPointAndFigure pointAndFigure) {
                        result.add((PointAndFigureData) pointAndFigure);
                    }
                }, createPercentListener(dataCacheLoadingProgressListener));
    }

    @Override
    protected BufferedPointAndFigureSequence getEmptyDataSequence() {
        return EMPTY_DATA_SEQUENCE;
    }

    @Override
    protected BufferedPointAndFigureSequence createDataSequence(PointAndFigureData[] data, long[] timeData, double[] volumeOffsets,
                                                                boolean latestDataIncluded, boolean latestTimeIncluded, int numExtraBefore, int numExtraAfter, int dataLocationFromIndex,
                                                                int dataLocationToIndex) {
        return new BufferedPointAndFigureSequence(data, timeData, volumeOffsets, latestDataIncluded, latestTimeIncluded, numExtraBefore, numExtraAfter,
                dataLocationFromIndex, dataLocationToIndex);
    }

    @Override
    protected PointAndFigureData[] createArray(int size) {
        return new PointAndFigureData[size];
    }

    @Override
    protected PointAndFigureData[] createArray(PointAndFigureData data) {
        // Returns a one-element array holding the given item, which may be null.
        return new PointAndFigureData[] { data };
    }

    @Override
    protected Period getBarsBasedOnCandlesPeriod() {
        // Point-and-figure items take their base period from the descriptor's time session.
        return dataDescriptor.getTimeSession();
    }
}
