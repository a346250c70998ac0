package com.dalralix.api.impl.connect;

import com.dalralix.api.JFException;
import com.dalralix.api.feed.IRenkoBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;

/**
 * Receives the completed bars of a subscribed feed.
 */
public interface IFeedRenkoListener {

    /**
     * The descriptor tells which subscribed feed the renko bar came from.
     */
    void onRenkoBar(ITailoredFeedDescriptor<IRenkoBar> feedDescriptor, IRenkoBar renkoBar) throws JFException;
}
