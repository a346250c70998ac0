/*
 * Stand-in for the desktop's market view: the best offers and market states of the
 * instruments, read from the price feed (its last live quote, else the last tick of its history).
 */
package com.dalralix.dds2.greed.model;

import com.dalralix.api.ITick;
import com.dalralix.api.Instrument;
import com.dalralix.charts.data.datacache.FeedDataProvider;
import com.dalralix.dds3.transport.msg.types.OfferSide;
import com.dalralix.dds4.transport.msg.system.CurrencyOffer;

import java.math.BigDecimal;

public class MarketView {

    public CurrencyOffer getBestOffer(String instrument, OfferSide side) {
        ITick tick = FeedDataProvider.getDefaultInstance().getOrLoadLastTick(Instrument.fromString(instrument));
        if (tick == null) {
            return null;
        }
        return side == OfferSide.ASK ? new CurrencyOffer(BigDecimal.valueOf(tick.getAsk()), BigDecimal.valueOf(tick.getAskVolume()))
                : new CurrencyOffer(BigDecimal.valueOf(tick.getBid()), BigDecimal.valueOf(tick.getBidVolume()));
    }

    public CurrencyMarketWrapper getLastMarketState(String instrument) {
        ITick tick = FeedDataProvider.getDefaultInstance().getOrLoadLastTick(Instrument.fromString(instrument));
        return tick == null ? null : new CurrencyMarketWrapper(instrument, tick);
    }
}
