/*
 * Wires the VJFFile table into the generic files business panel: the base receives the navigation
 * listener, the actions controller and the header-button flag, and it obtains its model and table
 * through the two factory overrides.
 */
package com.dalralix.dds2.greed.gui.storage.table.visual;

import com.dalralix.charts.data.datacache.remotestorage.data.VJFFile;
import com.dalralix.dds2.greed.gui.storage.business.AbstractFilesBusinessPanel;
import com.dalralix.dds2.greed.gui.storage.business.NavigationListener;
import com.dalralix.dds2.greed.gui.storage.view.IRemoteStorageActionsController;

public class VisualJForexFilesBusinessPanel extends AbstractFilesBusinessPanel<VisualJForexFileColumnBean, VJFFile, VisualJForexFileTableModel, VisualJForexFileTable> {

    /** generated field */
    private static final long serialVersionUID = 3144953744367574052L;

    public VisualJForexFilesBusinessPanel(NavigationListener selectionListener, IRemoteStorageActionsController remoteStorageActionsController, boolean showHeaderButtons) {
        super(selectionListener, remoteStorageActionsController, showHeaderButtons);
    }

    @Override
    protected VisualJForexFileTableModel createModel() {
        return new VisualJForexFileTableModel();
    }

    @Override
    protected VisualJForexFileTable createTable(VisualJForexFileTableModel model, IRemoteStorageActionsController remoteStorageActionsController) {
        // The table is built from getModel() together with the controller passed here, so the
        // model must already exist when this runs.
        return new VisualJForexFileTable(getModel(), remoteStorageActionsController);
    }

}
