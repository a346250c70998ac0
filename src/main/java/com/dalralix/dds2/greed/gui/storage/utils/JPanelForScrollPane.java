/*
 * As a Scrollable view, the panel is stretched to the viewport's width while its height grows
 * freely, so only vertical scrolling occurs.
 */
package com.dalralix.dds2.greed.gui.storage.utils;

import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;

/**
 * A panel inside a scroll pane that follows the pane's width and scrolls only vertically.
 */
public class JPanelForScrollPane extends JPanel implements Scrollable {

    private static final long serialVersionUID = 1L;

    public JPanelForScrollPane(LayoutManager layout) {
        super(layout);
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        // Fixed 10-pixel step for the arrows and the mouse wheel.
        return 10;
    }

    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        // A page step is one visible height, for either orientation.
        return visibleRect.height;
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        return true;
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        // False keeps a taller panel's own height, so the vertical bar can scroll it.
        return false;
    }
}
