/*
 * Stand-in for the docking popup's refresh action, run before the popup shows.
 */
package com.dalralix.dds2.greed.gui.docking.popup;

public interface RefreshAction {

    void refresh();
}
