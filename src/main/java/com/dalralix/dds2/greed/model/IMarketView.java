/*
 * Read-only market view: whether an instrument is tradeable, and the last status message received
 * for an instrument name.
 */
package com.dalralix.dds2.greed.model;

import com.dalralix.api.Instrument;
import com.dalralix.dds3.transport.msg.feeder.InstrumentStatusUpdateMessage;

public interface IMarketView {

    public boolean isTradeable(Instrument instrument);
    
    /**
     * @param instrument
     * @return last message
     */
    public InstrumentStatusUpdateMessage getInstrumentState(String instrument);
}
