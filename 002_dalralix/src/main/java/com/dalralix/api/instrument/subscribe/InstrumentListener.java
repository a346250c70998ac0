package com.dalralix.api.instrument.subscribe;

import com.dalralix.api.Instrument;
import com.dalralix.dds3.transport.msg.api.InstrumentSubscriptionResult;

import java.util.Map;
import java.util.Set;

/**
 * Told the subscribed instruments when it is added, and again when they change.
 */
public interface InstrumentListener {

    void init(Set<Instrument> subscribedInstruments);

    void subscriptionChanged(Map<Instrument, InstrumentSubscriptionResult> resultMap, IInstrumentManager instrumentManager, boolean lock);
}
