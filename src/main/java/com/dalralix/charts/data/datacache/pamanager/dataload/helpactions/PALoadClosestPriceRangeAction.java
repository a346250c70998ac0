/*
 * Supplies the price range bar pieces that PAAbstractLoadClosestAction needs to find bars nearest
 * a given time. Two listeners filter incoming bars into a caller's list, one on each side of the
 * time, and a third collects every bar. Factories build a time interval action and a load-to-cache
 * action from the instrument, side, period, interpolation descriptor and flags held by the base
 * class. The base period comes from the interpolation descriptor.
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
import com.dalralix.charts.data.datacache.pamanager.dataload.timeinterval.PALoadByTimeIntervalPriceRangeAction;
import com.dalralix.charts.data.datacache.rangebar.IPriceRangeCreator;
import com.dalralix.charts.data.datacache.rangebar.IPriceRangeLiveFeedListener;
import com.dalralix.charts.data.datacache.rangebar.PriceRangeData;

import java.util.List;

public class PALoadClosestPriceRangeAction extends PAAbstractLoadClosestAction<PriceRangeData, IPriceRangeLiveFeedListener, IPriceRangeCreator, PALoadToCachePriceRangeAction, PALoadByTimeIntervalPriceRangeAction> {

    /**
     * Shorter form that sets lookRightIfNecessary to true and passes the remaining arguments on
     * unchanged.
     */
    public PALoadClosestPriceRangeAction(IPACacheManager cacheManager, Instrument instrument, DataInterpolationDescriptor interpolationDescriptor, OfferSide side,
        JForexPeriod jfPeriod, long time, boolean loadUncompletedLastBasePeriodBars, boolean infinitBasePeriod, int version,
        IPriceRangeLiveFeedListener listener, ILoadingProgressListener loadingProgressListener) throws DataCacheException {
        this(cacheManager, instrument, interpolationDescriptor, side, jfPeriod, time, loadUncompletedLastBasePeriodBars, infinitBasePeriod, version, listener, loadingProgressListener, true);
    }

    public PALoadClosestPriceRangeAction(IPACacheManager cacheManager, Instrument instrument, DataInterpolationDescriptor interpolationDescriptor, OfferSide side,
        JForexPeriod jfPeriod, long time, boolean loadUncompletedLastBasePeriodBars, boolean infinitBasePeriod, int version,
        IPriceRangeLiveFeedListener listener, ILoadingProgressListener loadingProgressListener, boolean lookRightIfNecessary) throws DataCacheException {
        super(cacheManager, instrument, interpolationDescriptor, side, jfPeriod, time, loadUncompletedLastBasePeriodBars, infinitBasePeriod, version, listener, loadingProgressListener, lookRightIfNecessary);
    }

    @Override
    protected IPriceRangeLiveFeedListener getOneBarListener(List<PriceRangeData> result) {
        // Appends every bar without a filter, in the order the listener is called; the caller's
        // list is mutated directly.
        IPriceRangeLiveFeedListener oneBarListener = new IPriceRangeLiveFeedListener() {
            @Override
            public void newPriceData(PriceRangeData data) {
                result.add(data);
            }
        };
        return oneBarListener;
    }

    @Override
    protected PALoadByTimeIntervalPriceRangeAction getIntervalAction(long from, long to, IPriceRangeLiveFeedListener listener, ILoadingProgressListener loadingProgressListener)
        throws DataCacheException {
        // Carries the version and the uncompleted-last-bar flag along with the given from, to and
        // listeners.
        PALoadByTimeIntervalPriceRangeAction loadTimeIntervalAction = new PALoadByTimeIntervalPriceRangeAction(getCacheManager(), getInstrument(), getInterpolationDescriptor(), getSide(), getJfPeriod(),
            from, to, isLoadUncompletedLastBasePeriodBars(), isInfinitBasePerid(), getVersion(), listener, loadingProgressListener);
        return loadTimeIntervalAction;
    }

    @Override
    protected PALoadToCachePriceRangeAction createLoadToCacheAction(long fromCacheTime, long toCacheTime, ILoadingProgressListener progressListener) throws DataCacheException {
        // Uses the cache manager's feed data provider as its source; the version is not passed to
        // this action.
        PALoadToCachePriceRangeAction action = new PALoadToCachePriceRangeAction(getCacheManager().getFeedDataProvider(), getCacheManager(), getInstrument(), getSide(),
            getJfPeriod(), getInterpolationDescriptor(), progressListener, fromCacheTime, toCacheTime, isInfinitBasePerid());
        return action;
    }

    @Override
    protected IPriceRangeLiveFeedListener createClosestToLeftListener(final List<PriceRangeData> result, final long time) {
        IPriceRangeLiveFeedListener listener = new IPriceRangeLiveFeedListener() {
            @Override
            public void newPriceData(PriceRangeData priceRange) {
                // Bars ending exactly at time count as left of it; with time 1000, a bar spanning
                // 980 to 1000 is kept and one spanning 990 to 1010 is not.
                if (priceRange.getEndTime() <= time) {
                    result.add(priceRange);
                }
            }
        };
        return listener;
    }

    @Override
    protected IPriceRangeLiveFeedListener createClosestToRightListener(final List<PriceRangeData> result, final long time) {
        IPriceRangeLiveFeedListener listener = new IPriceRangeLiveFeedListener() {
            @Override
            public void newPriceData(PriceRangeData priceRange) {
                // Bars starting exactly at time count as right of it; with time 1000, the 990 to
                // 1010 bar is rejected here as well, so no listener accepts a bar that crosses
                // time.
                if (priceRange.getTime() >= time) {
                    result.add(priceRange);
                }
            }
        };
        return listener;
    }

    @Override
    protected Period getBasicDataPeriod() {
        // Combines the period's price range and reversal amount through the interpolation
        // descriptor to pick the period bars are built from.
        return getInterpolationDescriptor().getInterpolateFromPeriod(getJfPeriod().getPriceRange(), getJfPeriod().getReversalAmount());
    }
}
