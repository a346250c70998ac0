/*
 * Specializes the generic closest-bar search for Kagi bars by supplying the pieces the superclass
 * drives: listeners that filter delivered bars against a target time or keep only the latest one,
 * a time-interval load action, and a load-to-cache action for filling chunk files. The superclass
 * decides when each piece is used, and this class decides only what each one collects. After every
 * chunk file load, the file ending at the load end time is marked complete through the cache
 * manager. The trading session, not the bar period, serves as the basic data period.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.kagi;

import com.dalralix.api.Period;
import com.dalralix.api.feed.IKagi;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.kagi.IKagiCreator;
import com.dalralix.charts.data.datacache.kagi.IKagiLiveFeedListener;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PercentLoadingProgressListenerImpl;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.PAAbstractLoadClosestAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.timeinterval.PALoadByTimeIntervalKagiAction;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class PALoadClosestKagiAction extends PAAbstractLoadClosestAction<IKagi, IKagiLiveFeedListener, IKagiCreator, 
        PALoadToCacheKagiAction, PALoadByTimeIntervalKagiAction, ITailoredFeedDescriptor<IKagi>> {
    
    public PALoadClosestKagiAction(IPACacheManager cacheManager, ITailoredFeedDescriptor<IKagi> feedDescriptor, long time,
            boolean theSameTradingSessionOnly, int version, IKagiLiveFeedListener listener, IPercentLoadingProgressListener loadingProgressListener)
            throws DataCacheException {
        
        // Delegates with lookRightIfNecessary set to true, so this form allows searching to the
        // right of the time.
        this(cacheManager, feedDescriptor, time, theSameTradingSessionOnly, version, listener, loadingProgressListener, true);
    }

    public PALoadClosestKagiAction(IPACacheManager cacheManager, ITailoredFeedDescriptor<IKagi> feedDescriptor, long time,
            boolean theSameTradingSessionOnly, int version, IKagiLiveFeedListener listener, IPercentLoadingProgressListener loadingProgressListener, 
            boolean lookRightIfNecessary)
            throws DataCacheException {
        
        super(cacheManager, feedDescriptor, time, true, theSameTradingSessionOnly, version, listener, loadingProgressListener, lookRightIfNecessary);
    }

    @Override
    protected IKagiLiveFeedListener getOneBarListener(final List<IKagi> result) {
        // Keeps only the latest bar delivered: the first bar is added, and each later one
        // overwrites index 0. For example, bars A, B and C leave the result as [C].
        IKagiLiveFeedListener oneBarListener = new IKagiLiveFeedListener() {
            @Override
            public void newPriceData(IKagi data) {
                if (result.isEmpty()) {
                    result.add(data);
                } else {
                    result.set(0, data);
                }
            }
        };
        return oneBarListener;
    }
    
    @Override
    protected PALoadByTimeIntervalKagiAction getIntervalAction(long from, long to, IKagiLiveFeedListener listener,
            IPercentLoadingProgressListener loadingProgressListener) throws DataCacheException {
        
        // The interval action reuses this action's cache manager, descriptor, version and
        // uncompleted-bar flag, so only the range, listener and progress listener vary per call.
        PALoadByTimeIntervalKagiAction loadTimeIntervalAction = new PALoadByTimeIntervalKagiAction(getCacheManager(), getFeedDescriptor(),
                from, to, isLoadUncompletedLastBasePeriodBars(), getVersion(), listener, loadingProgressListener);
        return loadTimeIntervalAction;
    }
    
    @Override
    protected PALoadToCacheKagiAction createLoadToCacheAction(long fromCacheTime, long toCacheTime,
            ILoadingProgressListener progressListener) throws DataCacheException {
        
        // The caller's progress listener is wrapped in a percent listener that starts from a zero
        // BigDecimal with 10-digit HALF_UP precision.
        PALoadToCacheKagiAction action = new PALoadToCacheKagiAction(getCacheManager().getFeedDataProvider(), getCacheManager(),
                getFeedDescriptor(), 
                new PercentLoadingProgressListenerImpl(progressListener, new BigDecimal(0, new MathContext(10, RoundingMode.HALF_UP))),
                fromCacheTime, toCacheTime);
        return action;
    }
    
    @Override
    protected IKagiLiveFeedListener createClosestToLeftListener(final List<IKagi> result, final long time) {
        IKagiLiveFeedListener listener = new IKagiLiveFeedListener() {
            @Override
            public void newPriceData(IKagi data) {
                // Keeps only bars that end at or before the target time. For example, with time
                // 1000, a bar spanning 900 to 1000 is kept, but a bar spanning 950 to 1050 is not.
                if (data.getEndTime() <= time) {
                    result.add(data);
                }
            }
        };

        return listener;
    }

    @Override
    protected IKagiLiveFeedListener createClosestToRightListener(final List<IKagi> result, final long time) {
        IKagiLiveFeedListener listener = new IKagiLiveFeedListener() {
            @Override
            public void newPriceData(IKagi data) {
                // Keeps only bars that start at or after the target time, which mirrors the left
                // listener's use of the end time.
                if (data.getTime() >= time) {
                    result.add(data);
                }
            }
        };
        
        return listener;
    }

    @Override
    protected Period getBasicDataPeriod() {
        // Uses the descriptor's time session rather than its period, so base-period calculations
        // run on session boundaries.
        return getFeedDescriptor().getTimeSession();
    }

    @Override
    protected void loadChunkFile(long loadFrom, long loadTo) throws DataCacheException, TimeoutException, IOException {
        super.loadChunkFile(loadFrom, loadTo);
        // Marks the file complete only after the superclass load has returned; if the load throws,
        // the file is not marked.
        getCacheManager().completeKagiFile(loadTo, getFeedDescriptor());
    }

    
}
