/*
 * Stand-in for the desktop's event that an instrument was selected in a group of widgets.
 */
package com.dalralix.dds2.greed.service.handler.instrument.selection;

import com.dalralix.api.Instrument;

public class InstrumentSelectionEvent {
    private final Long applicableId;
    private final Instrument instrument;

    public InstrumentSelectionEvent(Long applicableId, Instrument instrument) {
        this.applicableId = applicableId;
        this.instrument = instrument;
    }

    public Long getApplicableId() {
        return applicableId;
    }

    public Instrument getInstrument() {
        return instrument;
    }
}
