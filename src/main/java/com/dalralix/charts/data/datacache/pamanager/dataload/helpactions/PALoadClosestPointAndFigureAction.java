/*
 * Supplies the point-and-figure pieces that PAAbstractLoadClosestAction needs to find bars nearest
 * a given time: listeners that collect bars into a caller's list, factories for time interval and
 * load-to-cache actions, and the period the bars are built from. Each factory copies the
 * instrument, side, period, interpolation descriptor and flags held by the base class into the new
 * action, so both describe the same data. The listeners only append to the list they are given and
 * never sort or trim it.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.helpactions;

import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.feed.DataInterpolationDescriptor;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.dataload.timeinterval.PALoadByTimeIntervalPointAndFigureAction;
import com.dalralix.charts.data.datacache.pnf.IPointAndFigureCreator;
import com.dalralix.charts.data.datacache.pnf.IPointAndFigureLiveFeedListener;
import com.dalralix.charts.data.datacache.pnf.PointAndFigureData;

import java.util.List;

public class PALoadClosestPointAndFigureAction extends PAAbstractLoadClosestAction<PointAndFigureData, IPointAndFigureLiveFeedListener, IPointAndFigureCreator, PALoadToCachePointAndFigureAction, PALoadByTimeIntervalPointAndFigureAction> {

    /**
     * Shorter form that sets lookRightIfNecessary to true; every other argument is passed to the
     * full constructor unchanged.
     */
    public PALoadClosestPointAndFigureAction(IPACacheManager cacheManager, Instrument instrument, DataInterpolationDescriptor interpolationDescriptor, OfferSide side,
        JForexPeriod jfPeriod, long time, boolean loadUncompletedLastBasePeriodBars, boolean infinitBasePeriod, int version,
        IPointAndFigureLiveFeedListener listener, ILoadingProgressListener loadingProgressListener) throws DataCacheException {
        this(cacheManager, instrument, interpolationDescriptor, side, jfPeriod, time, loadUncompletedLastBasePeriodBars, infinitBasePeriod, version, listener, loadingProgressListener, true);
    }

    public PALoadClosestPointAndFigureAction(IPACacheManager cacheManager, Instrument instrument, DataInterpolationDescriptor interpolationDescriptor, OfferSide side,
        JForexPeriod jfPeriod, long time, boolean loadUncompletedLastBasePeriodBars, boolean infinitBasePeriod, int version,
        IPointAndFigureLiveFeedListener listener, ILoadingProgressListener loadingProgressListener, boolean lookRightIfNecessary) throws DataCacheException {
        super(cacheManager, instrument, interpolationDescriptor, side, jfPeriod, time, loadUncompletedLastBasePeriodBars, infinitBasePeriod, version, listener, loadingProgressListener, lookRightIfNecessary);
    }

    @Override
    protected IPointAndFigureLiveFeedListener getOneBarListener(List<PointAndFigureData> result) {
        // Adds every bar it receives, unfiltered and in arrival order; no count limit is applied
        // here.
        IPointAndFigureLiveFeedListener oneBarListener = new IPointAndFigureLiveFeedListener() {
            @Override
            public void newPriceData(PointAndFigureData data) {
                result.add(data);
            }
        };
        return oneBarListener;
    }

    @Override
    protected PALoadByTimeIntervalPointAndFigureAction getIntervalAction(long from, long to, IPointAndFigureLiveFeedListener listener, ILoadingProgressListener loadingProgressListener)
        throws DataCacheException {
        // from and to are passed through unchanged, and the given listener receives whatever bars
        // the interval action produces.
        PALoadByTimeIntervalPointAndFigureAction loadTimeIntervalAction = new PALoadByTimeIntervalPointAndFigureAction(getCacheManager(), getInstrument(), getInterpolationDescriptor(), getSide(), getJfPeriod(),
            from, to, isLoadUncompletedLastBasePeriodBars(), isInfinitBasePerid(), getVersion(), listener, loadingProgressListener);
        return loadTimeIntervalAction;
    }

    @Override
    protected PALoadToCachePointAndFigureAction createLoadToCacheAction(long fromCacheTime, long toCacheTime, ILoadingProgressListener progressListener) throws DataCacheException {
        // Built on the cache manager's feed data provider; unlike the interval action it takes
        // neither a version nor the uncompleted-bar flag.
        PALoadToCachePointAndFigureAction action = new PALoadToCachePointAndFigureAction(getCacheManager().getFeedDataProvider(), getCacheManager(), getInstrument(), getSide(),
            getJfPeriod(), getInterpolationDescriptor(), progressListener, fromCacheTime, toCacheTime, isInfinitBasePerid());
        return action;
    }

    @Override
    protected IPointAndFigureLiveFeedListener createClosestToLeftListener(final List<PointAndFigureData> result, final long time) {
        IPointAndFigureLiveFeedListener listener = new IPointAndFigureLiveFeedListener() {
            @Override
            public void newPriceData(PointAndFigureData pointAndFigure) {
                // Keeps only bars that end by time. Example with time 1000: a bar spanning 900 to
                // 1000 is kept, one spanning 950 to 1050 is dropped.
                if (pointAndFigure.getEndTime() <= time) {
                    result.add(pointAndFigure);
                }
            }
        };
        return listener;
    }

    @Override
    protected IPointAndFigureLiveFeedListener createClosestToRightListener(final List<PointAndFigureData> result, final long time) {
        IPointAndFigureLiveFeedListener listener = new IPointAndFigureLiveFeedListener() {
            @Override
            public void newPriceData(PointAndFigureData pointAndFigure) {
                // Keeps only bars that start at or after time; with time 1000 a bar from 1000 is
                // kept, while a bar spanning 950 to 1050 is dropped here too, so a bar straddling
                // time reaches neither list.
                if (pointAndFigure.getTime() >= time) {
                    result.add(pointAndFigure);
                }
            }
        };
        return listener;
    }

    @Override
    protected Period getBasicDataPeriod() {
        // Asks the interpolation descriptor which period to build from, given this period's price
        // range and reversal amount.
        return getInterpolationDescriptor().getInterpolateFromPeriod(getJfPeriod().getPriceRange(), getJfPeriod().getReversalAmount());
    }
}
