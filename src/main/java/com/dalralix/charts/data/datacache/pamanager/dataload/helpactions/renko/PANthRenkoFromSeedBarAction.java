/*
 * Renko variant of loading a number of bars before and after a seed bar. The base class drives the
 * work, and this class supplies four pieces: a PALoadToCacheRenkoAction to fill cache files for a
 * time range, a PANthBarLiveFeedListenerWrapper built from the before/after counts, seed bar and
 * look-left flag, the descriptor's time session as the basic period, and the cache manager's renko
 * completion for each finished file.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.renko;

import com.dalralix.api.Period;
import com.dalralix.api.feed.IRenkoBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.nisonrenko.IRenkoCreator;
import com.dalralix.charts.data.datacache.nisonrenko.IRenkoLiveFeedListener;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.PANthBarLiveFeedListenerWrapper;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.PAAbstractNthBarFromSeedBarAction;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class PANthRenkoFromSeedBarAction extends
    PAAbstractNthBarFromSeedBarAction<IRenkoBar, IRenkoLiveFeedListener, IRenkoCreator, PALoadToCacheRenkoAction, PANthBarLiveFeedListenerWrapper<IRenkoBar>, ITailoredFeedDescriptor<IRenkoBar>> {

    public PANthRenkoFromSeedBarAction(IPACacheManager cacheManager, int version, int numOfBarsBefore,
                                       IRenkoBar timedBar, int numOfBarsAfter,
                                       ITailoredFeedDescriptor<IRenkoBar> feedDescriptor, boolean fireUncompletedLastBasePeriodBars, boolean lookLeft,
                                       IPercentLoadingProgressListener loadingProgressListener, IRenkoLiveFeedListener listener) {
        super(cacheManager, version, numOfBarsBefore, timedBar, numOfBarsAfter, feedDescriptor, fireUncompletedLastBasePeriodBars, lookLeft, loadingProgressListener, listener);
    }

    @Override
    protected PALoadToCacheRenkoAction createLoadToCacheAction(long fromCacheTime, long toCacheTime, IPercentLoadingProgressListener loadingProgressListener) throws DataCacheException{
        // The load action uses the same cache manager, its feed data provider, this action's
        // descriptor and the caller's progress listener, so it writes to the chunk files this
        // action works with.
        PALoadToCacheRenkoAction action = new PALoadToCacheRenkoAction(getCacheManager().getFeedDataProvider(), getCacheManager(), getFeedDescriptor(), loadingProgressListener, fromCacheTime, toCacheTime);
        return action;
    }
    @Override
    protected PANthBarLiveFeedListenerWrapper<IRenkoBar> createListenerWrapper(int numOfBarsBefore, IRenkoBar timedBar, int numOfBarsAfter, boolean lookLeft, ILoadingProgressListener loadingProgressListener){
        // The wrapper gets the same counts, seed bar and direction flag passed in by the base
        // class, together with the progress listener.
        PANthBarLiveFeedListenerWrapper<IRenkoBar> wrapper = new PANthBarLiveFeedListenerWrapper<>(numOfBarsBefore, timedBar, numOfBarsAfter, lookLeft, loadingProgressListener);
        return wrapper;
    }
    @Override
    protected Period getBasicDataPeriod() {
        // The basic period is the descriptor's time session rather than its period value.
        return getFeedDescriptor().getTimeSession();
    }

    @Override
    protected void completeFile(long fileTime) throws DataCacheException, IOException, TimeoutException {
        // File completion goes to the cache manager together with this action's version number.
        getCacheManager().completeRenkoFile(fileTime, getFeedDescriptor(), getVersion());
    }

}
