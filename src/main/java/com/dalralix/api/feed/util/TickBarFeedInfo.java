/*
 * Lets a tick-bar descriptor also serve as a feed info. A null base period becomes the default in
 * the parent, and the financial instrument is the descriptor's own Instrument.
 */
package com.dalralix.api.feed.util;

import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.TickBarSize;
import com.dalralix.api.feed.ITickBar;
import com.dalralix.api.feed.ITailoredFeedInfo;
import com.dalralix.api.instrument.IFinancialInstrument;

public class TickBarFeedInfo extends TickBarFeedDescriptor implements ITailoredFeedInfo<ITickBar> {
    public TickBarFeedInfo(Instrument instrument, TickBarSize tickBarSize, OfferSide offerSide, Period basePeriod) {
        super(instrument, tickBarSize, offerSide, basePeriod);
    }

    @Override
    public IFinancialInstrument getFinancialInstrument() {
        return getInstrument();
    }
}
