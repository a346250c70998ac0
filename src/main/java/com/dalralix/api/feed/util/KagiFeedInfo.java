/*
 * Lets a Kagi feed descriptor also serve as a feed info. The constructor hands every parameter
 * unchanged to KagiFeedDescriptor, and the financial instrument is the descriptor's own
 * Instrument, so both views always name the same object.
 */
package com.dalralix.api.feed.util;

import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.PriceRange;
import com.dalralix.api.feed.CreationPoint;
import com.dalralix.api.feed.IKagi;
import com.dalralix.api.feed.ITailoredFeedInfo;
import com.dalralix.api.instrument.IFinancialInstrument;

public class KagiFeedInfo extends KagiFeedDescriptor implements ITailoredFeedInfo<IKagi> {
    public KagiFeedInfo(Instrument instrument, OfferSide offerSide, PriceRange turnaroundAmount, Period timeSession,
            CreationPoint creationPoint, Period basePeriod) {
        super(instrument, offerSide, turnaroundAmount, timeSession, creationPoint, basePeriod);
    }

    @Override
    public IFinancialInstrument getFinancialInstrument() {
        return getInstrument();
    }
}
