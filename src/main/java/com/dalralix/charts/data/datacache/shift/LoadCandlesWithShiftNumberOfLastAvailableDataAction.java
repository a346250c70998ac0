/*
 * Loads the last N candles of a period whose time zone is shifted, ending at a given time, by
 * reading cached candles of two finer periods and rebuilding the shifted candles from them. The
 * constructor checks its arguments and wires a temporary listener to a MultiperiodCandleCreator.
 * run() then estimates a start time, gets small- and large-period intervals from
 * LoadCandlesWithShiftUtils, trims and splits them at the chunk start and at the first whole
 * desired candle, and reads each period's span from the LocalCacheManager. The candles read are
 * ordered, fed through the temporary listener into resultCandles and passed to the caller's
 * listener newest first. Most exits report dataLoaded and loadingFinished(true), and an exception
 * reports loadingFinished(false).
 */
package com.dalralix.charts.data.datacache.shift;

import com.dalralix.api.Filter;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.charts.data.datacache.CandleData;
import com.dalralix.charts.data.datacache.CurvesDataLoader;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.FeedDataProvider;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.LiveFeedListener;
import com.dalralix.charts.data.datacache.LoadProgressingAction;
import com.dalralix.charts.data.datacache.LocalCacheManager;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.charts.data.datacache.priceaggregation.TimeDataUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoadCandlesWithShiftNumberOfLastAvailableDataAction extends LoadProgressingAction implements Runnable {
    private static final Logger LOGGER = LoggerFactory.getLogger(LoadCandlesWithShiftNumberOfLastAvailableDataAction.class);
    
    private final Instrument instrument;
    private final Period desiredPeriod;
    private final OfferSide side;
    private final int numberOfCandles;
    /**
     * Right boundary of the request; every early exit reports it as both end time and current
     * time.
     */
    private long initTo;
    private final LiveFeedListener listener;
    private final StackTraceElement[] stackTrace;
    private final FeedDataProvider feedDataProvider;
    private final Filter filter;
    /**
     * Passed unchanged to both readLastAvailableData calls.
     */
    private final CurvesDataLoader.IntraperiodExistsPolicy intraperiodExistsPolicy;
    /**
     * Read by FilteringLoadingProgressListener.stopJob together with gapDetected to let the cache
     * reader stop early.
     */
    private int loadedNumberOfCandles;
    private boolean gapDetected;

    /**
     * Filled in ascending time order by the creator's inner listener, then replayed to the
     * caller's listener from the end.
     */
    private List<CandleData> resultCandles;
    /**
     * Accepts small- and large-period candles and forwards them to a MultiperiodCandleCreator that
     * emits candles of the desired period.
     */
    private LiveFeedListener temporaryListener;
    
    public LoadCandlesWithShiftNumberOfLastAvailableDataAction(FeedDataProvider feedDataProvider,
            Instrument instrument, Period period, OfferSide side, int numberOfCandles, long to,
            Filter filter, CurvesDataLoader.IntraperiodExistsPolicy intraperiodExistsPolicy, LiveFeedListener candleListener,
            ILoadingProgressListener loadingProgress, StackTraceElement[] stackTrace) throws DataCacheException {
        super(loadingProgress);
        // Besides null and non-positive checks, tick-based periods are rejected, as are periods
        // whose time zone has both reversed offsets equal to zero, so only shifted periods get
        // here.
        if (instrument == null
                || period == null
                || numberOfCandles <= 0
                || loadingProgress == null
                || period.isTickBasedPeriod()
                || (period.getJFTimeZone().getReversedStandardOffset() == 0 && period.getJFTimeZone().getReversedDaylightOffset() == 0)) {
            // The time zone part is guarded so that a null period prints as null instead of
            // throwing.
            throw new DataCacheException("Wrong parameters: instrument=" + instrument + " / period=" + period + " / " + numberOfCandles + " before " + to
                + " period JFTimeZone " + (period == null ? period : period.getJFTimeZone()) + " / " + loadingProgress);
        }
        this.instrument = instrument;
        this.feedDataProvider = feedDataProvider;
        this.desiredPeriod = period;
        this.side = side;
        this.numberOfCandles = numberOfCandles;
        this.initTo = to;
        this.filter = filter;
        this.intraperiodExistsPolicy = intraperiodExistsPolicy;
        this.stackTrace = stackTrace;
        this.listener = candleListener;
        this.resultCandles = new ArrayList<CandleData>();
        
        // Must come after the field assignments: the creator is built inside the anonymous
        // listener and reads instrument, desiredPeriod and side at that moment.
        initTemporaryListener();
    }
    
    private void initTemporaryListener(){
        temporaryListener = new LiveFeedListener() {
            // The inner listener gets only finished candles of the desired period and appends them
            // to resultCandles; ticks are ignored.
            MultiperiodCandleCreator creator = new MultiperiodCandleCreator(new LiveFeedListener() {
                @Override
                public void newTick(Instrument instrument, TickData tick) {
                }
                
                @Override
                public void newCandle(Instrument instrument, Period period, OfferSide side, long time, double open, double close, double low, double high,
                        double vol) {
                    resultCandles.add(new CandleData(time, open, close, low, high, vol));
                }
            }, LoadCandlesWithShiftNumberOfLastAvailableDataAction.this.instrument, LoadCandlesWithShiftNumberOfLastAvailableDataAction.this.desiredPeriod, LoadCandlesWithShiftNumberOfLastAvailableDataAction.this.side); 
            
            @Override
            public void newTick(Instrument instrument, TickData tick) {
            }
            
            @Override
            public void newCandle(Instrument instrument, Period period, OfferSide side, long time, double open, double close, double low, double high,
                    double vol) {
                // Each incoming small or large candle is passed to the creator with its own
                // period, so the creator can tell which granularity it is merging.
                creator.analyse(new CandleData(time, open, close, low, high, vol), period);
            }
        };
    }

    @Override
    public void run() {
        try {
            //get the first time for N candles backward starting from right boundary date using period
            long fakeFrom = DataCacheUtils.getTimeForNCandlesBackFast(desiredPeriod.isTickBasedPeriod() ? Period.ONE_SEC : desiredPeriod, initTo, numberOfCandles);
            
            //get the intraperiod for desired period
            Period smallPeriod = TimeDataUtils.getSmallPeriod(desiredPeriod);
            //get quoted period as large period candle aggregator for small
            Period largePeriod = Period.getBasicPeriodForCustom(desiredPeriod);
            
            // Used below to drop intervals that begin at or after the desired-period candle
            // containing the current time.
            long currentTime = feedDataProvider.getCurrentTime(instrument);
            
            //check if there are any data for this period in this instrument. if they are not - notify and finish job
            long timeOfFirstCandleSmall = feedDataProvider.getTimeOfFirstCandle(instrument, smallPeriod);
            long timeOfFirstCandleLarge = feedDataProvider.getTimeOfFirstCandle(instrument, largePeriod);
            // Long.MAX_VALUE or a negative value means no data exists for that period, so the job
            // ends successfully with nothing delivered.
            if (     (timeOfFirstCandleSmall == Long.MAX_VALUE)
                  || (timeOfFirstCandleLarge == Long.MAX_VALUE)
                  || (timeOfFirstCandleSmall < 0)
                  || (timeOfFirstCandleLarge < 0)) {
                //notify and finish job
                loadingProgress.dataLoaded(fakeFrom, initTo, initTo, "Data loaded!");
                loadingProgress.loadingFinished(true, fakeFrom, initTo, initTo, null);
                return;
            }
            
            // Clamps the estimated start to the earlier of the two first-candle times when it
            // falls before either of them.
            if ((fakeFrom < timeOfFirstCandleSmall) || (fakeFrom < timeOfFirstCandleLarge)){
                //if fake from is less than the first small or large candle time - change it to this time
                fakeFrom = Math.min(timeOfFirstCandleSmall, timeOfFirstCandleLarge);
            }
            
            //get the all intervals to load intraperiod and large periods
            List<ShiftIntervalBean> beans = LoadCandlesWithShiftUtils.getCandleIntervals(desiredPeriod, fakeFrom, initTo, timeOfFirstCandleSmall, timeOfFirstCandleLarge);
            
            //remove intervals starting at or after the start of the candle that contains the current time.
            //if none is left, notify and finish job
            long nextCandleStartAfterCurrentTime = DataCacheUtils.getCandleStartFast(desiredPeriod, currentTime);
            List<ShiftIntervalBean> toRemoveBeans = new ArrayList<>();
            for (ShiftIntervalBean bean : beans){
                // Compares interval starts, so an interval that begins before the current candle
                // but reaches past it is kept.
                if (bean.getFrom() >= nextCandleStartAfterCurrentTime)
                    toRemoveBeans.add(bean);
            }
            beans.removeAll(toRemoveBeans);
            if (beans.isEmpty()){
                loadingProgress.dataLoaded(fakeFrom, initTo, initTo, "Data loaded!");
                loadingProgress.loadingFinished(true, fakeFrom, initTo, initTo, null);
                return;
            }
            
            long smallIntraperiodChunkStart = DataCacheUtils.getChunkStart(smallPeriod, initTo);
            long largeIntraperiodChunkStart = DataCacheUtils.getChunkStart(largePeriod, initTo);
            
            //chunk start depends on the latest chunk start of small or large intraperiod
            long chunkStart = Math.max(smallIntraperiodChunkStart, largeIntraperiodChunkStart);
            
            //remove the leading intervals which end before the chunk start
            toRemoveBeans.clear();
            // Stops at the first interval that reaches the chunk start, so this relies on the list
            // being sorted by time and drops only leading intervals.
            for (ShiftIntervalBean bean : beans){
                if (bean.getTo() < chunkStart)
                    toRemoveBeans.add(bean);
                else
                    break;
            }
            beans.removeAll(toRemoveBeans);
            //check if any candles are availables after corrections
            if (beans.isEmpty()){
                loadingProgress.dataLoaded(fakeFrom, initTo, initTo, "Data loaded!");
                loadingProgress.loadingFinished(true, fakeFrom, initTo, initTo, null);
                return;
            }
            
            //check if the first interval intersects with the chunk start
            //if yes, then correct the start time of the first interval
            if (beans.get(0).getFrom() < chunkStart){
                //next actions depend on type of split interval
                ShiftIntervalBean splitableBean = beans.get(0);
                beans.remove(splitableBean);
                
                long smallFrom = chunkStart;
                if (splitableBean.getPeriod().equals(largePeriod)){
                    //if large period interval to split. change it to bundle of small intervals
                    //1) try to create a new large interval with start - chunk start - and round to large interval
                    //2 - create intervals small
                    int numOfLargeCandles = (int) ((splitableBean.getTo() + largePeriod.getInterval() - chunkStart) / largePeriod.getInterval());
                    // Last small-period candle start inside the large candle that begins at the
                    // bean's end, so small intervals never spill into the next large candle.
                    long smallTo = DataCacheUtils.getNextCandleStartFast(largePeriod, splitableBean.getTo()) - smallPeriod.getInterval();
                    if (numOfLargeCandles > 0){
                        long largeFrom = chunkStart;
                        long largeTo = largeFrom + (numOfLargeCandles - 1)*largePeriod.getInterval();
                        beans.add(new ShiftIntervalBean(largePeriod, largeFrom, largeTo));
                        
                        // Small candles resume just after the last large candle; when chunkStart
                        // is aligned this lands past smallTo and no small interval is added.
                        smallFrom = largeTo + largePeriod.getInterval(); 
                        if (smallFrom <= smallTo)
                            beans.add(new ShiftIntervalBean(smallPeriod, smallFrom, smallTo));
                    }else{
                        beans.add(new ShiftIntervalBean(smallPeriod, smallFrom, smallTo));
                    }
                }else{
                    // A small-period interval only needs its start moved to chunkStart.
                    beans.add(new ShiftIntervalBean(smallPeriod, chunkStart, splitableBean.getTo()));
                }
                //sort beans after split
                Collections.sort(beans, LoadCandlesWithShiftUtils.beanComparator);
            }
            
            //correct left border
            long desiredStartTime = DataCacheUtils.getCandleStartFast(desiredPeriod, beans.get(0).getFrom());
            if (desiredStartTime < beans.get(0).getFrom()) {
                desiredStartTime = DataCacheUtils.getNextCandleStartFast(desiredPeriod, desiredStartTime);
                
                // No complete desired candle starts at or before initTo, so there is nothing to
                // build.
                if (desiredStartTime > initTo){
                    //if desired start time is after the requested end stop the job
                    loadingProgress.dataLoaded(fakeFrom, initTo, initTo, "Data loaded!");
                    loadingProgress.loadingFinished(true, fakeFrom, initTo, initTo, null);
                    return;
                }else{
                    //correct the interval list
                    //remove all intervals which end before the desired start time
                    toRemoveBeans.clear();
                    // Unlike the chunk-start trimming, this loop does not stop early and removes
                    // every interval ending before desiredStartTime.
                    for (ShiftIntervalBean bean : beans){
                        if (bean.getTo() < desiredStartTime)
                            toRemoveBeans.add(bean);
                    }
                    beans.removeAll(toRemoveBeans);
                }
            }
            //check if any candles are availables after corrections
            if (beans.isEmpty()){
                loadingProgress.dataLoaded(fakeFrom, initTo, initTo, "Data loaded!");
                loadingProgress.loadingFinished(true, fakeFrom, initTo, initTo, null);
                return;
            }

            //check if the first interval intersects with the desired start time
            //if yes, then correct the start time of the first interval
            if (beans.get(0).getFrom() < desiredStartTime){
                ShiftIntervalBean splitableBean = beans.get(0);
                beans.remove(splitableBean);
                
                long smallFrom = desiredStartTime;
                if (splitableBean.getPeriod().equals(largePeriod)){
                    //if large period interval to split. change it to bundle of small intervals
                    //1) try to create a new large interval with start rounded to large interval
                    //2 - create intervals small
                    long largeFrom = desiredStartTime; 
                    int numOfLargeCandles = (int) ((splitableBean.getTo() + largePeriod.getInterval() - desiredStartTime) / largePeriod.getInterval());
                    long smallTo = DataCacheUtils.getNextCandleStartFast(largePeriod, splitableBean.getTo()) - smallPeriod.getInterval();
                    if (numOfLargeCandles > 0){
                        long largeTo = largeFrom + (numOfLargeCandles - 1)*largePeriod.getInterval();
                        beans.add(new ShiftIntervalBean(largePeriod, largeFrom, largeTo));
                        
                        smallFrom = largeTo + largePeriod.getInterval(); 
                        if (smallFrom <= smallTo)
                            beans.add(new ShiftIntervalBean(smallPeriod, smallFrom, smallTo));
                    }else{
                        beans.add(new ShiftIntervalBean(smallPeriod, smallFrom, smallTo));
                    }
                }else{
                    beans.add(new ShiftIntervalBean(smallPeriod, desiredStartTime, splitableBean.getTo()));
                }
                //sort beans after split
                Collections.sort(beans, LoadCandlesWithShiftUtils.beanComparator);
            }
            
            //merge double periods to one interval
            LoadCandlesWithShiftUtils.mergeBeans(beans);
            
            // Sentinels: a from still at Long.MAX_VALUE means that period has no interval and its
            // read is skipped below.
            long smallCorrectedFrom = Long.MAX_VALUE;
            long largeCorrectedFrom = Long.MAX_VALUE;
            long smallCorrectedTo = Long.MIN_VALUE;
            long largeCorrectedTo = Long.MIN_VALUE;
            
            for (ShiftIntervalBean bean : beans){
                if (bean.getPeriod().equals(smallPeriod)){
                    smallCorrectedFrom = bean.getFrom();
                    break;
                }
            }
            
            for (ShiftIntervalBean bean : beans){
                if (bean.getPeriod().equals(largePeriod)){
                    largeCorrectedFrom = bean.getFrom();
                    break;
                }
            }
            
            // Scanning from the end finds the last interval of each period, giving the right edge
            // of its read range.
            for (int x = beans.size() - 1 ; x>=0; x--){
                ShiftIntervalBean b = beans.get(x);
                if (b.getPeriod().equals(smallPeriod)){
                    smallCorrectedTo = b.getTo();
                    break;
                }
            }
            
            for (int x = beans.size() - 1 ; x>=0; x--){
                ShiftIntervalBean b = beans.get(x);
                if (b.getPeriod().equals(largePeriod)){
                    largeCorrectedTo = b.getTo();
                    break;
                }
            }
            
            final List<CandleData> smallCandles = new ArrayList<>();
            final List<CandleData> largeCandles = new ArrayList<>();
            
            // Collects candles from both cache reads into separate lists by period; candles of any
            // other period are dropped.
            LiveFeedListener uberlistener = new LiveFeedListener() {
                @Override
                public void newTick(Instrument instrument, TickData tick) {}
                @Override
                public void newCandle(Instrument instrument, Period period, OfferSide side, long time, double open, double close, double low, double high,
                        double vol) {
                    if (smallPeriod.equals(period))
                        smallCandles.add(new CandleData(time, open, close, low, high, vol));
                    else if (largePeriod.equals(period))
                         largeCandles.add(new CandleData(time, open, close, low, high, vol));
                }
            };
            
            LocalCacheManager localCacheManager = feedDataProvider.getLocalCacheManager();
            
            // Cleared before each read so only candles from this read end up in the list.
            smallCandles.clear();
            if (smallCorrectedFrom != Long.MAX_VALUE){
                // Reads the whole small-period span in one call; the filtering listener forwards
                // progress to this action's listener and supplies the stop condition.
                localCacheManager.readLastAvailableData(instrument, smallPeriod, side, smallCorrectedFrom, smallCorrectedTo, intraperiodExistsPolicy, uberlistener, new FilteringLoadingProgressListener(), feedDataProvider.getFeedCommissionManager());
            }
            largeCandles.clear();
            
            if (largeCorrectedFrom != Long.MAX_VALUE)
                localCacheManager.readLastAvailableData(instrument, largePeriod, side, largeCorrectedFrom, largeCorrectedTo, intraperiodExistsPolicy, uberlistener, new FilteringLoadingProgressListener(), feedDataProvider.getFeedCommissionManager());
            // Neither read produced candles, so the job ends here without further progress
            // callbacks.
            if (smallCandles.isEmpty() && largeCandles.isEmpty())
                return;
            
            //create candle cycle
            List<ShiftIntervalBean> forCreator = LoadCandlesWithShiftUtils.getCandleBeanUnionList(desiredPeriod, smallPeriod, largePeriod, smallCandles, largeCandles);
            if (forCreator != null && !forCreator.isEmpty()){
                toRemoveBeans.clear();
                for (ShiftIntervalBean bean : forCreator){
                    // Beans without candles are dropped so the creator receives only real data.
                    if (bean.getCandles() == null || bean.getCandles().isEmpty())
                        toRemoveBeans.add(bean);
                }
                forCreator.removeAll(toRemoveBeans);
                if (forCreator.isEmpty())
                    return;
                for (ShiftIntervalBean bean : forCreator){
                    // Feeding candles in bean order keeps the creator's input chronological across
                    // both periods.
                    for (CandleData d : bean.getCandles()){
                        temporaryListener.newCandle(instrument, bean.getPeriod(), side, d.getTime(), d.getOpen(), d.getClose(), d.getLow(), d.getHigh(), d.getVolume());
                    }
                }
                
                //pass the result candles to the listener in reverse order
                for (int x = resultCandles.size() - 1; x >=0; x--){
                    CandleData c = resultCandles.get(x);
                    listener.newCandle(instrument, desiredPeriod, side, c.getTime(), c.getOpen(), c.getClose(), c.getLow(), c.getHigh(), c.getVolume());
                }
                
                //finish job
                loadingProgress.dataLoaded(fakeFrom, initTo, initTo, "Data loaded!");
                loadingProgress.loadingFinished(true, fakeFrom, initTo, initTo, null);
                return;
            }else{
                return;
            }
        } catch (Exception e) {
            // Any failure, including a DataCacheException from the cache reads, ends the job
            // unsuccessfully with initTo for every time argument.
            e.printStackTrace();
            loadingProgress.loadingFinished(false, initTo, initTo, initTo, e);
        }
    }
    
    
    /**
     * Forwards the cache reader's progress calls to this action's loadingProgress, so those
     * callbacks reach the caller during the reads.
     */
    private class FilteringLoadingProgressListener implements ILoadingProgressListener {

        @Override
        public void dataLoaded(long startTime, long endTime, long currentTime, String information) {
            LoadCandlesWithShiftNumberOfLastAvailableDataAction.this.loadingProgress.dataLoaded(startTime, endTime, currentTime, information);
        }
        
        @Override
        public void loadingFinished(boolean allDataLoaded, long startTime, long endTime, long currentTime, Throwable t) {
            LoadCandlesWithShiftNumberOfLastAvailableDataAction.this.loadingProgress.loadingFinished(allDataLoaded, startTime, endTime, currentTime, t);
        }

        @Override
        public boolean stopJob() {
            // Returns true once loadedNumberOfCandles reaches the requested count or gapDetected
            // is set.
            return  (loadedNumberOfCandles >= numberOfCandles) || gapDetected;
        }

    }
}
