/*
 * Adapts the generic intraday cache file loader to line break bars, naming the bar, listener,
 * creator, cache action and descriptor types. It supplies the per-range cache load action that the
 * superclass asks for. The uncompleted-bar flag is hard-wired to true in the constructor, so this
 * class never offers it as a parameter.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.intra;

import com.dalralix.api.feed.ILineBreak;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.nlinebreak.ILineBreakCreator;
import com.dalralix.charts.data.datacache.nlinebreak.ILineBreakLiveFeedListener;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.nline.PALoadToCacheLineBreakAction;

/**
 * The type arguments tie every creator, listener and cache action that this loader uses to
 * ILineBreak bars.
 */
public class PALoadLineBreakIntradayCacheFileAction
extends PAAbstractLoadIntradayCacheFileAction<
                                                ILineBreak, 
                                                ILineBreakLiveFeedListener, 
                                                ILineBreakCreator, 
                                                PALoadToCacheLineBreakAction, 
                                                ITailoredFeedDescriptor<ILineBreak>> {

    /**
     * Takes no uncompleted-bar flag, unlike the renko or tick bar loaders.
     */
    public PALoadLineBreakIntradayCacheFileAction(IPACacheManager paCacheManager, ITailoredFeedDescriptor<ILineBreak> feedDescriptor, 
            int version, IPercentLoadingProgressListener loadingProgressListener) {
        // we can load line break intraday files always no matter what flag is set
        super(paCacheManager, feedDescriptor, true, version, loadingProgressListener);
    }

    @Override
    protected PALoadToCacheLineBreakAction createLoadCacheAction(long from, long to, IPercentLoadingProgressListener loadingProgressListener) throws DataCacheException {
        // Returns a fresh PALoadToCacheLineBreakAction for the requested time range, built with
        // the cache manager's feed data provider and the given progress listener.
        PALoadToCacheLineBreakAction result = new PALoadToCacheLineBreakAction(getPaCacheManager().getFeedDataProvider(), getPaCacheManager(), getFeedDescriptor(), loadingProgressListener, from, to);
        return result;
    }
}
