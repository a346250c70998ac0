/*
 * Adapts the generic intraday cache file loader PAAbstractLoadIntradayCacheFileAction to Kagi bars
 * by fixing its type arguments and supplying the action that loads one time range into the cache.
 * The constructor always passes true to the superclass for the uncompleted-bar flag, so callers
 * have no way to set that flag.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.intra;

import com.dalralix.api.feed.IKagi;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.kagi.IKagiCreator;
import com.dalralix.charts.data.datacache.kagi.IKagiLiveFeedListener;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.kagi.PALoadToCacheKagiAction;

public class PALoadKagiIntradayCacheFileAction
extends PAAbstractLoadIntradayCacheFileAction<IKagi, IKagiLiveFeedListener, IKagiCreator, PALoadToCacheKagiAction, ITailoredFeedDescriptor<IKagi>> {

    public PALoadKagiIntradayCacheFileAction(IPACacheManager paCacheManager, 
            ITailoredFeedDescriptor<IKagi> feedDescriptor, int version,
            IPercentLoadingProgressListener loadingProgressListener) {
        // we can load kagi intraday files always no matter what flag is set
        super(paCacheManager, feedDescriptor, true, version, loadingProgressListener);
    }

    @Override
    protected PALoadToCacheKagiAction createLoadCacheAction(long from, long to, IPercentLoadingProgressListener loadingProgressListener) throws DataCacheException {
        // Each call builds a new Kagi cache load action over from..to. It takes the feed data
        // provider from the cache manager and reports to the progress listener it is given.
        PALoadToCacheKagiAction result = new PALoadToCacheKagiAction(getPaCacheManager().getFeedDataProvider(), getPaCacheManager(), getFeedDescriptor(), loadingProgressListener, from, to);
        return result;
    }


}
