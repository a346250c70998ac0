/*
 * Extends the feed descriptor with accessors that present its instrument as a financial
 * instrument. The value is stored in the inherited instrument field, so equality, hashing and
 * printing stay those of the parent.
 */
package com.dalralix.api.feed;

import com.dalralix.api.DataType;
import com.dalralix.api.Filter;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.PriceRange;
import com.dalralix.api.ReversalAmount;
import com.dalralix.api.TickBarSize;
import com.dalralix.api.instrument.IFinancialInstrument;

/**
 * A feed descriptor that names its instrument as a financial instrument.
 */
public class FeedInfo extends FeedDescriptor implements IFeedInfo {
    public FeedInfo() {
    }

    public FeedInfo(DataType dataType, IFinancialInstrument financialInstrument, Period period, OfferSide offerSide,
            PriceRange priceRange, ReversalAmount reversalAmount, TickBarSize tickBarSize, Filter filter) {
        // The financial instrument must be an Instrument or this cast throws ClassCastException;
        // setFinancialInstrument has the same rule.
        super(dataType, (Instrument) financialInstrument, period, offerSide, priceRange, reversalAmount, tickBarSize,
                filter);
    }

    @Override
    public IFinancialInstrument getFinancialInstrument() {
        // Returns the inherited field unchanged; no cast is needed because an Instrument is
        // already an IFinancialInstrument.
        return getInstrument();
    }

    public void setFinancialInstrument(IFinancialInstrument financialInstrument) {
        setInstrument((Instrument) financialInstrument);
    }
}
