package com.dalralix.api.impl.connect;

import com.dalralix.api.Instrument;

import java.util.Set;

/**
 * What the client does for a running strategy beyond the system listener's events.
 */
public interface ISystemListenerExtended {
    /**
     * Subscribes to the instruments' quotes; with lock, waits for the server's answer.
     */
    void subscribeToInstruments(Set<Instrument> instruments, boolean lock);
}
