/*
 * Gives the full set of parameters that select and shape a feed's data, with the instrument in its
 * financial form. The FeedInfo classes in the util package implement it by extending a feed
 * descriptor and returning their own Instrument from getFinancialInstrument.
 */
package com.dalralix.api.feed;

import com.dalralix.api.DataType;
import com.dalralix.api.Filter;
import com.dalralix.api.LineBreakLookback;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.PriceRange;
import com.dalralix.api.ReversalAmount;
import com.dalralix.api.TickBarSize;
import com.dalralix.api.instrument.IFinancialInstrument;

/**
 * A feed described by a financial instrument instead of an Instrument.
 */
public interface IFeedInfo {
    DataType getDataType();

    IFinancialInstrument getFinancialInstrument();

    Period getPeriod();

    OfferSide getOfferSide();

    PriceRange getPriceRange();

    ReversalAmount getReversalAmount();

    TickBarSize getTickBarSize();

    Filter getFilter();

    Period getTimeSession();

    CreationPoint getCreationPoint();

    LineBreakLookback getLineBreakLookback();

    DataInterpolationDescriptor getDataInterpolationDescriptor();
}
