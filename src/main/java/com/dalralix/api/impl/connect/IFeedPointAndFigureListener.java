package com.dalralix.api.impl.connect;

import com.dalralix.api.JFException;
import com.dalralix.api.feed.IPointAndFigure;
import com.dalralix.api.feed.ITailoredFeedDescriptor;

/**
 * Receives the completed bars of a subscribed feed.
 */
public interface IFeedPointAndFigureListener {

    /**
     * The descriptor tells which subscribed feed the bar came from.
     */
    void onPointAndFigureBar(ITailoredFeedDescriptor<IPointAndFigure> feedDescriptor, IPointAndFigure bar) throws JFException;
}
