/*
 * Lets a time-period candle descriptor also serve as a feed info. The filter is passed through
 * unchanged, possibly null, and the financial instrument is the descriptor's own Instrument.
 */
package com.dalralix.api.feed.util;

import com.dalralix.api.Filter;
import com.dalralix.api.IBar;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.feed.ITailoredFeedInfo;
import com.dalralix.api.instrument.IFinancialInstrument;

public class TimePeriodAggregationFeedInfo extends TimePeriodAggregationFeedDescriptor implements ITailoredFeedInfo<IBar> {
    public TimePeriodAggregationFeedInfo(Instrument instrument, Period period, OfferSide offerSide, Filter filter) {
        super(instrument, period, offerSide, filter);
    }

    @Override
    public IFinancialInstrument getFinancialInstrument() {
        return getInstrument();
    }
}
