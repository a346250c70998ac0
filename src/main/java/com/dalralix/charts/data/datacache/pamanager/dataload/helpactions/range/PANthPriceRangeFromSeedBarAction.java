/*
 * Finds range bars a given number of positions before and after a seed bar by filling in the
 * factory hooks of PAAbstractNthBarFromSeedBarAction. It supplies a PALoadToCachePriceRangeAction
 * to fill the cache. It also supplies a PANthBarLiveFeedListenerWrapper, which receives the bar
 * counts, the seed bar, the direction and the progress listener. The constructor passes every
 * argument unchanged to the base class.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.range;

import com.dalralix.api.feed.IRangeBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.PANthBarLiveFeedListenerWrapper;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.PAAbstractNthBarFromSeedBarAction;
import com.dalralix.charts.data.datacache.rangebar.IPriceRangeCreator;
import com.dalralix.charts.data.datacache.rangebar.IPriceRangeLiveFeedListener;

public class PANthPriceRangeFromSeedBarAction extends PAAbstractNthBarFromSeedBarAction<IRangeBar,
                                                                            IPriceRangeLiveFeedListener,
                                                                            IPriceRangeCreator,
                                                                            PALoadToCachePriceRangeAction,
                                                                            PANthBarLiveFeedListenerWrapper<IRangeBar>,
                                                                            ITailoredFeedDescriptor<IRangeBar>>{
	
	public PANthPriceRangeFromSeedBarAction(IPACacheManager cacheManager, int version, int numOfBarsBefore, 
                                IRangeBar timedBar, int numOfBarsAfter, ITailoredFeedDescriptor<IRangeBar> feedDescriptor,
                                boolean fireUncompletedLastBasePeriodBars, boolean lookLeft, 
                                IPercentLoadingProgressListener loadingProgressListener,
                                IPriceRangeLiveFeedListener listener){
                                
        super(cacheManager, version, numOfBarsBefore, timedBar, numOfBarsAfter, feedDescriptor,
                        fireUncompletedLastBasePeriodBars, lookLeft, loadingProgressListener, listener);
		
    }

	@Override
	protected PALoadToCachePriceRangeAction createLoadToCacheAction(
					long fromCacheTime,
					long toCacheTime,
					IPercentLoadingProgressListener loadingProgressListener) throws DataCacheException {
	    
	    // Unlike the closest-bar action, this uses the given progress listener as it is, with no
	    // extra wrapping, together with this action's feed data provider, cache manager and
	    // descriptor.
	    PALoadToCachePriceRangeAction action = new PALoadToCachePriceRangeAction(getCacheManager().getFeedDataProvider(), 
                        getCacheManager(), getFeedDescriptor(), loadingProgressListener, fromCacheTime, toCacheTime);
        return action;
	}

	@Override
	protected PANthBarLiveFeedListenerWrapper<IRangeBar> createListenerWrapper(
					int numOfBarsBefore, IRangeBar timedBar, int numOfBarsAfter,
					boolean lookLeft,
					ILoadingProgressListener loadingProgressListener) {
		// Each call creates a new wrapper from the caller's bar counts, seed bar, lookLeft flag
		// and progress listener.
		PANthBarLiveFeedListenerWrapper<IRangeBar> wrapper = new PANthBarLiveFeedListenerWrapper<IRangeBar>(numOfBarsBefore, timedBar, numOfBarsAfter, lookLeft, loadingProgressListener);
		return wrapper;
	}

}
