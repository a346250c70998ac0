/*
 * Loads Kagi bars for a time interval by supplying the Kagi hooks of
 * PAAbstractLoadByTimeIntervalAction: a listener that filters bars for the caller, a listener that
 * tracks the replacement for an uncompleted bar, the load-to-cache action and the base period. run
 * first prepares the cache chunk file holding the end of the interval, building it when it is
 * missing and having the cache manager complete it as a Kagi file, and only then delegates to the
 * superclass. The listeners share state only through the wrappers passed to them.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.timeinterval;

import com.dalralix.api.Period;
import com.dalralix.api.feed.IKagi;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.LoadingProgressAdapter;
import com.dalralix.charts.data.datacache.kagi.IKagiCreator;
import com.dalralix.charts.data.datacache.kagi.IKagiLiveFeedListener;
import com.dalralix.charts.data.datacache.kagi.KagiData;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PercentLoadingProgressListenerImpl;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.kagi.PALoadToCacheKagiAction;
import com.dalralix.charts.data.datacache.priceaggregation.AbstractPriceAggregationData;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PALoadByTimeIntervalKagiAction extends
        PAAbstractLoadByTimeIntervalAction<IKagi, IKagiLiveFeedListener, IKagiCreator, PALoadToCacheKagiAction, ITailoredFeedDescriptor<IKagi>> {

    private static final Logger LOGGER = LoggerFactory.getLogger(PALoadByTimeIntervalKagiAction.class);

    public PALoadByTimeIntervalKagiAction(IPACacheManager cacheManager,
                                          ITailoredFeedDescriptor<IKagi> feedDescriptor,
                                          long timeFrom,
                                          long timeTo,
                                          boolean loadUncompletedLastBasePeriodBars,
                                          int version,
                                          IKagiLiveFeedListener listener,
                                          IPercentLoadingProgressListener loadingProgressListener) throws DataCacheException {
        super(cacheManager, feedDescriptor, timeFrom, timeTo, loadUncompletedLastBasePeriodBars, version, listener,
                loadingProgressListener);
    }

    @Override
    protected IKagiLiveFeedListener createNewListener(
            final AllBarListenerWrapper<IKagi, IKagiLiveFeedListener, IKagiCreator, PALoadToCacheKagiAction, ITailoredFeedDescriptor<IKagi>> listenerWrapper) {
        IKagiLiveFeedListener newListener = new IKagiLiveFeedListener() {

            @Override
            public void newPriceData(IKagi data) {
                AbstractPriceAggregationData priceAggrData = (AbstractPriceAggregationData) data;
                // A bar qualifies when it ends at or after loadFrom and starts at or before
                // loadTo. With an interval of 1000 to 2000, a bar spanning 900 to 1100 qualifies,
                // while one starting at 2100 falls to the else branch and sets the stop flag.
                if (getLoadFromTime() <= data.getEndTime() && data.getTime() <= getLoadToTime()) {
                    // Last-in-base-period bars are forwarded here whatever
                    // loadUncompletedLastBasePeriodBars says; bars that are neither finished from
                    // the end nor last in the base period are never forwarded.
                    if (priceAggrData.isFinishedFromTheEnd() || priceAggrData.isLastBarInTheBasePeriod()) {
                        //prevent sending indication kagis and same time repeat
                        if (listenerWrapper.getLastReceivedBar() == null || ((KagiData) listenerWrapper.getLastReceivedBar()).isIndicationKagi() || listenerWrapper.getLastReceivedBar().getTime() < data.getTime()) {
                            // Reached when there is no previous bar, the previous bar was an
                            // indication Kagi, or this bar starts strictly later. If the previous
                            // non-indication bar started at 1500, a new bar at 1500 is dropped;
                            // after an indication Kagi at 1500 it is forwarded.
                            getListener().newPriceData(data);
                        }
                    }
                } else {
                    // Bars ending before loadFrom are skipped without stopping; only a bar
                    // starting after loadTo raises the stop flag.
                    if (data.getTime() > getLoadToTime()) {
                        listenerWrapper.setStopJob(true);
                    }
                }
                // Recorded after the checks so the repeat test above compares against the previous
                // bar, not this one; out-of-range bars are recorded too.
                listenerWrapper.setLastReceivedBar(data);
            }
        };
        return newListener;
    }

    @Override
    protected IKagiLiveFeedListener createLastCompletedBarListener(
            final LastCompletedBarListenerWrapper<IKagi, IKagiLiveFeedListener, IKagiCreator, PALoadToCacheKagiAction, ITailoredFeedDescriptor<IKagi>> wrapper) {

        IKagiLiveFeedListener listener = new IKagiLiveFeedListener() {
            @Override
            public void newPriceData(IKagi data) {
                if (wrapper.getLoadingProgressListener().stopJob()) {
                    return;
                }
                // A finished or last-in-base-period bar replaces the uncompleted bar only when
                // its start time matches.
                if (wrapper.getUncompletedBar().getTime() == data.getTime() && (((AbstractPriceAggregationData) data).isFinishedFromTheEnd()
                        || ((AbstractPriceAggregationData) data).isLastBarInTheBasePeriod())) {
                    wrapper.setUncompletedBar(data);
                } else {
                    // A bar starting after the uncompleted bar raises the stop flag; earlier bars,
                    // and same-time bars neither finished nor last in the base period, leave the
                    // wrapper untouched.
                    if (wrapper.getUncompletedBar().getTime() < data.getTime()) {
                        wrapper.setStopJob(true);
                    }
                }
            }
        };

        return listener;
    }

    @Override
    protected PALoadToCacheKagiAction createLoadToCacheAction(long from, long to,
            ILoadingProgressListener loadingProgressListener) throws DataCacheException {
        // The given progress listener is wrapped in a PercentLoadingProgressListenerImpl with a
        // zero BigDecimal built in the inherited mathContext; from and to pass through unchanged.
        PALoadToCacheKagiAction action = new PALoadToCacheKagiAction(getCacheManager().getFeedDataProvider(),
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
        // The start time of the cache file covering loadTo, so only the chunk holding the end of
        // the interval is prepared here.
        long fileEndTime = DataCacheUtils.getPACacheFileStartTime(getLoadToTime());

        try {
            File fileToLoad = getCacheManager().getChunkFile(getFeedDescriptor(), fileEndTime, getVersion());

            if (!fileToLoad.exists()) {
                // Forwards only stop requests from the outer progress listener, treating a null
                // listener as never stopping.
                ILoadingProgressListener loadingProgressAdapter = new LoadingProgressAdapter() {
                    @Override
                    public boolean stopJob() {
                        if (getLoadingProgressListener() != null && getLoadingProgressListener().stopJob()) {
                            return true;
                        }
                        return false;
                    }
                };
                // Both bounds equal fileEndTime, so the action is asked for that single chunk; its
                // run is called directly on this thread.
                loadFrom = fileEndTime;
                loadTo = fileEndTime;
                PALoadToCacheKagiAction loadAction = createLoadToCacheAction(loadFrom, loadTo, loadingProgressAdapter);
                loadAction.run();
            }

            // Checked again after the possibly long build, so a cancelled load returns without
            // completing the file, running the superclass or reporting loadingFinished.
            if (getLoadingProgressListener() != null && getLoadingProgressListener().stopJob()) {
                return;
            }
            getCacheManager().completeKagiFile(fileEndTime, getFeedDescriptor());
        } catch (DataCacheException | IOException | TimeoutException e) {
            LOGGER.error(e.getMessage(), e);
            // Reports failure with the requested bounds, a count of 0 and the exception; the
            // return below skips the superclass run.
            if (getLoadingProgressListener() != null) {
                getLoadingProgressListener().loadingFinished(false, getLoadFromTime(), getLoadToTime(), 0, e);
            }
            return;
        }

        super.run();
    }

}
