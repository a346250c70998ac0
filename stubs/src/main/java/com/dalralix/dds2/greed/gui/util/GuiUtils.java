/*
 * Stand-in for the desktop's GUI helpers.
 */
package com.dalralix.dds2.greed.gui.util;

import java.awt.Component;
import java.awt.Window;

import javax.swing.SwingUtilities;

public final class GuiUtils {

    private GuiUtils() {
    }

    public static Window getWindowAncestor(Component component) {
        return SwingUtilities.getWindowAncestor(component);
    }
}
