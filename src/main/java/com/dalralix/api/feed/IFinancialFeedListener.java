package com.dalralix.api.feed;

import com.dalralix.api.ITimedData;

/**
 * Receives the items of a feed subscribed by its feed info.
 */
public interface IFinancialFeedListener {

    /**
     * Receives the same descriptor type as IFeedListener, even though the feed was subscribed by
     * its feed info.
     */
    void onFeedData(IFeedDescriptor feedDescriptor, ITimedData feedData);
}
