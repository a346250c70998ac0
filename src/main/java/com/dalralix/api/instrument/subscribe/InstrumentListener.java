package com.dalralix.api.instrument.subscribe;

import com.dalralix.api.Instrument;
import com.dalralix.dds3.transport.msg.api.InstrumentSubscriptionResult;
import com.dalralix.dds4.transport.msg.system.CurrencyMarket;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Told of the instrument manager's subscriptions: the current set when it is added, then each
 * answer of the server that changed them.
 */
public interface InstrumentListener {
    /**
     * Called once, when the listener is added, with the current set including pending and
     * in-flight entries.
     */
    void init(Set<Instrument> subscribedInstruments);

    /**
     * By default told on as the form without the last ticks.
     */
    default void subscriptionChanged(Map<Instrument, InstrumentSubscriptionResult> result, IInstrumentManager instrumentManager,
            Collection<CurrencyMarket> lastTicks, boolean waitForTicks) {
        // The last ticks are dropped here, and waitForTicks arrives as the lock argument of the
        // shorter form.
        subscriptionChanged(result, instrumentManager, waitForTicks);
    }

    /**
     * The subscribed instruments changed; the manager holds the new set.
     */
    default void subscriptionChanged(Map<Instrument, InstrumentSubscriptionResult> result, IInstrumentManager instrumentManager,
            boolean lock) {
    }
}
