package com.dalralix.charts.data.datacache.customperiod.tick;

import com.dalralix.api.Filter;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.charts.data.datacache.CandleData;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.LiveFeedListener;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.dds2.greed.holiday.ClientHolidayScheduleService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Builds candles of a period, one side, from a flow of ticks; a candle goes to the listeners when
 * a tick of a later candle arrives. Ticks before the start time are not used.
 */
public class FlowCustomPeriodFromTicksCreator {
    private final Instrument instrument;
    private final OfferSide offerSide;
    private final Period period;
    private final long startTime;
    private final List<LiveFeedListener> listeners = new CopyOnWriteArrayList<>();
    private CandleData currentCandle;

    /**
     * @param lastCandle the candle in progress at the start time, or null
     */
    public FlowCustomPeriodFromTicksCreator(Instrument instrument, OfferSide offerSide, Period period, Filter filter,
            boolean liveCreation, long startTime, CandleData lastCandle, ClientHolidayScheduleService holidayScheduleService) {
        this.instrument = instrument;
        this.offerSide = offerSide;
        this.period = period;
        this.startTime = startTime;
        this.currentCandle = lastCandle;
    }

    public void addListener(LiveFeedListener listener) {
        listeners.add(listener);
    }

    public void analyseTickData(TickData tick) {
        // Ticks before the start time are dropped whole, so they cannot close the candle passed
        // in.
        if (tick.time < startTime) {
            return;
        }
        // The side picks which price and volume feed the candle.
        double price = OfferSide.ASK.equals(offerSide) ? tick.ask : tick.bid;
        double volume = OfferSide.ASK.equals(offerSide) ? tick.askVol : tick.bidVol;
        // Runs first, so a tick of a new candle closes the old one before it starts its own.
        closeCandleBefore(tick.time);
        if (currentCandle == null) {
            currentCandle = new CandleData(DataCacheUtils.getCandleStartFast(period, tick.time), price, price, price, price, volume);
        } else {
            currentCandle.close = price;
            currentCandle.high = Math.max(currentCandle.high, price);
            currentCandle.low = Math.min(currentCandle.low, price);
            currentCandle.vol += volume;
        }
    }

    /**
     * Completes the candle in progress when the tick lies past it, without starting a new one.
     */
    public void analyseLastFakeTick(TickData tick) {
        // A tick inside the current candle changes nothing here.
        closeCandleBefore(tick.time);
    }

    private void closeCandleBefore(long time) {
        // Any other candle start closes the candle, also an earlier one from a tick out of order.
        if (currentCandle != null && DataCacheUtils.getCandleStartFast(period, time) != currentCandle.time) {
            CandleData candle = currentCandle;
            // Cleared before the listeners run, so one that calls back in sees no candle in
            // progress.
            currentCandle = null;
            for (LiveFeedListener listener : listeners) {
                listener.newCandle(instrument, period, offerSide, candle.time, candle.open, candle.close, candle.low,
                        candle.high, candle.vol);
            }
        }
    }
}
