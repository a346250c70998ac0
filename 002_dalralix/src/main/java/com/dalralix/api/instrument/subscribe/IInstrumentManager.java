package com.dalralix.api.instrument.subscribe;

import com.dalralix.api.Instrument;

import java.util.Set;

/**
 * The instruments the platform is subscribed to.
 */
public interface IInstrumentManager {

    Set<Instrument> getSubscribedInstruments();
}
