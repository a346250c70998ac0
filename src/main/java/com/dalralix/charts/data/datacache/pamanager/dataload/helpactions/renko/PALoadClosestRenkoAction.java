/*
 * Supplies the renko-specific parts of a closest-bar lookup to the generic
 * PAAbstractLoadClosestAction. These are the listeners that collect bars, the actions that load
 * the cache and read a time interval, and the base data period. Each listener writes into a
 * caller-supplied list as bars arrive. After each chunk file load, the renko file starting at the
 * load's end time is also completed.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.renko;

import com.dalralix.api.Period;
import com.dalralix.api.feed.IRenkoBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.nisonrenko.IRenkoCreator;
import com.dalralix.charts.data.datacache.nisonrenko.IRenkoLiveFeedListener;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PercentLoadingProgressListenerImpl;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.PAAbstractLoadClosestAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.timeinterval.PALoadByTimeIntervalRenkoAction;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class PALoadClosestRenkoAction 
extends PAAbstractLoadClosestAction <
IRenkoBar, 
IRenkoLiveFeedListener, 
IRenkoCreator, 
PALoadToCacheRenkoAction, 
PALoadByTimeIntervalRenkoAction,
ITailoredFeedDescriptor<IRenkoBar>
> 
{

    public PALoadClosestRenkoAction(IPACacheManager cacheManager,
            ITailoredFeedDescriptor<IRenkoBar> feedDescriptor, long time, boolean loadUncompletedLastBasePeriodBars,
            boolean theSameTradingSessionOnly, int version, IRenkoLiveFeedListener listener,
            IPercentLoadingProgressListener loadingProgressListener) throws DataCacheException {
        // Defaults lookRightIfNecessary to true.
        this(cacheManager, feedDescriptor, time, loadUncompletedLastBasePeriodBars, theSameTradingSessionOnly, version, listener,
                loadingProgressListener, true);
    }

    public PALoadClosestRenkoAction(IPACacheManager cacheManager,
            ITailoredFeedDescriptor<IRenkoBar> feedDescriptor, long time, boolean loadUncompletedLastBasePeriodBars,
            boolean theSameTradingSessionOnly, int version, IRenkoLiveFeedListener listener,
            IPercentLoadingProgressListener loadingProgressListener, boolean lookRightIfNecessary) throws DataCacheException {
        super(cacheManager, feedDescriptor, time, loadUncompletedLastBasePeriodBars, theSameTradingSessionOnly, version, listener,
                loadingProgressListener, lookRightIfNecessary);
    }

    @Override
    protected IRenkoLiveFeedListener getOneBarListener(final List<IRenkoBar> result) {
        // Keeps only the latest bar: the first arrival is added and each later one overwrites
        // index 0, so a list that starts empty never holds more than one element.
        IRenkoLiveFeedListener oneBarListener = new IRenkoLiveFeedListener() {
            @Override
            public void newPriceData(IRenkoBar data) {
                if (result.isEmpty()) {
                    result.add(data);
                } else {
                    result.set(0, data);
                }
            }
        };
        return oneBarListener;
    }

    @Override
    protected PALoadByTimeIntervalRenkoAction getIntervalAction(long from, long to,
            IRenkoLiveFeedListener listener, IPercentLoadingProgressListener loadingProgressListener) throws DataCacheException {
        // Uses this action's cache manager, descriptor, version and uncompleted-bar flag, so the
        // interval read shares the lookup's settings.
        PALoadByTimeIntervalRenkoAction loadTimeIntervalAction =
                new PALoadByTimeIntervalRenkoAction(getCacheManager(), getFeedDescriptor(), from, to, 
                        isLoadUncompletedLastBasePeriodBars(), getVersion(), listener, loadingProgressListener);
        return loadTimeIntervalAction;
    }

    @Override
    protected PALoadToCacheRenkoAction createLoadToCacheAction(long fromCacheTime, long toCacheTime, ILoadingProgressListener progressListener) throws DataCacheException {
        // The caller's progress listener is wrapped with a zero BigDecimal of precision 10 and
        // half-up rounding, the same wrapping PACompleteRenkoFileAction uses.
        PALoadToCacheRenkoAction action =
                new PALoadToCacheRenkoAction(getCacheManager().getFeedDataProvider(), getCacheManager(), getFeedDescriptor(),
                        new PercentLoadingProgressListenerImpl(progressListener, new BigDecimal(0, new MathContext(10, RoundingMode.HALF_UP))),
                        fromCacheTime, toCacheTime);
        return action;
    }

    @Override
    protected IRenkoLiveFeedListener createClosestToLeftListener(final List<IRenkoBar> result, final long time) {
        IRenkoLiveFeedListener listener = new IRenkoLiveFeedListener() {
            @Override
            public void newPriceData(IRenkoBar renko) {
                // Compares the bar's end time, so a bar that starts before time but ends after it
                // is left out; for time 100, a bar from 90 to 110 is skipped while one ending at
                // 100 is kept.
                if (renko.getEndTime() <= time) {
                    result.add(renko);
                }
            }
        };
        return listener;
    }

    @Override
    protected IRenkoLiveFeedListener createClosestToRightListener(final List<IRenkoBar> result, final long time) {
        // Compares the bar's start time instead, so a bar beginning exactly at time counts; for
        // time 100, a bar from 100 to 120 is added and one from 90 to 110 is not.
        IRenkoLiveFeedListener listener = new IRenkoLiveFeedListener() {
            @Override
            public void newPriceData(IRenkoBar renko) {
                //we have to get corner border
                if (renko.getTime() >= time) {
                    result.add(renko);
                }
            }
        };
        return listener;
    }

    @Override
    protected Period getBasicDataPeriod() {
        // The renko descriptor's time session serves as the base data period.
        return getFeedDescriptor().getTimeSession();
    }

    @Override
    protected void loadChunkFile(long loadFrom, long loadTo) throws DataCacheException, TimeoutException, IOException {
        // Completion runs only if the parent load returns without throwing, and it uses loadTo as
        // the file start time together with this action's version.
        super.loadChunkFile(loadFrom, loadTo);
        getCacheManager().completeRenkoFile(loadTo, getFeedDescriptor(), getVersion());
    }

}
