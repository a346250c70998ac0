/*
 * Adapts the generic intraday cache file loader to price range bars (IRangeBar). The caller's
 * uncompleted-bar flag passes straight to the superclass, and the one override builds the cache
 * load action for a given time range, using the cache manager's feed data provider and the given
 * progress listener.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.intra;

import com.dalralix.api.feed.IRangeBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.range.PALoadToCachePriceRangeAction;
import com.dalralix.charts.data.datacache.rangebar.IPriceRangeCreator;
import com.dalralix.charts.data.datacache.rangebar.IPriceRangeLiveFeedListener;

public class PALoadPriceRangeIntradayCacheFileAction 
extends PAAbstractLoadIntradayCacheFileAction<IRangeBar, IPriceRangeLiveFeedListener, 
                        IPriceRangeCreator, PALoadToCachePriceRangeAction, ITailoredFeedDescriptor<IRangeBar>> {

    /**
     * Passes all arguments to the superclass as they are, with no defaults filled in.
     */
    public PALoadPriceRangeIntradayCacheFileAction(IPACacheManager paCacheManager, 
            ITailoredFeedDescriptor<IRangeBar> feedDescriptor, 
            boolean loadUncompletedLastBasePeriodBars, int version, IPercentLoadingProgressListener loadingProgressListener) {
        super(paCacheManager, feedDescriptor, loadUncompletedLastBasePeriodBars, version, loadingProgressListener);
    }

    @Override
    protected PALoadToCachePriceRangeAction createLoadCacheAction(long from, long to,
            IPercentLoadingProgressListener loadingProgressListener) throws DataCacheException {
        // A new price range cache action is made per call, so no state is shared between separate
        // time ranges.
        PALoadToCachePriceRangeAction result = new PALoadToCachePriceRangeAction(getPaCacheManager().getFeedDataProvider(), getPaCacheManager(), getFeedDescriptor(), loadingProgressListener, from, to);
        return result;
    }
    
}
