/*
 * Manages the versions of the selected file with a lazily created model and a table that also
 * receives the actions controller. The constructor stores the controller before calling init,
 * since init builds the table through createTable. Each button calls the explorer model set on the
 * panel. Edit and delete need a selected version that KeyRules allows to be edited: the version
 * has no parent file, or its parent file is not read-only. Download needs only a selection.
 */
package com.dalralix.dds2.greed.gui.storage.business;

import com.dalralix.charts.data.datacache.remotestorage.data.RemoteVersion;
import com.dalralix.dds2.greed.gui.storage.table.version.RemoteVersionFileTable;
import com.dalralix.dds2.greed.gui.storage.table.version.RemoteVersionTableModel;
import com.dalralix.dds2.greed.gui.storage.view.IRemoteStorageActionsController;
import com.dalralix.ui.components.button.AbstractCommonButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The versions table of the selected file with its buttons: upload a version, edit, download
 * and delete the selected version.
 */
public class VersionsBusinessPanel extends AbstractTablesBusinessPanel<RemoteVersionFileTable> {

    private static final long serialVersionUID = 1L;

    private final IRemoteStorageActionsController remoteStorageActionsController;
    private RemoteVersionTableModel model;
    private AbstractCommonButton btnUpload;
    private AbstractCommonButton btnEdit;
    private AbstractCommonButton btnDownload;
    private AbstractCommonButton btnDelete;

    public VersionsBusinessPanel(NavigationListener selectionListener, IRemoteStorageActionsController remoteStorageActionsController, boolean showHeaderButtons) {
        super(selectionListener, BusinessComponent.VERSIONS_TABLE, showHeaderButtons);
        // Must be assigned before init, because init calls createTable, which reads this field.
        this.remoteStorageActionsController = remoteStorageActionsController;
        init();
    }

    @Override
    protected RemoteVersionFileTable createTable() {
        return new RemoteVersionFileTable(getModel(), remoteStorageActionsController);
    }

    /**
     * Created once, on the first call; the table and external callers share this instance.
     */
    public RemoteVersionTableModel getModel() {
        if (model == null) {
            model = new RemoteVersionTableModel();
        }
        return model;
    }

    public RemoteVersion getFirstSelected() {
        return getTable().getFirstSelected();
    }

    @Override
    protected AbstractCommonButton[] getButtons() {
        return new AbstractCommonButton[] {getBtnUpload(), getBtnEdit(), getBtnDownload(), getBtnDelete()};
    }

    @Override
    protected void updateButtons() {
        // For example, a selected version of a read-only file enables download alone, and with no
        // selection edit, download and delete are all disabled. The upload button is not changed
        // here and keeps the disabled state from createButton unless it is set through its public
        // getter.
        RemoteVersion selected = getFirstSelected();
        boolean canEdit = selected != null && KeyRules.canEdit(selected);
        getBtnEdit().setEnabled(canEdit);
        getBtnDownload().setEnabled(selected != null);
        getBtnDelete().setEnabled(canEdit);
    }

    public AbstractCommonButton getBtnUpload() {
        if (btnUpload == null) {
            btnUpload = createButton("button.upload.version", "jstore/version_add.png", new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Reads the explorer model at click time, so that model must be set through
                    // setRemoteFilesExplorerModel before the button is used.
                    remoteFilesExplorerModel.onVersionUpload();
                }
            });
        }
        return btnUpload;
    }

    private AbstractCommonButton getBtnEdit() {
        if (btnEdit == null) {
            btnEdit = createButton("button.edit.version", "jstore/version_edit.png", new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    remoteFilesExplorerModel.onVersionEdit();
                }
            });
        }
        return btnEdit;
    }

    private AbstractCommonButton getBtnDownload() {
        if (btnDownload == null) {
            btnDownload = createButton("button.download.version", "jstore/version_download.png", new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    remoteFilesExplorerModel.onVersionDownload();
                }
            });
        }
        return btnDownload;
    }

    private AbstractCommonButton getBtnDelete() {
        if (btnDelete == null) {
            btnDelete = createButton("button.delete.version", "jstore/version_remove.png", new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    remoteFilesExplorerModel.onVersionDelete();
                }
            });
        }
        return btnDelete;
    }
}
