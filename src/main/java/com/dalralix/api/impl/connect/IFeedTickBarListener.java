package com.dalralix.api.impl.connect;

import com.dalralix.api.JFException;
import com.dalralix.api.feed.ITickBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;

/**
 * Receives the completed bars of a subscribed feed.
 */
public interface IFeedTickBarListener {

    /**
     * The descriptor tells which subscribed feed the tick bar came from.
     */
    void onTickBar(ITailoredFeedDescriptor<ITickBar> feedDescriptor, ITickBar bar) throws JFException;
}
