/*
 * Runs help actions in a fixed order. A closest-bar load finds the seed bar at the time, up to two
 * nth-bar searches from that seed find the left and right ends, and a time-interval load reads
 * from one end to the other into the caller's listener. Subclasses supply the concrete actions and
 * a listener that collects bars into a list; run reads only each list's first bar. Progress is
 * split into stage sub-listeners over the caller's listener, and a stop request from it ends the
 * run between stages with no finish report.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter;

import com.dalralix.api.feed.IPriceAggregationBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.api.util.DateUtils;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.LoadingProgressAdapter;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.PANthBarLiveFeedListenerWrapper;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.PAAbstractLoadClosestAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.PAAbstractLoadToCacheAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.PAAbstractNthBarFromSeedBarAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.timeinterval.PAAbstractLoadByTimeIntervalAction;
import com.dalralix.charts.data.datacache.priceaggregation.IPriceAggregationCreator;
import com.dalralix.charts.data.datacache.priceaggregation.IPriceAggregationLiveFeedListener;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Passes a number of bars before a time and a number after it to the listener, in time order.
 * The bar at the time (or the closest one) counts as the first of the bars before it; with no
 * bars before, as the first of the bars after. The bars are found from that bar by counting to
 * the left and to the right, then read as the time interval between the two ends.
 */
