package com.dalralix.api.feed;

import com.dalralix.api.DataType;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.PriceRange;
import com.dalralix.api.TickBarSize;

/**
 * Describes a feed: its data type, instrument, side and the parameters of its bars.
 */
public interface IFeedDescriptor {
    DataType getDataType();

    Instrument getInstrument();

    OfferSide getOfferSide();

    TickBarSize getTickBarSize();

    PriceRange getPriceRange();
}
