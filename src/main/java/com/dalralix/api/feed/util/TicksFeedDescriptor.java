package com.dalralix.api.feed.util;

import com.dalralix.api.DataType;
import com.dalralix.api.ITick;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.feed.FeedDescriptor;
import com.dalralix.api.feed.ITailoredFeedDescriptor;

/**
 * Element type ITick. This is the only descriptor here built through FeedDescriptor's
 * four-argument constructor.
 */
public class TicksFeedDescriptor extends FeedDescriptor implements ITailoredFeedDescriptor<ITick> {

    /**
     * Ticks have no side or period of their own: BID and {@link Period#TICK} stand in them.
     */
    public TicksFeedDescriptor(Instrument instrument) {
        super(DataType.TICKS, instrument, Period.TICK, OfferSide.BID);
    }
}
