/*
 * Picks the single bar a shift points at and passes it to the listener, working in up to three
 * stages. For shift 0 the subclass's in-progress bar is tried first. Otherwise, or when that bar
 * is unknown, a closest-bar load at the current time yields the last completed bar. For larger
 * shifts an nth-bar load counts back from that bar. Each stage collects its result in a list
 * through a listener from createLiveFeedListener and gets a progress share from
 * getPercentForStage. The stop flag is checked after every stage, and finish tops progress up to
 * the total and reports whether a bar was found.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.byshift;

import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.feed.IPriceAggregationBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.LoadingProgressAdapter;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.PANthBarLiveFeedListenerWrapper;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PAAbstractLoadNumOfBarsBeforeAfterTimeAction;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Passes the bar the shift places back to the listener: shift 0 is the bar forming now (or, when
 * none is known, the last completed one), shift 1 the last completed bar, shift n the bar n - 1
 * places before it.
 */
public abstract class PAAbstractLoadByShift<D extends IPriceAggregationBar, L extends IPriceAggregationLiveFeedListener<D>,
        K extends IPriceAggregationCreator<D, TickData, L, FD>, ATC extends PAAbstractLoadToCacheAction<D, L, K, FD>,
        AT extends PAAbstractLoadByTimeIntervalAction<D, L, K, ATC, FD>, ACL extends PAAbstractLoadClosestAction<D, L, K, ATC, AT, FD>,
        AN extends PAAbstractNthBarFromSeedBarAction<D, L, K, ATC, PANthBarLiveFeedListenerWrapper<D>, FD>, FD extends ITailoredFeedDescriptor<D>>
        implements Runnable {

    private static final Logger LOGGER = LoggerFactory.getLogger(PAAbstractLoadByShift.class);

    private final IPACacheManager cacheManager;
    private final FD feedDescriptor;
    private final int shift;
    /**
     * Only stored here and returned by its getter; run does not read it.
     */
    private final boolean fireUncompletedLastBasePeriodBars;
    private final int version;
    private final L listener;
    /**
     * May be null. Every use in this class checks for that, and then stage shares stay bare
     * fractions and the action never stops early.
     */
    protected final IPercentLoadingProgressListener loadingProgressListener;
    /**
     * Ten significant digits, half-up rounding; used for all the percent arithmetic of the stages
     * and of finish.
     */
    protected final MathContext mathContext = new MathContext(10, RoundingMode.HALF_UP);

    /**
     * @param shift 0 for the bar forming now, 1 for the last completed one, and so on
     */
    public PAAbstractLoadByShift(IPACacheManager cacheManager, FD feedDescriptor, int shift, boolean fireUncompletedLastBasePeriodBars,
            int version, L listener, IPercentLoadingProgressListener loadingProgressListener) {
        this.cacheManager = cacheManager;
        this.feedDescriptor = feedDescriptor;
        this.shift = shift;
        this.fireUncompletedLastBasePeriodBars = fireUncompletedLastBasePeriodBars;
        this.version = version;
        this.listener = listener;
        this.loadingProgressListener = loadingProgressListener;
    }

    /**
     * The bar forming now, or null when it is not known.
     */
    protected abstract D getInProgressBar(BigDecimal percentForStage);

    /**
     * run calls it with the time taken at its start and a listener collecting into a fresh list.
     * The first bar that list receives is taken as the last completed bar.
     */
    protected abstract ACL createLoadClosestAction(long currentTime, L lastCompletedBarListener, BigDecimal percentForStage)
            throws DataCacheException;

    /**
     * run reads only get(0) of the list after each load, so the listener must add the bars it
     * receives to the list it is given.
     */
    protected abstract L createLiveFeedListener(List<D> result);

    /**
     * run passes shift as numOfBarsBefore, 0 as numOfBarsAfter, true for lookLeft and the last
     * completed bar as timedBar. It then takes the first bar the listener collected.
     */
    protected abstract AN createLoadNthAction(int numOfBarsBefore, D timedBar, int numOfBarsAfter, boolean lookLeft, L listener,
            BigDecimal percentForStage);

    /**
     * A progress listener that stops when this action is stopped.
     */
    protected ILoadingProgressListener createProgressWrapper() {
        // Delegates stopJob to isStopped, so the wrapper never asks to stop when there is no
        // progress listener.
        return new LoadingProgressAdapter() {
            @Override
            public boolean stopJob() {
                return isStopped();
            }
        };
    }

    /**
     * The share of the progress of the stage: the bar forming now a tenth, the last completed bar
     * and the bars before it the rest, mostly the latter for the infinite base period.
     */
    protected BigDecimal getPercentForStage(PAAbstractLoadNumOfBarsBeforeAfterTimeAction.Stage stage, boolean isInfinity) {
        BigDecimal percent;
        switch (stage) {
            case STAGE_LOAD_IN_PROGRESS:
                // new BigDecimal(double, MathContext) rounds the double's binary value to ten
                // digits, so 0.1 becomes exactly 0.1000000000.
                percent = new BigDecimal(0.1, mathContext);
                break;
            case STAGE_LOAD_CLOSEST:
                // For each kind of period the three shares add up to one: 0.1 + 0.45 + 0.45
                // normally, 0.1 + 0.8 + 0.1 for the infinite base period.
                percent = isInfinity ? new BigDecimal(0.8, mathContext) : new BigDecimal(0.45, mathContext);
                break;
            case STAGE_LOAD_N_BEFORE:
                percent = isInfinity ? new BigDecimal(0.1, mathContext) : new BigDecimal(0.45, mathContext);
                break;
            default:
                // Any other stage gets no share of the progress.
                percent = new BigDecimal(0, mathContext);
                break;
        }
        // Scales the fraction by the listener's total. For example, with a total of 40 the
        // closest-bar stage of a finite period gets 0.45 × 40 = 18.
        return loadingProgressListener == null ? percent : percent.multiply(loadingProgressListener.getTotalPercent(), mathContext);
    }

    @Override
    public void run() {
        // Read once, before any stage: it is the time the closest-bar search starts from and the
        // time both ends of the final report carry.
        long currentTime = cacheManager.getFeedDataProvider().getCurrentTime();
        try {
            boolean infinity = Period.isInfinity(feedDescriptor.getPeriod());
            // The bar still forming is only ever looked at for shift 0.
            if (shift == 0) {
                D inProgress = getInProgressBar(getPercentForStage(PAAbstractLoadNumOfBarsBeforeAfterTimeAction.Stage.STAGE_LOAD_IN_PROGRESS, infinity));
                // A stopped job returns at once without calling loadingFinished, here and after
                // each later stage.
                if (isStopped()) {
                    return;
                }
                // A null bar means none is known, so the code falls through to the last completed
                // bar, as shift 0 is documented to do.
                if (inProgress != null) {
                    listener.newPriceData(inProgress);
                    finish(currentTime, true);
                    return;
                }
            }
            List<D> lastCompleted = new ArrayList<>();
            // The closest action runs on this thread, so lastCompleted is filled by the time run
            // returns.
            createLoadClosestAction(currentTime, createLiveFeedListener(lastCompleted),
                    getPercentForStage(PAAbstractLoadNumOfBarsBeforeAfterTimeAction.Stage.STAGE_LOAD_CLOSEST, infinity)).run();
            if (isStopped()) {
                return;
            }
            // No completed bar at all ends the action as not found, whatever the shift.
            if (lastCompleted.isEmpty()) {
                finish(currentTime, false);
                return;
            }
            // Covers shift 1, shift 0 without an in-progress bar, and any negative shift, which
            // all end at the last completed bar.
            if (shift <= 1) {
                listener.newPriceData(lastCompleted.get(0));
                finish(currentTime, true);
                return;
            }
            List<D> nth = new ArrayList<>();
            // Counts shift bars back from the last completed bar with none after it. The nth
            // action decides which bar ends up first in nth.
            createLoadNthAction(shift, lastCompleted.get(0), 0, true, createLiveFeedListener(nth),
                    getPercentForStage(PAAbstractLoadNumOfBarsBeforeAfterTimeAction.Stage.STAGE_LOAD_N_BEFORE, infinity)).run();
            if (isStopped()) {
                return;
            }
            // when the data ends first, the earliest bar reached is passed on
            if (!nth.isEmpty()) {
                listener.newPriceData(nth.get(0));
            }
            // Reports found only when the nth load produced a bar.
            finish(currentTime, !nth.isEmpty());
        } catch (DataCacheException e) {
            // On a cache error the failure is reported with the current time as both ends, and
            // progress is not topped up.
            if (loadingProgressListener != null) {
                loadingProgressListener.loadingFinished(false, currentTime, currentTime, 0, e);
            }
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Raises the loaded percent to the total even when the stages reported less. For example, with
     * total 100 and 73 loaded it passes 27, and with 100 loaded it passes nothing. It then reports
     * found or not with the same time for both ends.
     */
    private void finish(long time, boolean found) {
        if (loadingProgressListener != null) {
            BigDecimal rest = loadingProgressListener.getTotalPercent().subtract(loadingProgressListener.getPercentLoaded(), mathContext);
            if (rest.compareTo(BigDecimal.ZERO) > 0) {
                loadingProgressListener.updatePercentLoaded(rest);
            }
            loadingProgressListener.loadingFinished(found, time, time, 0, null);
        }
    }

    private boolean isStopped() {
        // False when there is no progress listener, so such an action always runs all its stages.
        return loadingProgressListener != null && loadingProgressListener.stopJob();
    }

    public IPACacheManager getCacheManager() {
        return cacheManager;
    }

    public FD getFeedDescriptor() {
        return feedDescriptor;
    }

    public int getShift() {
        return shift;
    }

    public boolean isFireUncompletedLastBasePeriodBars() {
        return fireUncompletedLastBasePeriodBars;
    }

    public int getVersion() {
        return version;
    }

    public Instrument getInstrument() {
        return feedDescriptor.getInstrument();
    }

    public OfferSide getSide() {
        return feedDescriptor.getOfferSide();
    }
}
