/*
 * Adapts the generic intraday cache file loader to renko bars. The constructor keeps the caller's
 * uncompleted-bar flag, and the single override returns a new action that loads the given time
 * range into the cache through the cache manager's feed data provider.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.intra;

import com.dalralix.api.feed.IRenkoBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.nisonrenko.IRenkoCreator;
import com.dalralix.charts.data.datacache.nisonrenko.IRenkoLiveFeedListener;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.renko.PALoadToCacheRenkoAction;

public class PALoadRenkoIntradayCacheFileAction
extends PAAbstractLoadIntradayCacheFileAction<IRenkoBar, IRenkoLiveFeedListener, IRenkoCreator, PALoadToCacheRenkoAction, ITailoredFeedDescriptor<IRenkoBar>> {

    /**
     * Every argument is forwarded unchanged to the superclass.
     */
    public PALoadRenkoIntradayCacheFileAction(IPACacheManager paCacheManager,
            ITailoredFeedDescriptor<IRenkoBar> feedDescriptor,
            boolean loadUncompletedLastBasePeriodBars,
            int version, IPercentLoadingProgressListener loadingProgressListener) {
        super(paCacheManager, feedDescriptor, loadUncompletedLastBasePeriodBars, version, loadingProgressListener);
    }

    @Override
    protected PALoadToCacheRenkoAction createLoadCacheAction(long from, long to,
            IPercentLoadingProgressListener loadingProgressListener) throws DataCacheException {
        // Builds a renko cache action for from..to that reports its progress to the listener given
        // for this range.
        PALoadToCacheRenkoAction result = new PALoadToCacheRenkoAction(getPaCacheManager().getFeedDataProvider(), getPaCacheManager(), getFeedDescriptor(), loadingProgressListener, from, to);
        return result;
    }

}
