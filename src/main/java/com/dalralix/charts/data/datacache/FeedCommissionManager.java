package com.dalralix.charts.data.datacache;

import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The commission that the feed adds to an instrument's prices, as a price difference: the ask
 * is raised by it and the bid lowered. An instrument without one has none.
 */
public class FeedCommissionManager {
    private final Map<Instrument, Double> commissions = new ConcurrentHashMap<>();

    public void setCommission(Instrument instrument, double commission) {
        commissions.put(instrument, commission);
    }

    /**
     * The candle of the side with the commission of the instrument in its prices.
     */
    public CandleData applyCommission(Instrument instrument, OfferSide side, CandleData candle) {
        // Ask prices go up by the commission and bid prices go down by it. For example, with
        // 0.0002 stored, a bid open of 1.1000 becomes 1.0998. An instrument with no entry gets 0.
        double commission = commissions.getOrDefault(instrument, 0d) * (side == OfferSide.ASK ? 1 : -1);
        // With no commission the caller gets back the same candle object, not a copy.
        if (commission == 0) {
            return candle;
        }
        // All four prices shift by the same amount, so low stays at or below high. The volume is
        // not changed.
        return new CandleData(candle.time, candle.open + commission, candle.close + commission, candle.low + commission,
                candle.high + commission, candle.vol);
    }
}
