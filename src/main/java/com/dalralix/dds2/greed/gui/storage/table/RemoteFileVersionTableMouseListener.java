/*
 * Opens RemoteFileTablePopup when a popup-trigger mouse event occurs over a row of a
 * remote-storage table. Presses and releases both go through processMouseEvent because platforms
 * differ in which of the two is the popup trigger. The clicked row is selected and converted to a
 * model index, and the subclass supplies that file's folder. A popup appears only for strategies
 * and indicators folders, the two cases RemoteFileTablePopup accepts without throwing.
 */
package com.dalralix.dds2.greed.gui.storage.table;

import com.dalralix.charts.data.datacache.remotestorage.data.AbstractRemoteFile;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFolder;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFolderContentType;
import com.dalralix.dds2.greed.gui.storage.view.IRemoteStorageActionsController;

import java.awt.event.MouseEvent;

public abstract class RemoteFileVersionTableMouseListener<T extends AbstractRemoteFile> extends RemoteStorageTableMouseListener {

    private final IRemoteStorageActionsController remoteStorageActionsController;

    public RemoteFileVersionTableMouseListener(IRemoteStorageActionsController remoteStorageActionsController) {
        this.remoteStorageActionsController = remoteStorageActionsController;
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        processMouseEvent(e);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        processMouseEvent(e);
    }

    private void processMouseEvent(MouseEvent e) {
        if (!e.isPopupTrigger()) {
            return;
        }
        // Without a controller the popup would have nothing to call, so none is shown.
        if (remoteStorageActionsController == null) {
            return;
        }
        // The event source must be an AbstractRemoteStorageTable, otherwise this cast fails.
        AbstractRemoteStorageTable<?, T> table = (AbstractRemoteStorageTable<?, T>)e.getComponent();
        int rowNumber = table.rowAtPoint(e.getPoint());
        // rowAtPoint returns -1 below the last row. The upper bound compares the view row with the
        // model's row count.
        if (rowNumber > -1 && rowNumber < table.getModel().getRowCount()) {
            // The row under the pointer is selected first, so the menu refers to the row the user
            // can see as selected.
            table.getSelectionModel().setSelectionInterval(rowNumber, rowNumber);

            T selectedRemoteFile = table.getModel().get(table.convertRowIndexToModel(rowNumber));
            RemoteFolder parent = getParentFolderByRowIndex(selectedRemoteFile);
            if (RemoteFolderContentType.STRATEGIES.equals(parent.getContentType()) || RemoteFolderContentType.INDICATORS.equals(parent
                    .getContentType())) {
                new RemoteFileTablePopup(remoteStorageActionsController, selectedRemoteFile).show(table, e.getX(), e.getY());
            }
        }
    }

    /**
     * Receives the model row object and must return a non-null folder, because its content type is
     * read right away.
     */
    protected abstract RemoteFolder getParentFolderByRowIndex(T selectedRemoteFile);

}
