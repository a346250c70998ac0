/*
 * Stand-in for the desktop's instrument selection events.
 */
package com.dalralix.dds2.greed.service.handler.instrument;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.service.handler.instrument.selection.IInstrumentSelectionListener;

public interface IInstrumentEventManager {

    void subscribe(IInstrumentSelectionListener listener);

    void unsubscribe(IInstrumentSelectionListener listener);

    void fireInstrumentSelected(long groupId, Instrument instrument);
}
