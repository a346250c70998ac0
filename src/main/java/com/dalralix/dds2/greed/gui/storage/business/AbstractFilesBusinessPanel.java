/*
 * Holds the parts that every kind of files panel shares; subclasses supply only the typed model
 * and table. The model and the four buttons are created lazily, and the actions controller is
 * handed to the table when it is built. The constructor stores the controller before calling init,
 * because init builds the table through createTable, which reads it. Button states follow the
 * table's selection through updateButtons, and each button calls the explorer model set with
 * setRemoteFilesExplorerModel.
 */
package com.dalralix.dds2.greed.gui.storage.business;

import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFileHeader;
import com.dalralix.dds2.greed.gui.storage.table.file.AbstractRemoteFileTable;
import com.dalralix.dds2.greed.gui.storage.table.file.AbstractRemoteFileTableModel;
import com.dalralix.dds2.greed.gui.storage.view.IRemoteStorageActionsController;
import com.dalralix.ui.components.button.AbstractCommonButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The files table of a folder with its buttons: upload a file, edit, download and delete the
 * selected file. Subclasses give the table and model of their kind of file.
 */
public abstract class AbstractFilesBusinessPanel<COLUMN_BEAN extends Enum<COLUMN_BEAN>, INFO extends RemoteFileHeader,
        TABLE_MODEL extends AbstractRemoteFileTableModel<COLUMN_BEAN, INFO>,
        TABLE extends AbstractRemoteFileTable<COLUMN_BEAN, INFO, TABLE_MODEL>> extends AbstractTablesBusinessPanel<TABLE> {

    private static final long serialVersionUID = 1L;

    private final IRemoteStorageActionsController remoteStorageActionsController;
    private TABLE_MODEL model;
    private AbstractCommonButton btnUpload;
    private AbstractCommonButton btnEdit;
    private AbstractCommonButton btnDownload;
    private AbstractCommonButton btnDelete;

    public AbstractFilesBusinessPanel(NavigationListener selectionListener, IRemoteStorageActionsController remoteStorageActionsController,
            boolean showHeaderButtons) {
        super(selectionListener, BusinessComponent.FILES_TABLE, showHeaderButtons);
        this.remoteStorageActionsController = remoteStorageActionsController;
        // init runs here rather than in the superclass constructor, so the controller field is
        // already assigned when init reaches createTable().
        init();
    }

    protected abstract TABLE_MODEL createModel();

    protected abstract TABLE createTable(TABLE_MODEL model, IRemoteStorageActionsController remoteStorageActionsController);

    /**
     * Bridges the superclass's no-argument factory to the subclass's typed one. It passes the
     * lazily created model, so the table and getModel share one instance.
     */
    @Override
    protected TABLE createTable() {
        return createTable(getModel(), remoteStorageActionsController);
    }

    /**
     * Created on the first call and kept; every later call returns the same model.
     */
    public TABLE_MODEL getModel() {
        if (model == null) {
            model = createModel();
        }
        return model;
    }

    public INFO getFirstSelected() {
        return getTable().getFirstSelected();
    }

    @Override
    protected AbstractCommonButton[] getButtons() {
        return new AbstractCommonButton[] {getBtnUpload(), getBtnEdit(), getBtnDownload(), getBtnDelete()};
    }

    /**
     * Edit and download need exactly one selected row, while delete needs one or more. For
     * example, two selected rows disable edit and download but leave delete enabled. Edit also
     * needs KeyRules to allow editing, which fails for a read-only file. Upload is not changed
     * here, so it keeps the disabled state from createButton unless it is set through its public
     * getter.
     */
    @Override
    protected void updateButtons() {
        INFO selected = getTable().getSelectedRowCount() == 1 ? getFirstSelected() : null;
        getBtnEdit().setEnabled(selected != null && KeyRules.canEdit(selected));
        getBtnDownload().setEnabled(selected != null);
        getBtnDelete().setEnabled(getTable().getSelectedRowCount() > 0);
    }

    public AbstractCommonButton getBtnUpload() {
        if (btnUpload == null) {
            // Each action reads the explorer model at click time, so setRemoteFilesExplorerModel
            // needs to have been called before the button is used.
            btnUpload = createButton("button.upload.file", "jstore/file_add.png", new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    remoteFilesExplorerModel.onFileUpload();
                }
            });
        }
        return btnUpload;
    }

    private AbstractCommonButton getBtnEdit() {
        if (btnEdit == null) {
            btnEdit = createButton("button.edit.file", "jstore/file_edit.png", new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    remoteFilesExplorerModel.onFileHeaderEdit();
                }
            });
        }
        return btnEdit;
    }

    private AbstractCommonButton getBtnDownload() {
        if (btnDownload == null) {
            btnDownload = createButton("button.download.file", "jstore/file_download.png", new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    remoteFilesExplorerModel.onFileHeaderDownload();
                }
            });
        }
        return btnDownload;
    }

    private AbstractCommonButton getBtnDelete() {
        if (btnDelete == null) {
            btnDelete = createButton("button.delete.file", "jstore/file_remove.png", new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    remoteFilesExplorerModel.onFileHeaderDelete();
                }
            });
        }
        return btnDelete;
    }
}
