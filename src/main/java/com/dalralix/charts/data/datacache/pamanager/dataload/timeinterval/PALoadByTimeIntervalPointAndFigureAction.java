/*
 * Loads Point and Figure bars for a time interval by supplying the Point and Figure hooks of
 * PAAbstractLoadByTimeIntervalAction: a listener that passes qualifying bars to the caller, a
 * listener that tracks the replacement for an uncompleted bar, the load-to-cache action and the
 * base period. Unlike the Kagi and Line Break actions, it keeps the inherited run. Bars reach the
 * caller only when they overlap the interval and are finished, or are last in their base period
 * while uncompleted last bars were requested.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.timeinterval;

import com.dalralix.api.Period;
import com.dalralix.api.feed.IPointAndFigure;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PercentLoadingProgressListenerImpl;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.pnf.PALoadToCachePointAndFigureAction;
import com.dalralix.charts.data.datacache.pnf.IPointAndFigureCreator;
import com.dalralix.charts.data.datacache.pnf.IPointAndFigureLiveFeedListener;
import com.dalralix.charts.data.datacache.pnf.PointAndFigureData;

import java.math.BigDecimal;

public class PALoadByTimeIntervalPointAndFigureAction
        extends
        PAAbstractLoadByTimeIntervalAction<IPointAndFigure, IPointAndFigureLiveFeedListener, IPointAndFigureCreator, PALoadToCachePointAndFigureAction, ITailoredFeedDescriptor<IPointAndFigure>> {

    public PALoadByTimeIntervalPointAndFigureAction(final IPACacheManager cacheManager,
                                                    final ITailoredFeedDescriptor<IPointAndFigure> feedDescriptor,
                                                    final long timeFrom,
                                                    final long timeTo,
                                                    final boolean loadUncompletedLastBasePeriodBars,
                                                    final int version,
                                                    final IPointAndFigureLiveFeedListener listener,
                                                    final IPercentLoadingProgressListener loadingProgressListener)
            throws DataCacheException {
        super(cacheManager, feedDescriptor, timeFrom, timeTo, loadUncompletedLastBasePeriodBars, version, listener,
                loadingProgressListener);
    }

    @Override
    protected IPointAndFigureLiveFeedListener createNewListener(
            final AllBarListenerWrapper<IPointAndFigure, IPointAndFigureLiveFeedListener, IPointAndFigureCreator, PALoadToCachePointAndFigureAction, ITailoredFeedDescriptor<IPointAndFigure>> listenerWrapper) {
        IPointAndFigureLiveFeedListener newListener = new IPointAndFigureLiveFeedListener() {

            @Override
            public void newPriceData(final IPointAndFigure pointAndFigureData) {
                // Drops any bar that does not start strictly after the last received one: after a
                // bar at 1500, bars at 1500 or 1400 are discarded.
                if ((listenerWrapper.getLastReceivedBar() != null)
                        && (listenerWrapper.getLastReceivedBar().getTime() >= pointAndFigureData.getTime())) {
                    // The dropped bar is not recorded, so the last received bar keeps the latest
                    // start time seen.
                    return;
                }
                listenerWrapper.setLastReceivedBar(pointAndFigureData);

                // if received bar lies within the requested interval
                if ((getLoadFromTime() <= pointAndFigureData.getEndTime())
                        && (pointAndFigureData.getTime() <= getLoadToTime())) {

                    // if received bar is finished or the last in the base period
                    if (((PointAndFigureData) pointAndFigureData).isFinishedFromTheEnd()
                            || (isLoadUncompletedLastBasePeriodBars()
                                    && ((PointAndFigureData) pointAndFigureData).isLastBarInTheBasePeriod())) {
                        // Bars last in their base period are forwarded only when loading
                        // uncompleted last bars was requested.
                        getListener().newPriceData(pointAndFigureData);
                    }
                } else {

                    // bar is past the requested interval, stop loading
                    if (pointAndFigureData.getTime() > getLoadToTime()) {
                        // Bars ending before loadFrom fall through without stopping the job.
                        listenerWrapper.setStopJob(true);
                    }
                }
            }

        };
        return newListener;
    }

    @Override
    protected IPointAndFigureLiveFeedListener createLastCompletedBarListener(
            final LastCompletedBarListenerWrapper<IPointAndFigure, IPointAndFigureLiveFeedListener, IPointAndFigureCreator, PALoadToCachePointAndFigureAction, ITailoredFeedDescriptor<IPointAndFigure>> listenerWrapper) {
        // Returns early on a stop request; otherwise the wrapper's uncompleted bar must be
        // non-null, since its start time is read for each bar.
        return new IPointAndFigureLiveFeedListener() {
            @Override
            public void newPriceData(final IPointAndFigure pointAndFigureData) {

                // if loading canceled
                if (listenerWrapper.getLoadingProgressListener().stopJob()) {
                    return;
                }

                // if the bar is finished or last in the base period and is equal to the existing one
                if ((listenerWrapper.getUncompletedBar().getTime() == pointAndFigureData.getTime())
                        && (((PointAndFigureData) pointAndFigureData).isFinishedFromTheEnd()
                        || ((PointAndFigureData) pointAndFigureData).isLastBarInTheBasePeriod())) {

                    // update the bar
                    listenerWrapper.setUncompletedBar(pointAndFigureData);
                } else {
                    // A later-starting bar raises the stop flag; earlier bars and same-time bars
                    // that are neither finished nor last in the base period change nothing.
                    if (listenerWrapper.getUncompletedBar().getTime() < pointAndFigureData.getTime()) {
                        listenerWrapper.setStopJob(true);
                    }
                }
            }
        };
    }

    @Override
    protected PALoadToCachePointAndFigureAction createLoadToCacheAction(final long from, final long to,
            final ILoadingProgressListener loadingProgressListener) throws DataCacheException {
        // The given progress listener is wrapped in a PercentLoadingProgressListenerImpl with a
        // zero BigDecimal built in the inherited mathContext.
        PALoadToCachePointAndFigureAction action = new PALoadToCachePointAndFigureAction(getCacheManager()
                .getFeedDataProvider(), getCacheManager(), getFeedDescriptor(),
                new PercentLoadingProgressListenerImpl(loadingProgressListener, new BigDecimal(0, mathContext)), from,
                to);
        return action;
    }

    @Override
    protected Period getBasicPeriod() {
        // The base period is the time session of the feed descriptor.
        return getFeedDescriptor().getTimeSession();
    }

}
