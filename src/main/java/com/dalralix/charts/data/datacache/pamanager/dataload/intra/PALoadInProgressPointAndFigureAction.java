/*
 * Builds Point and Figure bars for a load that is still in progress by supplying the Point and
 * Figure pieces to a generic time-interval base action. The constructor's
 * loadUncompletedLastBasePeriodBars flag is stored by the base and passed on to three
 * collaborators: the intraday cache-file loader, the closest-bar loader and the seed-bar rebuild
 * action. Each collaborator shares the base's cache manager, feed descriptor and version. Bars
 * from the listener built in createLiveFeedListener are appended to the caller's list, and an open
 * last bar is either copied with a new end time or rebuilt from a seed bar.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.intra;

import com.dalralix.api.feed.IPointAndFigure;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.intraperiod.listener.LastPointAndFigureLiveFeedListener;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.PANthBarLiveFeedListenerWrapper;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PercentLoadingProgressListenerImpl;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.PAAbstractNthBarFromSeedBarAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.pnf.PALoadClosestPointAndFigureAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.pnf.PALoadToCachePointAndFigureAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.pnf.PANthPointAndFigureFromSeedBarAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.timeinterval.PALoadByTimeIntervalPointAndFigureAction;
import com.dalralix.charts.data.datacache.pnf.FlowPointAndFigureCreator;
import com.dalralix.charts.data.datacache.pnf.IPointAndFigureCreator;
import com.dalralix.charts.data.datacache.pnf.IPointAndFigureLiveFeedListener;
import com.dalralix.charts.data.datacache.pnf.PointAndFigureData;

import java.util.List;

/**
 * The type arguments bind each collaborator slot to its Point and Figure variant, with
 * IPointAndFigureCreator used twice.
 */
public class PALoadInProgressPointAndFigureAction extends
        PAAbstractLoadInProgressTIAction<IPointAndFigure, IPointAndFigureLiveFeedListener, LastPointAndFigureLiveFeedListener,
        IPointAndFigureCreator, PALoadToCachePointAndFigureAction, PALoadByTimeIntervalPointAndFigureAction,
        PALoadPointAndFigureIntradayCacheFileAction, PALoadClosestPointAndFigureAction, IPointAndFigureCreator,
        ITailoredFeedDescriptor<IPointAndFigure>> {

    public PALoadInProgressPointAndFigureAction(IPACacheManager cacheManager,
            ITailoredFeedDescriptor<IPointAndFigure> feedDescriptor, boolean loadUncompletedLastBasePeriodBars, int version,
            LastPointAndFigureLiveFeedListener inProgressBarlistener, IPercentLoadingProgressListener loadingProgressListener) throws DataCacheException {
        // Both the flag and the in-progress bar listener are passed to the base unchanged; the
        // subclass reads the flag back only through isLoadUncompletedLastBasePeriodBars.
        super(cacheManager, feedDescriptor, loadUncompletedLastBasePeriodBars, version, inProgressBarlistener, loadingProgressListener);
    }

    /**
     * The loader takes the caller's progress listener unchanged, along with the current flag
     * value.
     */
    @Override
    protected PALoadPointAndFigureIntradayCacheFileAction createLoadIntradayAction(
            IPercentLoadingProgressListener loadingProgressListener) {

        PALoadPointAndFigureIntradayCacheFileAction action = new PALoadPointAndFigureIntradayCacheFileAction(getCacheManager(),
                getFeedDescriptor(), isLoadUncompletedLastBasePeriodBars(), getVersion(), loadingProgressListener);


        return action;
    }

    /**
     * Every received bar is appended to result in arrival order, with no filtering, so duplicates
     * delivered twice appear twice.
     */
    @Override
    protected IPointAndFigureLiveFeedListener createLiveFeedListener(final List<IPointAndFigure> result) {
        IPointAndFigureLiveFeedListener listener = new IPointAndFigureLiveFeedListener() {

            @Override
            public void newPriceData(IPointAndFigure pointAndFigure) {
                result.add(pointAndFigure);
            }
        };

        return listener;
    }

    /**
     * Passes both the uncompleted-bars flag and the literal false, in that order, after time.
     */
    @Override
    protected PALoadClosestPointAndFigureAction createLoadClosestAction(long time,
            IPointAndFigureLiveFeedListener listener, IPercentLoadingProgressListener loadingProgressListener) throws DataCacheException {

        PALoadClosestPointAndFigureAction action = new PALoadClosestPointAndFigureAction(getCacheManager(),
                getFeedDescriptor(), time, isLoadUncompletedLastBasePeriodBars(), false, getVersion(), listener, loadingProgressListener);

        return action;
    }

    /**
     * Returns a fresh creator on each call, so state from earlier builds does not carry over.
     */
    @Override
    protected IPointAndFigureCreator createSimpleFlowCreator() {
        IPointAndFigureCreator creator = new FlowPointAndFigureCreator(getFeedDescriptor());

        return creator;
    }

    /**
     * The creator is seeded with lastBar through setupLastData, so later ticks continue from that
     * bar's state.
     */
    @Override
    protected void updateCreatorWithLastBar(IPointAndFigureCreator creator, IPointAndFigure lastBar) {
        creator.setupLastData(lastBar);
    }

    /**
     * Keeps start time, prices, volume, element count and direction, and replaces only the end
     * time; a bar spanning 2000 to 2600 with currentTime 3000 becomes 2000 to 3000 with identical
     * values.
     */
    @Override
    protected IPointAndFigure createBarWithProperEndTime(IPointAndFigure lastBar, long currentTime) {
        return new PointAndFigureData(lastBar.getTime(), currentTime,
                lastBar.getOpen(), lastBar.getClose(), lastBar.getLow(), lastBar.getHigh(), lastBar.getVolume(), lastBar.getFormedElementsCount(), lastBar.isRising());
    }

    /**
     * lastBar is the seed and lastCompletedBarListener receives the rebuilt bar; the flag is
     * forwarded, and a new progress listener keeps this rebuild's progress apart from the
     * caller's.
     */
    @Override
    protected PAAbstractNthBarFromSeedBarAction<IPointAndFigure, IPointAndFigureLiveFeedListener,
            IPointAndFigureCreator, PALoadToCachePointAndFigureAction,
            PANthBarLiveFeedListenerWrapper<IPointAndFigure>, ITailoredFeedDescriptor<IPointAndFigure>> createNthActionForOneBarLeft(
                    IPointAndFigure lastBar, IPointAndFigureLiveFeedListener lastCompletedBarListener) {
        // One bar left - rebuild it starting from the seed bar

        return new PANthPointAndFigureFromSeedBarAction(getCacheManager(), getVersion(),
                2, lastBar, 0,
                getFeedDescriptor(), isLoadUncompletedLastBasePeriodBars(), true,
                new PercentLoadingProgressListenerImpl(), lastCompletedBarListener);
    }
}
