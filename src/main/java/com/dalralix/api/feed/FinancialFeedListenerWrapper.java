package com.dalralix.api.feed;

import com.dalralix.api.ITimedData;

/**
 * Hands the items of a feed to a financial feed listener; equal to another wrapper of the same
 * listener.
 */
public class FinancialFeedListenerWrapper implements IFeedListener {
    private final IFinancialFeedListener listener;

    public FinancialFeedListenerWrapper(IFinancialFeedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFeedData(IFeedDescriptor feedDescriptor, ITimedData feedData) {
        listener.onFeedData(feedDescriptor, feedData);
    }

    @Override
    public boolean equals(Object obj) {
        // Matches only another FinancialFeedListenerWrapper, never a bar wrapper around the same
        // object.
        return obj instanceof FinancialFeedListenerWrapper && ((FinancialFeedListenerWrapper) obj).listener.equals(listener);
    }

    @Override
    public int hashCode() {
        // Same hash as the listener; a null listener throws here.
        return listener.hashCode();
    }
}
