/*
 * Finds range bars near a given time for the price-range feed by filling in the hooks of
 * PAAbstractLoadClosestAction. These hooks supply the listeners that collect candidate bars, the
 * action that loads a time interval, the action that fills the cache, and the base period to build
 * bars from. The left and right listeners filter bars by a boundary time, and the one-bar listener
 * keeps only the latest bar. Each created action gets this action's cache manager and feed
 * descriptor.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.range;

import com.dalralix.api.Period;
import com.dalralix.api.feed.IRangeBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PercentLoadingProgressListenerImpl;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.PAAbstractLoadClosestAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.timeinterval.PALoadByTimeIntervalPriceRangeAction;
import com.dalralix.charts.data.datacache.rangebar.IPriceRangeCreator;
import com.dalralix.charts.data.datacache.rangebar.IPriceRangeLiveFeedListener;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.List;

public class PALoadClosestPriceRangeAction extends PAAbstractLoadClosestAction<IRangeBar, IPriceRangeLiveFeedListener, 
                                                                                         IPriceRangeCreator, 
                                                                                         PALoadToCachePriceRangeAction,
                                                                                         PALoadByTimeIntervalPriceRangeAction,
                                                                                         ITailoredFeedDescriptor<IRangeBar>>{
				
	public PALoadClosestPriceRangeAction(IPACacheManager cacheManager, ITailoredFeedDescriptor<IRangeBar> feedDescriptor,
                                long time, boolean loadUncompletedLastBasePeriodBars, boolean theSameTradingSessionOnly,
                                int version, IPriceRangeLiveFeedListener listener, 
                                IPercentLoadingProgressListener loadingProgressListener) throws DataCacheException {
		// This shorter form always turns lookRightIfNecessary on.
		this(cacheManager, feedDescriptor, time, loadUncompletedLastBasePeriodBars, theSameTradingSessionOnly, 
		                version, listener, loadingProgressListener, true);               
                        
	}

	public PALoadClosestPriceRangeAction(IPACacheManager cacheManager, ITailoredFeedDescriptor<IRangeBar> feedDescriptor,
                                long time, boolean loadUncompletedLastBasePeriodBars, boolean theSameTradingSessionOnly,
                                int version, IPriceRangeLiveFeedListener listener, 
                                IPercentLoadingProgressListener loadingProgressListener, boolean lookRightIfNecessary) throws DataCacheException {
        
	    // Every argument is passed unchanged to the base class.
	    super(cacheManager, feedDescriptor, time, loadUncompletedLastBasePeriodBars, theSameTradingSessionOnly, 
	                    version, listener, loadingProgressListener, lookRightIfNecessary);
		
	}

    @Override
    protected IPriceRangeLiveFeedListener getOneBarListener(final List<IRangeBar> result) {
        IPriceRangeLiveFeedListener oneBarListener = new IPriceRangeLiveFeedListener() {
    		@Override
    		public void newPriceData(IRangeBar data) {	
    			// The list holds at most one element. The first bar is added and each later bar
    			// overwrites it, so the list ends with the last bar delivered, or stays empty if
    			// no bar came.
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
    protected PALoadByTimeIntervalPriceRangeAction getIntervalAction(long from, long to,
                    IPriceRangeLiveFeedListener listener,
                    IPercentLoadingProgressListener loadingProgressListener) throws DataCacheException {
    	// Builds a new interval loader for the range from..to that sends bars to the given
    	// listener. It uses this action's version and uncompleted-bar flag.
    	PALoadByTimeIntervalPriceRangeAction loadTimeIntervalAction = new PALoadByTimeIntervalPriceRangeAction(getCacheManager(), 
                    getFeedDescriptor(), from, to, isLoadUncompletedLastBasePeriodBars(), 
                    getVersion(), listener, loadingProgressListener);
        return loadTimeIntervalAction;
        
    }
    
    @Override
    protected PALoadToCachePriceRangeAction createLoadToCacheAction(long fromCacheTime, long toCacheTime,
                    ILoadingProgressListener progressListener) throws DataCacheException {
    	// The plain progress listener is wrapped in a PercentLoadingProgressListenerImpl, whose
    	// second argument is a zero BigDecimal with a 10-digit HALF_UP context. The feed data
    	// provider comes from the cache manager.
    	PALoadToCachePriceRangeAction action = new PALoadToCachePriceRangeAction(getCacheManager().getFeedDataProvider(), 
                                            getCacheManager(), getFeedDescriptor(), 
                                            new PercentLoadingProgressListenerImpl(progressListener, 
                                            new BigDecimal(0, new MathContext(10, RoundingMode.HALF_UP))), fromCacheTime, toCacheTime);
                    
    	return action;
    }
    
    @Override
    protected IPriceRangeLiveFeedListener createClosestToLeftListener(final List<IRangeBar> result, final long time) {
    	IPriceRangeLiveFeedListener listener = new IPriceRangeLiveFeedListener() {
    		@Override
    		public void newPriceData(IRangeBar priceRange) {
    			// Keeps each bar that has fully ended by time, in arrival order, and a bar ending
    			// exactly at time counts. With time 1000, a bar ending at 1000 is kept and one
    			// ending at 1001 is not.
    			if (priceRange.getEndTime() <= time) {
    				result.add(priceRange);
    			}
    		}
    	};
    	return listener;
    }
    
    @Override
    protected IPriceRangeLiveFeedListener createClosestToRightListener(final List<IRangeBar> result, final long time) {
    	IPriceRangeLiveFeedListener listener = new IPriceRangeLiveFeedListener() {
    		@Override
    		public void newPriceData(IRangeBar priceRange) {
    			// Keeps each bar that starts at or after time. A bar already running at time is
    			// skipped even if it ends later.
    			if (priceRange.getTime() >= time) {
    				result.add(priceRange);
    			}
    		}
    		
    	};
    	return listener;
    }
    
    @Override
    protected Period getBasicDataPeriod() {
		// The interpolation descriptor picks the period from the feed's price range and reversal
		// amount.
		return getInterpolationDescriptor().getInterpolateFromPeriod(getFeedDescriptor().getPriceRange(), getFeedDescriptor().getReversalAmount());
	}
    
}
