package com.dalralix.api.feed;

/**
 * A feed descriptor whose elements are of type T.
 */
public interface ITailoredFeedDescriptor<T> extends IFeedDescriptor {
}
