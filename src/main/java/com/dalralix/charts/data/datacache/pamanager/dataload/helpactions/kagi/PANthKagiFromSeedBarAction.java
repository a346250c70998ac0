/*
 * Supplies the Kagi-specific pieces for finding a given number of bars before and after a seed
 * bar. These are a load-to-cache action for filling chunk files, a wrapper listener built from the
 * bar counts, the seed bar and the direction, the trading session as the basic data period, and
 * marking a chunk file complete through the cache manager.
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
import com.dalralix.charts.data.datacache.pamanager.PANthBarLiveFeedListenerWrapper;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.PAAbstractNthBarFromSeedBarAction;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class PANthKagiFromSeedBarAction extends PAAbstractNthBarFromSeedBarAction<IKagi, IKagiLiveFeedListener, IKagiCreator, PALoadToCacheKagiAction,
        PANthBarLiveFeedListenerWrapper<IKagi>, ITailoredFeedDescriptor<IKagi>> {
    
    public PANthKagiFromSeedBarAction(IPACacheManager cacheManager, int version, int numOfBarsBefore, IKagi timedBar,
            int numOfBarsAfter, ITailoredFeedDescriptor<IKagi> feedDescriptor, boolean lookLeft, IPercentLoadingProgressListener loadingProgressListener,
            IKagiLiveFeedListener listener) {
        // Passes true for the flag between the descriptor and lookLeft, so every instance of this
        // action uses that setting.
        super(cacheManager, version, numOfBarsBefore, timedBar, numOfBarsAfter, feedDescriptor, true, lookLeft, loadingProgressListener, listener);
    }
    
    @Override
    protected PALoadToCacheKagiAction createLoadToCacheAction(long fromCacheTime, long toCacheTime, IPercentLoadingProgressListener loadingProgressListener)
            throws DataCacheException {

        // Unlike the closest-bar action, this passes the caller's percent progress listener
        // through directly instead of wrapping it.
        PALoadToCacheKagiAction action = new PALoadToCacheKagiAction(getCacheManager().getFeedDataProvider(), getCacheManager(),
                getFeedDescriptor(), loadingProgressListener, fromCacheTime, toCacheTime);
        return action;
    }
    
    @Override
    protected PANthBarLiveFeedListenerWrapper<IKagi> createListenerWrapper(int numOfBarsBefore, IKagi timedBar, int numOfBarsAfter,
            boolean lookLeft, ILoadingProgressListener loadingProgressListener) {
        
        // The wrapper receives the counts, the seed bar and the direction unchanged, along with
        // the progress listener.
        PANthBarLiveFeedListenerWrapper<IKagi> wrapper = new PANthBarLiveFeedListenerWrapper<IKagi>(numOfBarsBefore,
                timedBar, numOfBarsAfter, lookLeft, loadingProgressListener);
        return wrapper;
    }

    @Override
    protected Period getBasicDataPeriod() {
        return getFeedDescriptor().getTimeSession();
    }

    @Override
    protected void completeFile(long fileTime) throws DataCacheException, IOException, TimeoutException {
        // Completion is delegated to the cache manager for the given file time and this action's
        // descriptor.
        getCacheManager().completeKagiFile(fileTime, getFeedDescriptor());
    }
    
}
