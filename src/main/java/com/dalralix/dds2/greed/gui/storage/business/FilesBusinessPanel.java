/*
 * Plugs the plain remote-file kind into the generic files panel: a new RemoteFileTableModel, and a
 * RemoteFileTable built on it with the actions controller. Buttons, their enabling and navigation
 * all come from the superclasses.
 */
package com.dalralix.dds2.greed.gui.storage.business;

import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFileHeader;
import com.dalralix.dds2.greed.gui.storage.table.file.RemoteFileColumnBean;
import com.dalralix.dds2.greed.gui.storage.table.file.RemoteFileTable;
import com.dalralix.dds2.greed.gui.storage.table.file.RemoteFileTableModel;
import com.dalralix.dds2.greed.gui.storage.view.IRemoteStorageActionsController;

/**
 * Business panel that wires the remote file model and table into the generic files panel.
 */
public class FilesBusinessPanel extends AbstractFilesBusinessPanel<RemoteFileColumnBean, RemoteFileHeader, RemoteFileTableModel, RemoteFileTable> {

    private static final long serialVersionUID = 1L;

    public FilesBusinessPanel(NavigationListener selectionListener, IRemoteStorageActionsController remoteStorageActionsController, boolean showHeaderButtons) {
        super(selectionListener, remoteStorageActionsController, showHeaderButtons);
    }

    @Override
    protected RemoteFileTableModel createModel() {
        return new RemoteFileTableModel();
    }

    @Override
    protected RemoteFileTable createTable(RemoteFileTableModel model, IRemoteStorageActionsController remoteStorageActionsController) {
        return new RemoteFileTable(model, remoteStorageActionsController);
    }
}
