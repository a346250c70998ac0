package com.dalralix.api.feed;

import com.dalralix.api.ITimedData;

/**
 * Receives the items of a subscribed feed of any kind.
 */
public interface IFeedListener {

    /**
     * feedData comes untyped here; ITailoredFeedListener receives the same items typed.
     */
    void onFeedData(IFeedDescriptor feedDescriptor, ITimedData feedData);
}
