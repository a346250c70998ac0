package com.dalralix.api.impl.connect;

import com.dalralix.api.JFException;
import com.dalralix.api.feed.IKagi;
import com.dalralix.api.feed.ITailoredFeedDescriptor;

/**
 * Receives the completed bars of a subscribed feed.
 */
public interface IFeedKagiListener {

    /**
     * The descriptor tells which subscribed feed the kagi came from.
     */
    void onKagi(ITailoredFeedDescriptor<IKagi> feedDescriptor, IKagi kagi) throws JFException;
}
