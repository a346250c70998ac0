/*
 * Stand-in for the docking panels' popup menu: its refresh actions run before it shows.
 */
package com.dalralix.dds2.greed.gui.docking.popup;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPopupMenu;

public class DockablePopupMenu extends JPopupMenu {
    private final List<RefreshAction> refreshActions = new ArrayList<>();

    public void addRefreshAction(RefreshAction action) {
        refreshActions.add(action);
    }

    @Override
    public void show(Component invoker, int x, int y) {
        refreshActions.forEach(RefreshAction::refresh);
        super.show(invoker, x, y);
    }
}
