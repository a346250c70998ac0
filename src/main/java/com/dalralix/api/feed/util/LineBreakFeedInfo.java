/*
 * Lets a line-break feed descriptor also serve as a feed info. The constructor passes all six
 * parameters to LineBreakFeedDescriptor, which sets every field, and getFinancialInstrument
 * returns the same Instrument object that getInstrument gives.
 */
package com.dalralix.api.feed.util;

import com.dalralix.api.Instrument;
import com.dalralix.api.LineBreakLookback;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.feed.CreationPoint;
import com.dalralix.api.feed.ILineBreak;
import com.dalralix.api.feed.ITailoredFeedInfo;
import com.dalralix.api.instrument.IFinancialInstrument;

public class LineBreakFeedInfo extends LineBreakFeedDescriptor implements ITailoredFeedInfo<ILineBreak> {
    public LineBreakFeedInfo(Instrument instrument, OfferSide offerSide, Period timeSession, CreationPoint creationPoint,
            LineBreakLookback lookbackLines, Period basePeriod) {
        super(instrument, offerSide, timeSession, creationPoint, lookbackLines, basePeriod);
    }

    @Override
    public IFinancialInstrument getFinancialInstrument() {
        return getInstrument();
    }
}
