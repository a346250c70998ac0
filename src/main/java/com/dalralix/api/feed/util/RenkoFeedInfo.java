/*
 * Lets a Renko descriptor also serve as a feed info. It goes through the six-argument parent
 * constructor, so the brick type is always RenkoType.REGULAR, and the financial instrument is the
 * same Instrument that getInstrument returns.
 */
package com.dalralix.api.feed.util;

import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.PriceRange;
import com.dalralix.api.feed.CreationPoint;
import com.dalralix.api.feed.IRenkoBar;
import com.dalralix.api.feed.ITailoredFeedInfo;
import com.dalralix.api.instrument.IFinancialInstrument;

public class RenkoFeedInfo extends RenkoFeedDescriptor implements ITailoredFeedInfo<IRenkoBar> {
    public RenkoFeedInfo(Instrument instrument, PriceRange brickSize, OfferSide offerSide, Period timeSession,
            CreationPoint creationPoint, Period basePeriod) {
        super(instrument, brickSize, offerSide, timeSession, creationPoint, basePeriod);
    }

    @Override
    public IFinancialInstrument getFinancialInstrument() {
        return getInstrument();
    }
}
