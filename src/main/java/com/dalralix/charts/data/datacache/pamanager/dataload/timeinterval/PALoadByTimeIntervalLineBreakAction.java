/*
 * Loads Line Break bars for a time interval by supplying the Line Break hooks of
 * PAAbstractLoadByTimeIntervalAction: a filtering listener for the caller, a listener that tracks
 * the replacement for an uncompleted bar, the load-to-cache action and the base period. Before
 * delegating to the superclass run, run makes sure the cache chunk covering the end of the
 * interval exists, building it if absent, and has the cache manager complete it as a Line Break
 * file. Any cache, I/O or timeout failure during that preparation is logged, reported as an
 * unsuccessful load, and ends the run.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.timeinterval;

import com.dalralix.api.Period;
import com.dalralix.api.feed.ILineBreak;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.LoadingProgressAdapter;
import com.dalralix.charts.data.datacache.nlinebreak.ILineBreakCreator;
import com.dalralix.charts.data.datacache.nlinebreak.ILineBreakLiveFeedListener;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PercentLoadingProgressListenerImpl;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.nline.PALoadToCacheLineBreakAction;
import com.dalralix.charts.data.datacache.priceaggregation.AbstractPriceAggregationData;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PALoadByTimeIntervalLineBreakAction extends
        PAAbstractLoadByTimeIntervalAction<ILineBreak, ILineBreakLiveFeedListener, ILineBreakCreator, PALoadToCacheLineBreakAction, ITailoredFeedDescriptor<ILineBreak>> {

    private static final Logger LOGGER = LoggerFactory.getLogger(PALoadByTimeIntervalLineBreakAction.class);

    public PALoadByTimeIntervalLineBreakAction(IPACacheManager cacheManager,
                                               ITailoredFeedDescriptor<ILineBreak> feedDescriptor,
                                               long timeFrom,
                                               long timeTo,
                                               boolean loadUncompletedLastBasePeriodBars,
                                               int version,
                                               ILineBreakLiveFeedListener listener,
                                               IPercentLoadingProgressListener loadingProgressListener) throws DataCacheException {
        super(cacheManager, feedDescriptor, timeFrom, timeTo, loadUncompletedLastBasePeriodBars, version, listener,
                loadingProgressListener);
    }

    @Override
    protected ILineBreakLiveFeedListener createNewListener(
            final AllBarListenerWrapper<ILineBreak, ILineBreakLiveFeedListener, ILineBreakCreator, PALoadToCacheLineBreakAction, ITailoredFeedDescriptor<ILineBreak>> listenerWrapper) {
        ILineBreakLiveFeedListener newListener = new ILineBreakLiveFeedListener() {

            @Override
            public void newPriceData(ILineBreak data) {
                // Recorded before any check, so even bars outside the interval become the last
                // received bar; no repeat filtering by start time is done here.
                listenerWrapper.setLastReceivedBar(data);
                // Overlap test: with an interval of 1000 to 2000, a bar from 1900 to 2050
                // qualifies because it ends after 1000 and starts before 2000.
                if (getLoadFromTime() <= data.getEndTime() && data.getTime() <= getLoadToTime()) {
                    // Only bars finished from the end are forwarded; last-in-base-period bars are
                    // never passed on, whatever loadUncompletedLastBasePeriodBars says.
                    if (((AbstractPriceAggregationData) data).isFinishedFromTheEnd()) {
                        getListener().newPriceData(data);
                    }
                } else {
                    // Bars ending before loadFrom are ignored; a bar starting after loadTo sets
                    // the stop flag.
                    if (data.getTime() > getLoadToTime()) {
                        listenerWrapper.setStopJob(true);
                    }
                }
            }
        };
        return newListener;
    }

    @Override
    protected ILineBreakLiveFeedListener createLastCompletedBarListener(
            final LastCompletedBarListenerWrapper<ILineBreak, ILineBreakLiveFeedListener, ILineBreakCreator, PALoadToCacheLineBreakAction, ITailoredFeedDescriptor<ILineBreak>> wrapper) {

        ILineBreakLiveFeedListener listener = new ILineBreakLiveFeedListener() {
            @Override
            public void newPriceData(ILineBreak data) {
                // Incoming bars are ignored once the wrapper's progress listener asks to stop;
                // otherwise the wrapper's uncompleted bar must be non-null, as its start time is
                // read.
                if (wrapper.getLoadingProgressListener().stopJob()) {
                    return;
                }

                // A bar finished from the end or last in the base period replaces the uncompleted
                // bar only when its start time matches.
                if (wrapper.getUncompletedBar().getTime() == data.getTime() && (((AbstractPriceAggregationData) data).isFinishedFromTheEnd()
                        || ((AbstractPriceAggregationData) data).isLastBarInTheBasePeriod())) {
                    wrapper.setUncompletedBar(data);
                } else {
                    // A later-starting bar raises the stop flag; earlier bars, and same-time bars
                    // that are neither finished nor last in the base period, are ignored.
                    if (wrapper.getUncompletedBar().getTime() < data.getTime()) {
                        wrapper.setStopJob(true);
                    }
                }
            }
        };

        return listener;
    }

    @Override
    protected PALoadToCacheLineBreakAction createLoadToCacheAction(long from, long to,
            ILoadingProgressListener loadingProgressListener) throws DataCacheException {
        // Wraps the given progress listener with a zero BigDecimal in the inherited mathContext;
        // from and to are passed through as given.
        PALoadToCacheLineBreakAction action = new PALoadToCacheLineBreakAction(getCacheManager().getFeedDataProvider(),
                getCacheManager(), getFeedDescriptor(), new PercentLoadingProgressListenerImpl(
                        loadingProgressListener, new BigDecimal(0, mathContext)), from, to);
        return action;
    }

    @Override
    protected Period getBasicPeriod() {
        return getFeedDescriptor().getTimeSession();
    }

    @Override
    public void run() {
        long loadFrom;
        long loadTo;
        // Start time of the cache file that contains loadTo; only this one chunk is checked and
        // prepared.
        long fileEndTime = DataCacheUtils.getPACacheFileStartTime(getLoadToTime());

        try {
            File fileToLoad = getCacheManager().getChunkFile(getFeedDescriptor(), fileEndTime, getVersion());

            if (!fileToLoad.exists()) {
                // Reports a stop only when the outer progress listener exists and asks to stop.
                ILoadingProgressListener loadingProgressAdapter = new LoadingProgressAdapter() {
                    @Override
                    public boolean stopJob() {
                        if (getLoadingProgressListener() != null && getLoadingProgressListener().stopJob()) {
                            return true;
                        }
                        return false;
                    }
                };
                // Requesting from and to at the same chunk start makes the action build just that
                // file before continuing on this thread.
                loadFrom = fileEndTime;
                loadTo = fileEndTime;
                PALoadToCacheLineBreakAction loadAction = createLoadToCacheAction(loadFrom, loadTo, loadingProgressAdapter);
                loadAction.run();
            }

            // Re-checked after the build so a cancellation skips completing the file and the
            // superclass run, without calling loadingFinished.
            if (getLoadingProgressListener() != null && getLoadingProgressListener().stopJob()) {
                return;
            }
            // Called whether the chunk file already existed or was just built.
            getCacheManager().completeNLineBreakFile(fileEndTime, getFeedDescriptor());
        } catch (DataCacheException | IOException | TimeoutException e) {
            LOGGER.error(e.getMessage(), e);
            if (getLoadingProgressListener() != null) {
                // Success false, the requested bounds, a count of 0 and the exception go to the
                // listener.
                getLoadingProgressListener().loadingFinished(false, getLoadFromTime(), getLoadToTime(), 0, e);
            }
            return;
        }

        super.run();
    }

}
