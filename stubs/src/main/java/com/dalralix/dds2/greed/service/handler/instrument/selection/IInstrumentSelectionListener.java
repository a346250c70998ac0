/*
 * Stand-in for the desktop's listener of instrument selections.
 */
package com.dalralix.dds2.greed.service.handler.instrument.selection;

public interface IInstrumentSelectionListener {

    void instrumentSelected(InstrumentSelectionEvent event);
}