public abstract class PAAbstractLoadNumOfBarsBeforeAfterTimeAction<D extends IPriceAggregationBar, L extends IPriceAggregationLiveFeedListener<D>,
        K extends IPriceAggregationCreator<D, TickData, L, FD>, ATC extends PAAbstractLoadToCacheAction<D, L, K, FD>,
        AT extends PAAbstractLoadByTimeIntervalAction<D, L, K, ATC, FD>, FD extends ITailoredFeedDescriptor<D>> implements Runnable {

    private static final Logger LOGGER = LoggerFactory.getLogger(PAAbstractLoadNumOfBarsBeforeAfterTimeAction.class);

    /**
     * The stages of the loads that share this action's progress.
     */
    public enum Stage {
        STAGE_LOAD_TIMED_BAR,
        STAGE_LOAD_N_BEFORE,
        STAGE_LOAD_N_AFTER,
        STAGE_LOAD_IN_PROGRESS,
        STAGE_LOAD_CLOSEST,
        STAGE_FINISH
    }

    private final IPACacheManager cacheManager;
    private final FD feedDescriptor;
    private final int numOfBarsBefore;
    private final long time;
    private final int numOfBarsAfter;
    private final boolean loadUncompletedLastBasePeriodBars;
    private final int version;
    private final L listener;
    private final IPercentLoadingProgressListener loadingProgressListener;
    /**
     * Ten significant digits with half-up rounding, used for all percent arithmetic here and open
     * to subclasses.
     */
    protected final MathContext mathContext = new MathContext(10, RoundingMode.HALF_UP);

    public PAAbstractLoadNumOfBarsBeforeAfterTimeAction(IPACacheManager cacheManager, FD feedDescriptor, int numOfBarsBefore, long time,
            int numOfBarsAfter, boolean loadUncompletedLastBasePeriodBars, int version, L listener,
            IPercentLoadingProgressListener loadingProgressListener) throws DataCacheException, TimeoutException {
        // Counts of zero are allowed; only a negative count is rejected, before any field is set.
        if (numOfBarsBefore < 0 || numOfBarsAfter < 0) {
            throw new DataCacheException("Cannot load [" + numOfBarsBefore + "] bars before and [" + numOfBarsAfter + "] after "
                    + DateUtils.format(time));
        }
        this.cacheManager = cacheManager;
        this.feedDescriptor = feedDescriptor;
        this.numOfBarsBefore = numOfBarsBefore;
        this.time = time;
        this.numOfBarsAfter = numOfBarsAfter;
        this.loadUncompletedLastBasePeriodBars = loadUncompletedLastBasePeriodBars;
        this.version = version;
        this.listener = listener;
        this.loadingProgressListener = loadingProgressListener;
    }

    /**
     * The returned listener must collect received bars into the given list, since run reads the
     * list's first element after the action has run.
     */
    protected abstract L createOneBarListener(List<D> oneBarList);

    /**
     * The action that reads the bars between the two ends into {@link #getListener()}.
     */
    protected abstract AT createLoadIntervalAction(long timeFrom, long timeTo, IPercentLoadingProgressListener loadingProgressListener)
            throws DataCacheException;

    protected abstract PAAbstractLoadClosestAction<D, L, K, ATC, AT, FD> createLoadClosestAction(L listener,
            IPercentLoadingProgressListener loadingProgressListener) throws DataCacheException;

    protected abstract PAAbstractNthBarFromSeedBarAction<D, L, K, ATC, PANthBarLiveFeedListenerWrapper<D>, FD> createNthBarFromSeedAction(D timedBar,
            L oneBarListener, boolean lookLeft, IPercentLoadingProgressListener loadingProgressListener);

    @Override
    public void run() {
        try {
            List<D> closest = new ArrayList<>();
            // The seed search reports to a list, not to the caller's listener, and gets a tenth of
            // the progress.
            createLoadClosestAction(createOneBarListener(closest), subListener(Stage.STAGE_LOAD_TIMED_BAR)).run();
            if (isStopped()) {
                return;
            }
            // With no bar at or near the time, or with nothing requested, the remaining progress
            // is filled and success is reported without reading any bars.
            if (closest.isEmpty() || numOfBarsBefore + numOfBarsAfter == 0) {
                finish();
                return;
            }
            D seed = closest.get(0);
            long from = seed.getTime();
            long to = seed.getTime();
            // The seed counts as the first bar before, so a left search is needed only beyond one;
            // with 3 before the search gives the left end, and with 1 the seed itself is the left
            // end.
            if (numOfBarsBefore > 1) {
                List<D> left = new ArrayList<>();
                createNthBarFromSeedAction(seed, createOneBarListener(left), true, subListener(Stage.STAGE_LOAD_N_BEFORE)).run();
                // If the search delivered nothing, the left end stays at the seed's time.
                if (!left.isEmpty()) {
                    from = left.get(0).getTime();
                }
            }
            // With no bars before, the seed is the first bar after, so a right search is needed
            // only for two or more: 0 before and 1 after reads just the seed, while 1 before and 1
            // after searches to the right.
            if (numOfBarsAfter > 0 && (numOfBarsBefore > 0 || numOfBarsAfter > 1)) {
                List<D> right = new ArrayList<>();
                createNthBarFromSeedAction(seed, createOneBarListener(right), false, subListener(Stage.STAGE_LOAD_N_AFTER)).run();
                if (!right.isEmpty()) {
                    to = right.get(0).getTime();
                }
            }
            // A stop during either search ends the run here, before the interval is read.
            if (isStopped()) {
                return;
            }
            // Only this load feeds the caller's listener, from the left end to the right end; both
            // ends are the seed's time when neither search moved them.
            createLoadIntervalAction(from, to, subListener(Stage.STAGE_FINISH)).run();
            finish();
        } catch (DataCacheException e) {
            if (loadingProgressListener != null) {
                loadingProgressListener.loadingFinished(false, time, time, 0, e);
            }
            LOGGER.error(e.getMessage(), e);
        }
    }

    private void finish() {
        if (loadingProgressListener != null) {
            // The stage shares may leave the loaded percent short of the total, so the rest is
            // added: a total of 100 with 85 loaded adds 15. Nothing is added once the total is
            // reached.
            BigDecimal rest = loadingProgressListener.getTotalPercent().subtract(loadingProgressListener.getPercentLoaded(), mathContext);
            if (rest.compareTo(BigDecimal.ZERO) > 0) {
                loadingProgressListener.updatePercentLoaded(rest);
            }
            loadingProgressListener.loadingFinished(true, time, time, 0, null);
        }
    }

    /**
     * A listener of the stage's share of the progress that stops when this action is stopped;
     * the closest bar gets a tenth, the bars before and after 0.4 each, the reading a tenth.
     */
    private IPercentLoadingProgressListener subListener(Stage stage) {
        // The four stages run uses sum to the whole: with a total of 100, the seed search gets 10,
        // each nth-bar search 40 and the interval read 10.
        double share = stage == Stage.STAGE_LOAD_N_BEFORE || stage == Stage.STAGE_LOAD_N_AFTER ? 0.4 : 0.1;
        // Without a caller listener the stage total is zero and the sub-listener gets null as its
        // parent.
        BigDecimal total = loadingProgressListener == null ? BigDecimal.ZERO
                : new BigDecimal(share, mathContext).multiply(loadingProgressListener.getTotalPercent(), mathContext);
        // The stop check asks the caller's listener, so a single stop request halts every stage.
        return new PercentLoadingProgressListenerImpl(new LoadingProgressAdapter() {
            @Override
            public boolean stopJob() {
                return isStopped();
            }
        }, total, loadingProgressListener);
    }

    /**
     * Without a caller listener the action can never be stopped.
     */
    private boolean isStopped() {
        return loadingProgressListener != null && loadingProgressListener.stopJob();
    }

    public IPACacheManager getCacheManager() {
        return cacheManager;
    }

    public FD getFeedDescriptor() {
        return feedDescriptor;
    }

    public int getNumOfBarsBefore() {
        return numOfBarsBefore;
    }

    public long getTime() {
        return time;
    }

    public int getNumOfBarsAfter() {
        return numOfBarsAfter;
    }

    public boolean isLoadUncompletedLastBasePeriodBars() {
        return loadUncompletedLastBasePeriodBars;
    }

    public int getVersion() {
        return version;
    }

    public L getListener() {
        return listener;
    }
}
