/*
 * Adapts the generic intraday cache file loader to tick bars. PALoadInProgressTickBarAction uses
 * it for its intraday step. The caller's uncompleted-bar flag goes straight to the superclass, and
 * the override creates the action that loads one time range of tick bars into the cache.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.intra;

import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.api.feed.ITickBar;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.tickbar.PALoadToCacheTickBarAction;
import com.dalralix.charts.data.datacache.tickbar.ITickBarCreator;
import com.dalralix.charts.data.datacache.tickbar.ITickBarLiveFeedListener;

public class PALoadTickBarIntradayCacheFileAction 
extends PAAbstractLoadIntradayCacheFileAction<ITickBar, ITickBarLiveFeedListener, 
                        ITickBarCreator, PALoadToCacheTickBarAction, ITailoredFeedDescriptor<ITickBar>> {

    /**
     * Forwards all arguments as is; PALoadInProgressTickBarAction passes its own descriptor, flag
     * and version here.
     */
    public PALoadTickBarIntradayCacheFileAction(IPACacheManager paCacheManager, 
            ITailoredFeedDescriptor<ITickBar> feedDescriptor, 
            boolean loadUncompletedLastBasePeriodBars, int version, IPercentLoadingProgressListener loadingProgressListener) {
        super(paCacheManager, feedDescriptor, loadUncompletedLastBasePeriodBars, version, loadingProgressListener);
    }

    @Override
    protected PALoadToCacheTickBarAction createLoadCacheAction(long from, long to,
            IPercentLoadingProgressListener loadingProgressListener) throws DataCacheException {
        // Creates a new tick bar cache action over from..to with the cache manager's feed data
        // provider, and it reports progress to the given listener.
        PALoadToCacheTickBarAction result = new PALoadToCacheTickBarAction(getPaCacheManager().getFeedDataProvider(), getPaCacheManager(), getFeedDescriptor(), loadingProgressListener, from, to);
        return result;
    }

}
