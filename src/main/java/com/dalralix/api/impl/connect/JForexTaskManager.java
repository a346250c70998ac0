package com.dalralix.api.impl.connect;

import com.dalralix.api.Instrument;

import java.util.Set;

/**
 * A running strategy, as the instrument manager sees it.
 */
public interface JForexTaskManager {
    /**
     * The listener that is told of the strategy's system events.
     */
    ISystemListenerExtended getSystemListener();

    /**
     * The instruments of the strategy's feed listeners.
     */
    Set<Instrument> findInstrumentsUsedInFeedListeners();
}
