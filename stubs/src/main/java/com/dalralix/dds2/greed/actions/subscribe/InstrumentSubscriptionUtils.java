/*
 * Stand-in for the desktop's subscriptions of instruments: the instruments its market
 * watch shows (EUR/USD unless others are subscribed), told to the instrument listeners.
 */
package com.dalralix.dds2.greed.actions.subscribe;

import com.dalralix.api.Instrument;
import com.dalralix.api.instrument.subscribe.IInstrumentManager;
import com.dalralix.api.instrument.subscribe.InstrumentListener;
import com.dalralix.dds3.transport.msg.api.InstrumentSubscriptionResult;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class InstrumentSubscriptionUtils {
    private static final Set<Instrument> SUBSCRIBED = new LinkedHashSet<>(Set.of(Instrument.EURUSD));
    private static final List<InstrumentListener> LISTENERS = new CopyOnWriteArrayList<>();
    private static final IInstrumentManager MANAGER = InstrumentSubscriptionUtils::getSubscribedInstruments;

    private InstrumentSubscriptionUtils() {
    }

    public static synchronized Set<Instrument> getSubscribedInstruments() {
        return new LinkedHashSet<>(SUBSCRIBED);
    }

    public static void addInstrumentListener(InstrumentListener listener) {
        LISTENERS.add(listener);
        listener.init(getSubscribedInstruments());
    }

    public static void removeInstrumentListener(InstrumentListener listener) {
        LISTENERS.remove(listener);
    }

    public static void subscribe(Set<Instrument> instruments) {
        Map<Instrument, InstrumentSubscriptionResult> result = new LinkedHashMap<>();
        synchronized (InstrumentSubscriptionUtils.class) {
            for (Instrument instrument : instruments) {
                if (SUBSCRIBED.add(instrument)) {
                    result.put(instrument, InstrumentSubscriptionResult.SUBSCRIBED);
                }
            }
        }
        for (InstrumentListener listener : LISTENERS) {
            listener.subscriptionChanged(result, MANAGER, false);
        }
    }
}
