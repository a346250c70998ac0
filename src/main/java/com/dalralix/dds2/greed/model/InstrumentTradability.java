/*
 * Process-wide store of the latest status message per instrument name, kept in a concurrent map
 * and mirrored into the Instrumentarium's tradability flags. setInstrumentState records a message
 * and updates the matching flag, while isTradable and getInstrumentState read back from the map.
 * clean drops the singleton, so the next getInstance call starts with an empty map, and resets
 * every instrument's flag to false.
 */
package com.dalralix.dds2.greed.model;

import com.dalralix.api.Instrument;
import com.dalralix.api.instrument.Instrumentarium;
import com.dalralix.dds3.transport.msg.feeder.InstrumentStatusUpdateMessage;
import com.dalralix.dds3.transport.msg.types.TradabilityState;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InstrumentTradability {
    /**
     * Map<String (Instrument name), InstrumentStatusUpdateMessage>
     */
    private Map<String, InstrumentStatusUpdateMessage> instrumentStates = new ConcurrentHashMap<>();


    private static InstrumentTradability instance = null;

    private static Object lock = new Object();

    private InstrumentTradability() {
    }

    /**
     * The check and creation happen inside the lock, so two first callers cannot each build an
     * instance.
     */
    public static InstrumentTradability getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new InstrumentTradability();
            }
        }
        return instance;
    }

    /**
     * Clean singleton state and set all Instrumentarium's Instruments to False (to make them not tradable),
     * otherwise previously tradable Instruments will remain tradable.
     */
    public static void clean() {
        synchronized (lock) {
            instance = null;
        }
        // Every instrument's flag is reset, not only those that had a stored message.
        for (Instrument instrument: Instrument.values()) {
            Instrumentarium.setInstrumentTradability(instrument, false);
        }
    }

    public void setInstrumentState(InstrumentStatusUpdateMessage statusUpdateMsg) {
        //we are rewriting last tradability state.

        instrumentStates.put(statusUpdateMsg.getInstrument(), statusUpdateMsg);

        Instrument instrument = Instrument.valueOf(statusUpdateMsg.getInstrument());
        // Any state other than TRADING_ALLOWED marks the instrument as not tradable in the
        // Instrumentarium.
        Instrumentarium.setInstrumentTradability(instrument, statusUpdateMsg.getState() == TradabilityState.TRADING_ALLOWED);
    }

    /**
     * @param instrument - instrument name as given in the status message
     */
    public InstrumentStatusUpdateMessage getInstrumentState(String instrument) {
        return instrumentStates.get(instrument);
    }

    public boolean isTradable(Instrument instrument) {
        // The lookup uses instrument.toString(), so it must equal the name used in the status
        // messages; an instrument with no message is reported as not tradable.
        InstrumentStatusUpdateMessage instrumentStatusUpdateMessage = instrumentStates.get(instrument.toString());
        if (instrumentStatusUpdateMessage == null) return false;
        TradabilityState state = instrumentStatusUpdateMessage.getState();
        if (state.equals(TradabilityState.TRADING_ALLOWED)) {
            return true;
        }
        return false;
    }

    public Collection<InstrumentStatusUpdateMessage> getStatusMessages() {
        // Returns the map's live values view, which reflects later updates rather than a snapshot.
        return instrumentStates.values();
    }
}
