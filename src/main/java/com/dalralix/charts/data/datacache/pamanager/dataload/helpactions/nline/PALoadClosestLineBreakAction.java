/*
 * Adapts `PAAbstractLoadClosestAction` to line breaks by supplying the pieces the base class
 * calls. These are collector listeners for the closest bar on the left, on the right, or a single
 * bar, factories for interval loads and load-to-cache actions, and the basic data period. Each
 * listener writes into a list the caller passes in, and the time it compares against is fixed when
 * the listener is made. Loading chunk files is extended so that, after the base load, the cache
 * manager is asked to complete the NLineBreak file of the last loaded day.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.nline;

import com.dalralix.api.Period;
import com.dalralix.api.feed.ILineBreak;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.nlinebreak.ILineBreakCreator;
import com.dalralix.charts.data.datacache.nlinebreak.ILineBreakLiveFeedListener;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PercentLoadingProgressListenerImpl;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.PAAbstractLoadClosestAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.timeinterval.PALoadByTimeIntervalLineBreakAction;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Load action class for loading closest {@link ILineBreak} to left and right and including or
 * only to left or only to right.
 */
public class PALoadClosestLineBreakAction
extends PAAbstractLoadClosestAction<
    ILineBreak,
    ILineBreakLiveFeedListener,
    ILineBreakCreator,
    PALoadToCacheLineBreakAction,
    PALoadByTimeIntervalLineBreakAction,
    ITailoredFeedDescriptor<ILineBreak>
> {

    public PALoadClosestLineBreakAction(
            IPACacheManager cacheManager,
            ITailoredFeedDescriptor<ILineBreak> feedDescriptor,
            long time,
            boolean theSameTradingSessionOnly,
            int version,
            ILineBreakLiveFeedListener listener,
            IPercentLoadingProgressListener loadingProgressListener
    ) throws DataCacheException {
        // Delegates with `lookRightIfNecessary` set to true, so this form may also search to the
        // right of `time`.
        this(
                cacheManager,
                feedDescriptor,
                time,
                theSameTradingSessionOnly,
                version,
                listener,
                loadingProgressListener,
                true
        );
    }

    public PALoadClosestLineBreakAction(
            IPACacheManager cacheManager,
            ITailoredFeedDescriptor<ILineBreak> feedDescriptor,
            long time,
            boolean theSameTradingSessionOnly,
            int version,
            ILineBreakLiveFeedListener listener,
            IPercentLoadingProgressListener loadingProgressListener,
            boolean lookRightIfNecessary
    ) throws DataCacheException {
        // The base constructor gets a fixed `true` in its fourth argument, so callers of either
        // constructor cannot change it.
        super(
                cacheManager,
                feedDescriptor,
                time,
                true,
                theSameTradingSessionOnly,
                version,
                listener,
                loadingProgressListener,
                lookRightIfNecessary
        );
    }

    @Override
    protected ILineBreakLiveFeedListener getOneBarListener(final List<ILineBreak> result) {
        // Keeps only the most recently delivered bar at index 0 of `result`. For example,
        // delivering A, B and C leaves `[C]`. This needs a list that supports `set`.
        ILineBreakLiveFeedListener oneBarListener = new ILineBreakLiveFeedListener() {

            @Override
            public void newPriceData(ILineBreak data) {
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
    protected PALoadByTimeIntervalLineBreakAction getIntervalAction(
            long from,
            long to,
            ILineBreakLiveFeedListener listener,
            IPercentLoadingProgressListener loadingProgressListener
    ) throws DataCacheException {
        // The flag for loading uncompleted last-base-period bars comes from the base class, so
        // interval loads follow this action's own setting.
        PALoadByTimeIntervalLineBreakAction loadTimeIntervalAction =
                new PALoadByTimeIntervalLineBreakAction(
                        getCacheManager(),
                        getFeedDescriptor(),
                        from,
                        to,
                        isLoadUncompletedLastBasePeriodBars(),
                        getVersion(),
                        listener,
                        loadingProgressListener
                );
        return loadTimeIntervalAction;
    }
    
    @Override
    protected PALoadToCacheLineBreakAction createLoadToCacheAction(
            long fromCacheTime,
            long toCacheTime,
            ILoadingProgressListener progressListener
    ) throws DataCacheException {
        // Wraps the given progress listener with a zero `BigDecimal` at a precision of 10 with
        // HALF_UP rounding, the same way `PACompleteLineBreakFileAction` builds its load actions.
        PALoadToCacheLineBreakAction action =
                new PALoadToCacheLineBreakAction(
                        getCacheManager().getFeedDataProvider(),
                        getCacheManager(),
                        getFeedDescriptor(),
                        new PercentLoadingProgressListenerImpl(
                                progressListener,
                                new BigDecimal(0, new MathContext(10, RoundingMode.HALF_UP))
                        ),
                        fromCacheTime,
                        toCacheTime
                );
        return action;
    }

    @Override
    protected ILineBreakLiveFeedListener createClosestToLeftListener(final List<ILineBreak> result, final long time) {
        // Collects only bars whose end time is at or before `time`. For example, with `time` =
        // 100, a bar from 50 to 100 is kept and a bar from 90 to 110 is not.
        ILineBreakLiveFeedListener listener = new ILineBreakLiveFeedListener() {

            @Override
            public void newPriceData(ILineBreak data) {
                  if (data.getEndTime() <= time) {
                      result.add(data);
                  }
            }
        };
        return listener;
    }

    @Override
    protected ILineBreakLiveFeedListener createClosestToRightListener(final List<ILineBreak> result, final long time) {
        // Collects only bars that start at or after `time`. With `time` = 100, a bar from 90 to
        // 110 is rejected here too, so a bar that strictly straddles `time` is taken by neither
        // directional listener.
        ILineBreakLiveFeedListener listener = new ILineBreakLiveFeedListener() {

            @Override
            public void newPriceData(ILineBreak data) {
                if (data.getTime() >= time) {
                    result.add(data);
                }
            }
        };
        return listener;
    }
    
    @Override
    protected Period getBasicDataPeriod() {
        // The basic period is the descriptor's time session, not its own period.
        return getFeedDescriptor().getTimeSession();
    }
    
    /**
     * Loads the chunk files and then completes the NLineBreak file
     * of the last loaded day.
     */
    @Override
    protected void loadChunkFile(long loadFrom, long loadTo) throws DataCacheException, TimeoutException, IOException {
        // The base load runs first, so the completion step for `loadTo` works on chunk files that
        // this load has already written.
        super.loadChunkFile(loadFrom, loadTo);
        getCacheManager().completeNLineBreakFile(loadTo, getFeedDescriptor());
    }

}
