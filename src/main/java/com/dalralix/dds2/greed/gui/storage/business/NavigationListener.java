/*
 * Callbacks through which explorer panels report refresh, filter text, advanced-view toggling,
 * selection changes and double-clicks.
 */
package com.dalralix.dds2.greed.gui.storage.business;

public interface NavigationListener {

    void refresh();

    void applyFilter(String contains);

    void setAdvancedViewVisible(boolean advancedViewVisible);

    void selectionChanged(BusinessComponent businessComponent);

    void doubleClicked(BusinessComponent businessComponent);

}
