/*
 * Finds the point-and-figure bars closest to a given time by supplying the bar-type-specific parts
 * that PAAbstractLoadClosestAction drives. There are three kinds of listener: the left one keeps
 * bars that end at or before the time, the right one keeps bars that start at or after it, and the
 * one-bar listener keeps only the most recent bar it receives. Loading by time interval and
 * filling the cache are both delegated to point-and-figure actions, which are built from this
 * action's cache manager, descriptor, version and settings. The base class chooses which listener
 * and which loading action to use.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.pnf;

import com.dalralix.api.Period;
import com.dalralix.api.feed.IPointAndFigure;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PercentLoadingProgressListenerImpl;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.PAAbstractLoadClosestAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.timeinterval.PALoadByTimeIntervalPointAndFigureAction;
import com.dalralix.charts.data.datacache.pnf.IPointAndFigureCreator;
import com.dalralix.charts.data.datacache.pnf.IPointAndFigureLiveFeedListener;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.List;

public class PALoadClosestPointAndFigureAction extends PAAbstractLoadClosestAction<
        IPointAndFigure,
        IPointAndFigureLiveFeedListener,
        IPointAndFigureCreator,
        PALoadToCachePointAndFigureAction,
        PALoadByTimeIntervalPointAndFigureAction,
        ITailoredFeedDescriptor<IPointAndFigure>
        > {

    /**
     * Convenience constructor; it behaves like the full one with lookRightIfNecessary set to true.
     */
    public PALoadClosestPointAndFigureAction(
            IPACacheManager cacheManager,
            ITailoredFeedDescriptor<IPointAndFigure> feedDescriptor,
            long time,
            boolean loadUncompletedLastBasePeriodBars,
            boolean theSameTradingSessionOnly,
            int version,
            IPointAndFigureLiveFeedListener listener,
            IPercentLoadingProgressListener loadingProgressListener) throws DataCacheException {
        this(cacheManager, feedDescriptor, time, loadUncompletedLastBasePeriodBars, theSameTradingSessionOnly, version, listener, loadingProgressListener, true);

    }

    public PALoadClosestPointAndFigureAction(
            IPACacheManager cacheManager,
            ITailoredFeedDescriptor<IPointAndFigure> feedDescriptor,
            long time,
            boolean loadUncompletedLastBasePeriodBars,
            boolean theSameTradingSessionOnly,
            int version,
            IPointAndFigureLiveFeedListener listener,
            IPercentLoadingProgressListener loadingProgressListener,
            boolean lookRightIfNecessary) throws DataCacheException {
        super(cacheManager, feedDescriptor, time, loadUncompletedLastBasePeriodBars, theSameTradingSessionOnly, version, listener, loadingProgressListener, lookRightIfNecessary);
    }


    /**
     * Each result list is shared with the caller, which reads it once loading has ended.
     */
    @Override
    protected IPointAndFigureLiveFeedListener getOneBarListener(final List<IPointAndFigure> result) {
        IPointAndFigureLiveFeedListener oneBarListener = new IPointAndFigureLiveFeedListener() {
            @Override
            public void newPriceData(IPointAndFigure data) {
                // The first bar is added to the list and each later bar overwrites index 0. For an
                // empty list that receives bars A, B and C, the list ends as [C]. If the list
                // already held elements, only index 0 is replaced.
                if (result.isEmpty()) {
                    result.add(data);
                } else {
                    result.set(0, data);
                }
            }
        };
        return oneBarListener;
    }

    /**
     * The interval action inherits this action's isLoadUncompletedLastBasePeriodBars setting and
     * version, so closest-bar searches load the same kind of bars as a plain interval load.
     */
    @Override
    protected PALoadByTimeIntervalPointAndFigureAction getIntervalAction(long from, long to, IPointAndFigureLiveFeedListener listener, IPercentLoadingProgressListener loadingProgressListener) throws DataCacheException {
        PALoadByTimeIntervalPointAndFigureAction loadTimeIntervalAction = new PALoadByTimeIntervalPointAndFigureAction(getCacheManager(), getFeedDescriptor(), from, to, isLoadUncompletedLastBasePeriodBars(), getVersion(), listener, loadingProgressListener);
        return loadTimeIntervalAction;
    }

    /**
     * The plain progress listener is wrapped in a PercentLoadingProgressListenerImpl. The wrapper
     * starts from zero, held as a BigDecimal with 10-digit precision and HALF_UP rounding.
     */
    @Override
    protected PALoadToCachePointAndFigureAction createLoadToCacheAction(long fromCacheTime, long toCacheTime, ILoadingProgressListener progressListener) throws DataCacheException {
        PALoadToCachePointAndFigureAction action = new PALoadToCachePointAndFigureAction(
                getCacheManager().getFeedDataProvider(), getCacheManager(), getFeedDescriptor(),
                new PercentLoadingProgressListenerImpl(progressListener, new BigDecimal(0, new MathContext(10, RoundingMode.HALF_UP))), fromCacheTime, toCacheTime);
        return action;
    }

    /**
     * The test uses the bar's end time and is inclusive. With time 1000, a bar ending at 1000 is
     * kept and one ending at 1001 is not. Matching bars are appended in arrival order, with no
     * de-duplication.
     */
    @Override
    protected IPointAndFigureLiveFeedListener createClosestToLeftListener(final List<IPointAndFigure> result, final long time) {
        IPointAndFigureLiveFeedListener listener = new IPointAndFigureLiveFeedListener() {
            @Override
            public void newPriceData(IPointAndFigure data) {
                if (data.getEndTime() <= time) {
                    result.add(data);
                }
            }
        };
        return listener;
    }

    /**
     * The test uses the bar's start time and is inclusive. A bar that starts before the time and
     * ends after it passes neither this test nor the left listener's, so no listener keeps it.
     */
    @Override
    protected IPointAndFigureLiveFeedListener createClosestToRightListener(final List<IPointAndFigure> result, final long time) {
        IPointAndFigureLiveFeedListener listener = new IPointAndFigureLiveFeedListener() {
            @Override
            public void newPriceData(IPointAndFigure data) {
                if (data.getTime() >= time) {
                    result.add(data);
                }
            }
        };
        return listener;
    }

    /**
     * The time session serves as the base period for point-and-figure data.
     */
    @Override
    protected Period getBasicDataPeriod() {
        return getFeedDescriptor().getTimeSession();
    }
}
