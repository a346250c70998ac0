/*
 * Lets a point-and-figure descriptor also serve as a feed info. Through the six-argument parent
 * constructor, the columns come from Period.TICK with CalculationMethod.CLOSE. The given
 * interpolation replaces the ALL_TICKS that the seven-argument constructor sets first, and the
 * financial instrument is the descriptor's Instrument.
 */
package com.dalralix.api.feed.util;

import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.PriceRange;
import com.dalralix.api.ReversalAmount;
import com.dalralix.api.feed.DataInterpolationDescriptor;
import com.dalralix.api.feed.IPointAndFigure;
import com.dalralix.api.feed.ITailoredFeedInfo;
import com.dalralix.api.instrument.IFinancialInstrument;

public class PointAndFigureFeedInfo extends PointAndFigureFeedDescriptor implements ITailoredFeedInfo<IPointAndFigure> {
    public PointAndFigureFeedInfo(Instrument instrument, PriceRange boxSize, ReversalAmount reversalAmount, OfferSide offerSide,
            Period basePeriod, DataInterpolationDescriptor interpolationDescriptor) {
        super(instrument, boxSize, reversalAmount, offerSide, basePeriod, interpolationDescriptor);
    }

    @Override
    public IFinancialInstrument getFinancialInstrument() {
        return getInstrument();
    }
}
