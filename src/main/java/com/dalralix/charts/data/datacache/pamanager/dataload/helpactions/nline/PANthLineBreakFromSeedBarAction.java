/*
 * Supplies the line-break pieces that the generic PAAbstractNthBarFromSeedBarAction needs to
 * collect a given number of bars before and after a seed bar. The base class drives the work and
 * calls back here for four things: an action that fills the line-break cache for a time range, a
 * listener wrapper that gathers the requested bars around the seed, the basic data period, and the
 * step that completes a cache file. All four build on the same cache manager and tailored feed
 * descriptor passed to the constructor. No state is kept here; every collaborator is built fresh
 * when the base class asks for it.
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
import com.dalralix.charts.data.datacache.pamanager.PANthBarLiveFeedListenerWrapper;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.PAAbstractNthBarFromSeedBarAction;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class PANthLineBreakFromSeedBarAction extends PAAbstractNthBarFromSeedBarAction<
        ILineBreak,
        ILineBreakLiveFeedListener,
        ILineBreakCreator,
        PALoadToCacheLineBreakAction,
        PANthBarLiveFeedListenerWrapper<ILineBreak>,
        ITailoredFeedDescriptor<ILineBreak>
        > {


    /**
     * Takes no flag for uncompleted last base-period bars, unlike the point-and-figure variant,
     * and always passes true in that position.
     */
    public PANthLineBreakFromSeedBarAction(final IPACacheManager cacheManager,
                                           final int version,
                                           final int numOfBarsBefore,
                                           final ILineBreak timedBar,
                                           final int numOfBarsAfter,
                                           final ITailoredFeedDescriptor<ILineBreak> feedDescriptor,
                                           final boolean lookLeft,
                                           final IPercentLoadingProgressListener loadingProgressListener,
                                           final ILineBreakLiveFeedListener listener) {
        // The seventh argument is fixed to true; the point-and-figure subclass passes its
        // fireUncompletedLastBasePeriodBars parameter in this same slot.
        super(cacheManager, version, numOfBarsBefore, timedBar, numOfBarsAfter, feedDescriptor, true, lookLeft, loadingProgressListener, listener);
    }


    /**
     * Each call returns a new PALoadToCacheLineBreakAction for the range from fromCacheTime to
     * toCacheTime, with data taken from the cache manager's feed data provider.
     */
    @Override
    protected PALoadToCacheLineBreakAction createLoadToCacheAction(long fromCacheTime, long toCacheTime, final IPercentLoadingProgressListener loadingProgressListener) throws DataCacheException {
        PALoadToCacheLineBreakAction action = new PALoadToCacheLineBreakAction(
                getCacheManager().getFeedDataProvider(), getCacheManager(), getFeedDescriptor(), loadingProgressListener, fromCacheTime, toCacheTime);
        return action;
    }

    /**
     * Passes the bar counts, seed bar, direction and progress listener to a new generic wrapper,
     * so the collecting logic is the same one the point-and-figure action uses.
     */
    @Override
    protected PANthBarLiveFeedListenerWrapper<ILineBreak> createListenerWrapper(int numOfBarsBefore, ILineBreak timedBar, int numOfBarsAfter, boolean lookLeft, ILoadingProgressListener loadingProgressListener) {
        PANthBarLiveFeedListenerWrapper<ILineBreak> wrapper = new PANthBarLiveFeedListenerWrapper<ILineBreak>(numOfBarsBefore, timedBar, numOfBarsAfter, lookLeft, loadingProgressListener);
        return wrapper;
    }

    /**
     * The base period for line-break data is the descriptor's time session.
     */
    @Override
    protected Period getBasicDataPeriod() {
        return getFeedDescriptor().getTimeSession();
    }

    /**
     * Hands the finished file time, together with this action's descriptor, to the cache manager's
     * line-break file completion.
     */
    @Override
    protected void completeFile(long fileTime) throws DataCacheException, IOException, TimeoutException {
        getCacheManager().completeNLineBreakFile(fileTime, getFeedDescriptor());
    }
}
