/*
 * Stand-in for the desktop's GUI constants and checks.
 */
package com.dalralix.dds2.greed.gui;

import java.math.BigDecimal;

import javax.swing.SwingUtilities;

public final class GuiUtilsAndConstants {
    public static final BigDecimal ONE_MILLION = BigDecimal.valueOf(1000000);

    private GuiUtilsAndConstants() {
    }

    public static void ensureEventDispatchThread() {
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new IllegalStateException("Not on the event dispatch thread");
        }
    }
}
