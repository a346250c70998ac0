/*
 * Builds candles of the feed's period from ticks by passing each tick to a
 * FlowCustomPeriodFromTicksCreator. The creator's newCandle callback goes to newCandleArrived,
 * which keeps only candles starting inside [candledFrom, candledTo] and adds them to loadedData.
 * Before the first real or fake tick is analysed, checkAndProcessInProgressCandle replays earlier
 * ticks so the first candle is built from its full content. When a load ends, dataLoaded sends a
 * fake tick at the next candle start so the last complete candle gets emitted. Candles as input
 * are rejected.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.dataload;

import com.dalralix.api.Filter;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.api.util.DateUtils;
import com.dalralix.charts.data.datacache.CandleData;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.IntraPeriodCandleData;
import com.dalralix.charts.data.datacache.LiveFeedListener;
import com.dalralix.charts.data.datacache.LoadingProgressAdapter;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.charts.data.datacache.customperiod.tick.FlowCustomPeriodFromTicksCreator;
import com.dalralix.charts.data.datacache.customticks.data.ICustomTicksLoadingDescriptor;

import java.util.concurrent.TimeUnit;

import org.threeten.extra.Interval;

public class HTCandlesCreator extends AbstractHTFlowDataCreator<CandleData> {
    private final FlowCustomPeriodFromTicksCreator candlesCreator;
    private final ICustomTicksLoadingDescriptor ticksLoadingDescriptor;
    /**
     * Both bounds are moved to the start of the candle that contains them; e.g. with a one hour
     * period, candlesFrom 10:25 becomes 10:00.
     */
    private final long candledFrom;
    private final long candledTo;
    /**
     * Ensures the in-progress-candle replay runs once, whether it is triggered by the first real
     * tick or by the first fake tick.
     */
    private boolean ticksHandled = false;
    /**
     * The newest candle accepted by newCandleArrived; getLastAnalysedBar returns it and the fake
     * tick logic takes its time and close.
     */
    private CandleData lastAnalysedCandle;
    
    public HTCandlesCreator(IFeedDataProvider feedDataProvider, IFeedDescriptor feedDescriptor, ICustomTicksLoadingDescriptor ticksLoadingDescriptor, 
            long ticksFrom, long ticksTo, long candlesFrom, long candlesTo) {
        super(feedDataProvider, feedDescriptor, ticksFrom, ticksTo);
        this.ticksLoadingDescriptor = ticksLoadingDescriptor;
        this.candledFrom = DataCacheUtils.getCandleStartFast(feedDescriptor.getPeriod(), candlesFrom);
        this.candledTo = DataCacheUtils.getCandleStartFast(feedDescriptor.getPeriod(), candlesTo);
        // After alignment the range can be empty, e.g. hourly from 11:10 to 10:50 gives 11:00 >
        // 10:00, so loading is marked finished at once; the creator is still built below.
        if (candledFrom > candledTo) {
            dataLoadingFinished();
        }
		Long ifWeekendStart = null; 
		// When the holiday schedule returns an interval for from, the candle creator is started at
		// the time of the last tick before that interval, searched up to seven days back.
		Interval interval = feedDataProvider.getHolidayScheduleService().getHolidayInterval(feedDescriptor.getInstrument(), from);
        if (interval != null) {
       	 long weekendStart = interval.getStart().toEpochMilli();
        // load tick before weekend start, take time of this tick and pass this date to the calculator.
        // (the calculator breaks the candle at weekend start).
        long lookFrom = weekendStart - 1;
		TickData tick = feedDataProvider.loadClosestToTimeTickSynched(feedDescriptor.getInstrument(), lookFrom, lookFrom - TimeUnit.DAYS.toMillis(7));
		if (tick == null) {
		    // Without a tick in that week, construction fails with this exception.
		    throw new NullPointerException("Could not load tick before test interval start " + DateUtils.format(from));
		}
		ifWeekendStart = tick.getTime();
        }
        // Start time is that pre-holiday tick's time when one was found, otherwise candledFrom.
        candlesCreator = new FlowCustomPeriodFromTicksCreator(feedDescriptor.getInstrument(), 
                feedDescriptor.getOfferSide(), feedDescriptor.getPeriod(), Filter.NO_FILTER,
                false, ifWeekendStart == null ? candledFrom : ifWeekendStart, null,
                    feedDataProvider.getHolidayScheduleService());
        // Only candles matter here; ticks emitted by the creator are ignored.
        candlesCreator.addListener(new LiveFeedListener() {
            @Override
            public void newTick(Instrument instrument, TickData tick) {}
            @Override
            public void newCandle(Instrument instrument, Period period,
                    OfferSide offerSide, long time, double open, double close, double low, double high, double vol) {
                newCandleArrived(time, open, close, low, high, vol);
            }
        });
    }
    
    protected void newCandleArrived(long time, double open, double close, double low, double high, double vol) {
        if (isLoadingStopped()) {
            return;
        }
        // Candles outside the aligned range are dropped, such as those past candledTo.
        if (candledFrom > time || time > candledTo) {
            return;
        }
        IntraPeriodCandleData candle = new IntraPeriodCandleData(false, time, open, close, low, high, vol);
        loadedData.add(candle);
        lastAnalysedCandle = candle;
    }
    
    /**
     * Called once, with the time of the first tick. With a holiday interval it feeds the single
     * closest tick found within one day before the interval start. Otherwise, if the tick lies
     * after candledFrom, it synchronously replays custom ticks from candledFrom to time - 1; e.g.
     * hourly, candledFrom 10:00 and a first tick at 10:17 replays 10:00 up to 10:17 minus 1 ms. At
     * or before candledFrom nothing is replayed.
     */
    private void checkAndProcessInProgressCandle(long time) {
        Interval interval = feedDataProvider.getHolidayScheduleService().getHolidayInterval(feedDescriptor.getInstrument(), from);
		if (interval != null) {
        	long weekendStart = interval.getStart().toEpochMilli();
        	// load tick before weekend start, take time of this tick and pass this date to the calculator.
            // (the calculator breaks the candle at weekend start).
            TickData tick = feedDataProvider.loadClosestToTimeTickSynched(feedDescriptor.getInstrument(), weekendStart - 1, weekendStart - 1 - TimeUnit.DAYS.toMillis(1));
            if (tick != null) {
                // Keeping lastAnalysedTick current lets checkAndPassTheLastFakeTick price its fake
                // tick from the replayed data.
                lastAnalysedTick = tick;
                candlesCreator.analyseTickData(tick);
            }
        } else if (candledFrom < time) {
            // load the ticks of the in-progress candle preceding the first tick and pass them to the candle creator
            feedDataProvider.loadCustomTicksSynched(feedDescriptor.getInstrument(), ticksLoadingDescriptor, candledFrom, time - 1, new LiveFeedListener() {
                @Override
                public void newTick(Instrument instrument, TickData tick) {
                    lastAnalysedTick = tick;
                    candlesCreator.analyseTickData(tick);
                }
                @Override
                public void newCandle(Instrument instrument, Period period, OfferSide offerSide, long time, double open, double close, double low, double high, double vol) {
                }
            } , new LoadingProgressAdapter() {
                // The replay stops as soon as loading is stopped.
                @Override
                public boolean stopJob() {
                    return isLoadingStopped();
                }
            });
        }
    }
    
    @Override
    public void dataLoaded(long from, long to) {
        // pass the data for the period [last_process_date; date_to]. Required to prove the last bar is final!
        checkAndPassTheLastFakeTick(to);
    }
    
    @Override
    protected void analyseTick(TickData tick) {
        if (!ticksHandled) {
            // first time meet a tick
            ticksHandled = true;
            // The replay must run before this tick is analysed so the candle creator receives
            // ticks in time order.
            checkAndProcessInProgressCandle(tick.time);
        }
        candlesCreator.analyseTickData(tick);
    }
    
    protected void checkAndPassTheLastFakeTick(long dataLoadedTo) {
        // Nothing to close if neither a candle nor any analysed data time exists.
        if (lastAnalysedCandle == null && getLastAnalysedDataTime() == null) {
            // nothing arrived
            return;
        }
        // The last candle's start time is preferred; the last tick's time is used only when no
        // candle was accepted.
        long lastArrivedTime = lastAnalysedCandle != null ? lastAnalysedCandle.time : lastAnalysedTick.time;
        // Price comes from the last tick on the feed's offer side, else the last candle's close,
        // else 0, which makes the check below return.
        double price = lastAnalysedTick != null ? getPrice(lastAnalysedTick) : (lastAnalysedCandle!= null ? lastAnalysedCandle.close : 0);
        // pass fake tick to candle creator to close all the possible candles between lastAnalysedBar and dataLoadedTo period
        long lastCandleToBeFormedTime = DataCacheUtils.getCandleStartFast(feedDescriptor.getPeriod(), dataLoadedTo);
        lastCandleToBeFormedTime = DataCacheUtils.getNextCandleStartFast(feedDescriptor.getPeriod(), lastCandleToBeFormedTime);
        // Also skipped when loading is stopped or when data already reached that next candle
        // start.
        if (isLoadingStopped() || lastArrivedTime >= lastCandleToBeFormedTime || 
                lastCandleToBeFormedTime - 1 > dataLoadedTo || price <= 0) {
            return;
        }
        // The fake tick carries the price in both price fields and zero in the other two.
        TickData tick = new TickData(lastCandleToBeFormedTime, price, price, 0, 0);
        if (!ticksHandled) {
            // first time meet a tick
            ticksHandled = true;
            checkAndProcessInProgressCandle(tick.time);
        }
        candlesCreator.analyseLastFakeTick(tick);
        // set lastAnalysedTick to tick.time - 1 to avoid possible appearing of tick with same time in sequential loads
        tick.time = tick.time - 1;
        lastAnalysedTick = tick;
    }

    private double getPrice(TickData lastAnalysedTick) {
        // ASK reads the ask price; every other side reads the bid.
        if (OfferSide.ASK.equals(feedDescriptor.getOfferSide())) {
            return lastAnalysedTick.ask;
        } else {
            return lastAnalysedTick.bid;
        }
    }

    @Override
    protected CandleData getLastAnalysedBar() {
        return lastAnalysedCandle;
    }
    
    
    @Override
    protected void analyseCandle(CandleData candle) {
        // This creator only takes ticks; any candle passed in throws.
        throw new IllegalArgumentException("This creator is not supposed to work with candles!");
    }
}
