package com.dalralix.api.impl.connect;

import com.dalralix.api.JFException;
import com.dalralix.api.feed.ILineBreak;
import com.dalralix.api.feed.ITailoredFeedDescriptor;

/**
 * Receives the completed bars of a subscribed feed.
 */
public interface IFeedLineBreakListener {

    /**
     * The descriptor tells which subscribed feed the line break came from.
     */
    void onNLineBreak(ITailoredFeedDescriptor<ILineBreak> feedDescriptor, ILineBreak lineBreak) throws JFException;
}
