package com.dalralix.api.impl.connect;

import com.dalralix.api.JFException;
import com.dalralix.api.feed.IRangeBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;

/**
 * Receives the completed bars of a subscribed feed.
 */
public interface IFeedRangeBarListener {

    /**
     * The descriptor tells which subscribed feed the range bar came from.
     */
    void onRangeBar(ITailoredFeedDescriptor<IRangeBar> feedDescriptor, IRangeBar bar) throws JFException;
}
