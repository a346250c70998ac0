package com.dalralix.dds2.greed.gui.storage.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Selects the row under a right click, as a left click would, before any popup of the table.
 */
public class RemoteStorageTableMouseListener extends MouseAdapter {

    @Override
    public void mousePressed(MouseEvent e) {
        // The instanceof check lets this listener sit on any component without a failing cast.
        if (SwingUtilities.isRightMouseButton(e) && e.getComponent() instanceof JTable) {
            JTable table = (JTable) e.getComponent();
            int row = table.rowAtPoint(e.getPoint());
            // rowAtPoint gives -1 below the last row. The selection is left alone then.
            if (row > -1) {
                table.getSelectionModel().setSelectionInterval(row, row);
            }
        }
    }
}
