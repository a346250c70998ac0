/*
 * Loads a list of T items for a feed descriptor, possibly throwing JFException.
 */
package com.dalralix.api.indicators;

import com.dalralix.api.JFException;
import com.dalralix.api.feed.IFeedDescriptor;

import java.util.List;

interface BarsLoadable<T> {
    List<T> load(IFeedDescriptor feedDescriptor) throws JFException;
}
