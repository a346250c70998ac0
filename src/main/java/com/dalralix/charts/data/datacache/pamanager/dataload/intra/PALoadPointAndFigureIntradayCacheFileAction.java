/*
 * Adapts the generic intraday cache file loader to point-and-figure bars. The constructor forwards
 * the caller's uncompleted-bar flag unchanged, and the only override supplies the action that
 * fills the cache for one time range, built from the feed data provider that the cache manager
 * exposes.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.intra;

import com.dalralix.api.feed.IPointAndFigure;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.pnf.PALoadToCachePointAndFigureAction;
import com.dalralix.charts.data.datacache.pnf.IPointAndFigureCreator;
import com.dalralix.charts.data.datacache.pnf.IPointAndFigureLiveFeedListener;

public class PALoadPointAndFigureIntradayCacheFileAction 
extends PAAbstractLoadIntradayCacheFileAction<IPointAndFigure, IPointAndFigureLiveFeedListener, 
                        IPointAndFigureCreator, PALoadToCachePointAndFigureAction, ITailoredFeedDescriptor<IPointAndFigure>> {

    /**
     * Forwards every argument unchanged, including the uncompleted-bar flag, which callers set
     * here rather than having it fixed to true.
     */
    public PALoadPointAndFigureIntradayCacheFileAction(IPACacheManager paCacheManager, 
            ITailoredFeedDescriptor<IPointAndFigure> feedDescriptor, 
            boolean loadUncompletedLastBasePeriodBars, int version, IPercentLoadingProgressListener loadingProgressListener) {
        super(paCacheManager, feedDescriptor, loadUncompletedLastBasePeriodBars, version, loadingProgressListener);
    }

    @Override
    protected PALoadToCachePointAndFigureAction createLoadCacheAction(long from, long to,
            IPercentLoadingProgressListener loadingProgressListener) throws DataCacheException {
        // Each call creates a separate point-and-figure cache action covering from..to, with
        // progress reported to the listener passed for this range.
        PALoadToCachePointAndFigureAction result = new PALoadToCachePointAndFigureAction(getPaCacheManager().getFeedDataProvider(), getPaCacheManager(), getFeedDescriptor(), loadingProgressListener, from, to);
        return result;
    }

}
