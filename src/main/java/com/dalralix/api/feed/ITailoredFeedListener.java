/*
 * Receives feed elements typed by the descriptor, as History's readFeedData delivers them.
 */
package com.dalralix.api.feed;

public interface ITailoredFeedListener<T> {
    void onFeedData(ITailoredFeedDescriptor<T> feedDescriptor, T feedData);
}
