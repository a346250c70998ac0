/*
 * Point-and-figure binding of the before/after-time load. It fixes the column, listener, creator
 * and action types, and wires each help action to the same cache manager, feed descriptor and
 * version. The uncompleted-bars option is passed to the base as false.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter;

import com.dalralix.api.feed.IPointAndFigure;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.pnf.IPointAndFigureCreator;
import com.dalralix.charts.data.datacache.pnf.IPointAndFigureLiveFeedListener;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.pnf.PALoadClosestPointAndFigureAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.pnf.PALoadToCachePointAndFigureAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.pnf.PANthPointAndFigureFromSeedBarAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.timeinterval.PALoadByTimeIntervalPointAndFigureAction;

import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Loads point-and-figure columns before and after a time, as the Kagi and line-break variants do.
 */
public class PALoadNumberOfBarsBeforeAfterTimePointAndFigureAction extends PAAbstractLoadNumOfBarsBeforeAfterTimeAction<IPointAndFigure, IPointAndFigureLiveFeedListener, IPointAndFigureCreator,
        PALoadToCachePointAndFigureAction, PALoadByTimeIntervalPointAndFigureAction, ITailoredFeedDescriptor<IPointAndFigure>> {

    /**
     * This constructor has no uncompleted-bars parameter; false is always passed for it.
     */
    public PALoadNumberOfBarsBeforeAfterTimePointAndFigureAction(IPACacheManager cacheManager, ITailoredFeedDescriptor<IPointAndFigure> feedDescriptor,
            int numOfBarsBefore, long time, int numOfBarsAfter, int version, IPointAndFigureLiveFeedListener listener,
            IPercentLoadingProgressListener loadingProgressListener) throws DataCacheException, TimeoutException {
        super(cacheManager, feedDescriptor, numOfBarsBefore, time, numOfBarsAfter, false, version, listener, loadingProgressListener);
    }

    /**
     * Collects every column it receives; the base run reads only the first, so the earliest one
     * delivered decides the seed or end.
     */
    @Override
    protected IPointAndFigureLiveFeedListener createOneBarListener(final List<IPointAndFigure> oneBarList) {
        return new IPointAndFigureLiveFeedListener() {
            @Override
            public void newPriceData(IPointAndFigure data) {
                oneBarList.add(data);
            }
        };
    }

    /**
     * Unlike the other factories, this one sends the columns to the caller's listener from
     * getListener(), not to a collecting list.
     */
    @Override
    protected PALoadByTimeIntervalPointAndFigureAction createLoadIntervalAction(long timeFrom, long timeTo,
            IPercentLoadingProgressListener loadingProgressListener) throws DataCacheException {
        return new PALoadByTimeIntervalPointAndFigureAction(getCacheManager(), getFeedDescriptor(), timeFrom, timeTo, false, getVersion(), getListener(),
                loadingProgressListener);
    }

    /**
     * The listener parameter shadows getListener(): the closest column goes to the collecting list
     * passed in by the base, searched around the request time from getTime().
     */
    @Override
    protected PALoadClosestPointAndFigureAction createLoadClosestAction(IPointAndFigureLiveFeedListener listener,
            IPercentLoadingProgressListener loadingProgressListener) throws DataCacheException {
        return new PALoadClosestPointAndFigureAction(getCacheManager(), getFeedDescriptor(), getTime(), false, false, getVersion(), listener,
                loadingProgressListener);
    }

    /**
     * Both counts are passed whichever way the search looks; lookLeft and the stage sub-listener
     * come from the base run.
     */
    @Override
    protected PANthPointAndFigureFromSeedBarAction createNthBarFromSeedAction(IPointAndFigure timedBar, IPointAndFigureLiveFeedListener oneBarListener, boolean lookLeft,
            IPercentLoadingProgressListener loadingProgressListener) {
        return new PANthPointAndFigureFromSeedBarAction(getCacheManager(), getVersion(), getNumOfBarsBefore(), timedBar, getNumOfBarsAfter(),
                getFeedDescriptor(), false, lookLeft, loadingProgressListener, oneBarListener);
    }
}
