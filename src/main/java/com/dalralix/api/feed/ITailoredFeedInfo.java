package com.dalralix.api.feed;

/**
 * A feed info whose elements are of type T.
 */
public interface ITailoredFeedInfo<T> extends IFeedInfo {
}
