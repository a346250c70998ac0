/*
 * Supplies the point-and-figure pieces that the generic PAAbstractNthBarFromSeedBarAction needs to
 * collect a given number of bars before and after a seed bar. The base class drives the loading
 * and calls back here for three things: a PALoadToCachePointAndFigureAction that fills the cache
 * for a time range, a listener wrapper that gathers the bars around the seed, and the basic data
 * period. Unlike the line-break counterpart, the caller chooses whether uncompleted last
 * base-period bars are fired, and no completeFile override appears here. All collaborators are
 * built from the constructor's cache manager and descriptor.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.pnf;

import com.dalralix.api.Period;
import com.dalralix.api.feed.IPointAndFigure;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.PANthBarLiveFeedListenerWrapper;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.PAAbstractNthBarFromSeedBarAction;
import com.dalralix.charts.data.datacache.pnf.IPointAndFigureCreator;
import com.dalralix.charts.data.datacache.pnf.IPointAndFigureLiveFeedListener;

public class PANthPointAndFigureFromSeedBarAction extends PAAbstractNthBarFromSeedBarAction<
        IPointAndFigure,
        IPointAndFigureLiveFeedListener,
        IPointAndFigureCreator,
        PALoadToCachePointAndFigureAction,
        PANthBarLiveFeedListenerWrapper<IPointAndFigure>,
        ITailoredFeedDescriptor<IPointAndFigure>
        > {


    /**
     * numOfBarsBefore and numOfBarsAfter are the counts on each side of timedBar, and lookLeft is
     * passed through unchanged to the base class and to the wrapper.
     */
    public PANthPointAndFigureFromSeedBarAction(final IPACacheManager cacheManager,
                                                final int version,
                                                final int numOfBarsBefore,
                                                final IPointAndFigure timedBar,
                                                final int numOfBarsAfter,
                                                final ITailoredFeedDescriptor<IPointAndFigure> feedDescriptor,
                                                final boolean fireUncompletedLastBasePeriodBars,
                                                final boolean lookLeft,
                                                final IPercentLoadingProgressListener loadingProgressListener,
                                                final IPointAndFigureLiveFeedListener listener) {
        // The caller's fireUncompletedLastBasePeriodBars is passed to the base class in the same
        // slot where the line-break action always passes true.
        super(cacheManager, version, numOfBarsBefore, timedBar, numOfBarsAfter, feedDescriptor, fireUncompletedLastBasePeriodBars, lookLeft, loadingProgressListener, listener);
    }


    /**
     * Each call returns a new cache-filling action for the range from fromCacheTime to
     * toCacheTime, reusing the caller's percent progress listener without wrapping it again.
     */
    @Override
    protected PALoadToCachePointAndFigureAction createLoadToCacheAction(long fromCacheTime, long toCacheTime, final IPercentLoadingProgressListener loadingProgressListener) throws DataCacheException {
        PALoadToCachePointAndFigureAction action = new PALoadToCachePointAndFigureAction(
                getCacheManager().getFeedDataProvider(), getCacheManager(), getFeedDescriptor(), loadingProgressListener, fromCacheTime, toCacheTime);
        return action;
    }

    /**
     * Passes the counts, seed bar, direction and progress listener to a new wrapper; this wrapper
     * decides which of the received bars reach the caller's listener.
     */
    @Override
    protected PANthBarLiveFeedListenerWrapper<IPointAndFigure> createListenerWrapper(int numOfBarsBefore, IPointAndFigure timedBar, int numOfBarsAfter, boolean lookLeft, ILoadingProgressListener loadingProgressListener) {
        PANthBarLiveFeedListenerWrapper<IPointAndFigure> wrapper = new PANthBarLiveFeedListenerWrapper<IPointAndFigure>(numOfBarsBefore, timedBar, numOfBarsAfter, lookLeft, loadingProgressListener);
        return wrapper;
    }

    /**
     * As in the other point-and-figure actions, the descriptor's time session is used as the base
     * period.
     */
    @Override
    protected Period getBasicDataPeriod() {
        return getFeedDescriptor().getTimeSession();
    }


}
