/*
 * Stand-in for the desktop's event that the tick buttons of a group change colour mode.
 */
package com.dalralix.dds2.greed.service.handler.tickbutton;

import com.dalralix.dds2.greed.gui.component.quoter.TickButtonColorMode;

public class TickButtonColorEvent {
    private final long panelId;
    private final TickButtonColorMode mode;

    public TickButtonColorEvent(long panelId, TickButtonColorMode mode) {
        this.panelId = panelId;
        this.mode = mode;
    }

    public long getPanelId() {
        return panelId;
    }

    public TickButtonColorMode getMode() {
        return mode;
    }

    public TickButtonColorMode getBidMode() {
        return mode;
    }

    public TickButtonColorMode getAskMode() {
        return mode;
    }
}
