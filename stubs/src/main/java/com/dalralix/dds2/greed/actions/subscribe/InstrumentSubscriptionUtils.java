/*
 * Stand-in for the desktop's subscriptions of instruments: the instrument listeners go to the
 * client's instrument manager when the desktop has one ("instrumentManager" in GreedContext);
 * without it a listener is told EUR/USD as the subscribed instrument.
 */
package com.dalralix.dds2.greed.actions.subscribe;

import com.dalralix.api.Instrument;
import com.dalralix.api.instrument.subscribe.InstrumentListener;
import com.dalralix.api.instrument.subscribe.InstrumentManager;
import com.dalralix.dds2.greed.GreedContext;

import java.util.Set;

public final class InstrumentSubscriptionUtils {

    private InstrumentSubscriptionUtils() {
    }

    public static void addInstrumentListener(InstrumentListener listener) {
        InstrumentManager manager = (InstrumentManager) GreedContext.get("instrumentManager");
        if (manager != null) {
            manager.addInstrumentListener(listener);
        } else {
            listener.init(Set.of(Instrument.EURUSD));
        }
    }

    public static void removeInstrumentListener(InstrumentListener listener) {
        InstrumentManager manager = (InstrumentManager) GreedContext.get("instrumentManager");
        if (manager != null) {
            manager.removeInstrumentListener(listener);
        }
    }
}
