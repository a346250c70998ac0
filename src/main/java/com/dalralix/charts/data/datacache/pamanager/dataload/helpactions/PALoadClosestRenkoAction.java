/*
 * Supplies the renko pieces that PAAbstractLoadClosestAction needs to find bars nearest a given
 * time. Its listeners collect bars into a caller's list, either all of them or only those wholly
 * on one side of the time, and its factories build time interval and load-to-cache actions from
 * the state held by the base class. Its base period is the renko session of the period. Unlike the
 * price range and point-and-figure variants, it follows each chunk load with a call to the cache
 * manager's completeRenkoFile.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.helpactions;

import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.feed.DataInterpolationDescriptor;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.data.datacache.nisonrenko.IRenkoCreator;
import com.dalralix.charts.data.datacache.nisonrenko.IRenkoLiveFeedListener;
import com.dalralix.charts.data.datacache.nisonrenko.RenkoData;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.dataload.timeinterval.PALoadByTimeIntervalRenkoAction;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class PALoadClosestRenkoAction extends PAAbstractLoadClosestAction<RenkoData, IRenkoLiveFeedListener, IRenkoCreator, PALoadToCacheRenkoAction, PALoadByTimeIntervalRenkoAction> {

    /**
     * Shorter form that sets lookRightIfNecessary to true; all other arguments are forwarded
     * unchanged.
     */
    public PALoadClosestRenkoAction(IPACacheManager cacheManager, Instrument instrument, DataInterpolationDescriptor interpolationDescriptor, OfferSide side,
        JForexPeriod jfPeriod, long time, boolean loadUncompletedLastBasePeriodBars, boolean infinitBasePeriod, int version,
        IRenkoLiveFeedListener listener, ILoadingProgressListener loadingProgressListener) throws DataCacheException {
        this(cacheManager, instrument, interpolationDescriptor, side, jfPeriod, time, loadUncompletedLastBasePeriodBars, infinitBasePeriod, version, listener, loadingProgressListener, true);
    }

    public PALoadClosestRenkoAction(IPACacheManager cacheManager, Instrument instrument, DataInterpolationDescriptor interpolationDescriptor, OfferSide side,
        JForexPeriod jfPeriod, long time, boolean loadUncompletedLastBasePeriodBars, boolean infinitBasePeriod, int version,
        IRenkoLiveFeedListener listener, ILoadingProgressListener loadingProgressListener, boolean lookRightIfNecessary) throws DataCacheException {
        super(cacheManager, instrument, interpolationDescriptor, side, jfPeriod, time, loadUncompletedLastBasePeriodBars, infinitBasePeriod, version, listener, loadingProgressListener, lookRightIfNecessary);
    }

    @Override
    protected IRenkoLiveFeedListener getOneBarListener(List<RenkoData> result) {
        // Collects each bar delivered, without filtering or a count limit.
        IRenkoLiveFeedListener oneBarListener = new IRenkoLiveFeedListener() {
            @Override
            public void newPriceData(RenkoData data) {
                result.add(data);
            }
        };
        return oneBarListener;
    }

    @Override
    protected PALoadByTimeIntervalRenkoAction getIntervalAction(long from, long to, IRenkoLiveFeedListener listener, ILoadingProgressListener loadingProgressListener)
        throws DataCacheException {
        // Passes from and to through unchanged along with the version and the uncompleted-last-bar
        // flag from the base class.
        PALoadByTimeIntervalRenkoAction loadTimeIntervalAction = new PALoadByTimeIntervalRenkoAction(getCacheManager(), getInstrument(), getInterpolationDescriptor(), getSide(), getJfPeriod(),
            from, to, isLoadUncompletedLastBasePeriodBars(), isInfinitBasePerid(), getVersion(), listener, loadingProgressListener);
        return loadTimeIntervalAction;
    }

    @Override
    protected PALoadToCacheRenkoAction createLoadToCacheAction(long fromCacheTime, long toCacheTime, ILoadingProgressListener progressListener) throws DataCacheException {
        // Created from the cache manager's feed data provider; the version is not part of this
        // action.
        PALoadToCacheRenkoAction action = new PALoadToCacheRenkoAction(getCacheManager().getFeedDataProvider(), getCacheManager(), getInstrument(), getSide(),
            getJfPeriod(), getInterpolationDescriptor(), progressListener, fromCacheTime, toCacheTime, isInfinitBasePerid());
        return action;
    }

    @Override
    protected IRenkoLiveFeedListener createClosestToLeftListener(final List<RenkoData> result, final long time) {
        IRenkoLiveFeedListener listener = new IRenkoLiveFeedListener() {
            @Override
            public void newPriceData(RenkoData renko) {
                // A renko bar counts as left only when it has ended by time. Example with time
                // 1000: a bar ending at 1000 is kept, one ending at 1001 is not.
                if (renko.getEndTime() <= time) {
                    result.add(renko);
                }
            }
        };
        return listener;
    }

    @Override
    protected IRenkoLiveFeedListener createClosestToRightListener(final List<RenkoData> result, final long time) {
        IRenkoLiveFeedListener listener = new IRenkoLiveFeedListener() {
            @Override
            public void newPriceData(RenkoData renko) {
                // A renko bar counts as right only when it starts at or after time; a bar from 990
                // to 1010 fails both this check and the left one for time 1000.
                if (renko.getTime() >= time) {
                    result.add(renko);
                }
            }
        };
        return listener;
    }

    @Override
    protected Period getBasicDataPeriod() {
        // Unlike the other variants, the base period comes straight from the renko period's
        // session rather than from the interpolation descriptor.
        return getJfPeriod().getRenkoSession();
    }

    @Override
    protected void loadChunkFile(long loadFrom, long loadTo) throws DataCacheException, TimeoutException, IOException {
        // The base load must return normally first; if it throws, the completion step below is
        // skipped.
        super.loadChunkFile(loadFrom, loadTo);
        // Passes loadTo as the file time together with this action's instrument, period, side and
        // version, so completion targets the same series that was just loaded.
        getCacheManager().completeRenkoFile(loadTo, getInstrument(), getJfPeriod(), getSide(), getVersion());
    }
}
