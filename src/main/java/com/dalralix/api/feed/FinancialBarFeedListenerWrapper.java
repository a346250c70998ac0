package com.dalralix.api.feed;

import com.dalralix.api.IBar;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;

/**
 * Hands candles to a financial bar listener; equal to another wrapper of the same listener, so
 * a new wrapper unsubscribes the one made at subscribe time.
 */
public class FinancialBarFeedListenerWrapper implements IBarFeedListener {
    private final IFinancialBarFeedListener listener;

    public FinancialBarFeedListenerWrapper(IFinancialBarFeedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBar(Instrument instrument, Period period, OfferSide offerSide, IBar bar) {
        listener.onBar(instrument, period, offerSide, bar);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality and hash follow the wrapped listener, so its own equals decides the match; a
        // null listener makes hashCode throw.
        return obj instanceof FinancialBarFeedListenerWrapper && ((FinancialBarFeedListenerWrapper) obj).listener.equals(listener);
    }

    @Override
    public int hashCode() {
        // Same hash as the listener, in step with equals.
        return listener.hashCode();
    }
}
