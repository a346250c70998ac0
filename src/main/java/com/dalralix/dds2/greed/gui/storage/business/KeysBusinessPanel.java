/*
 * Builds its own model and table lazily and always shows its toolbar, because it passes true for
 * showHeaderButtons. Each button calls the explorer model set on the panel. Editing and deleting
 * need a selected key that KeyRules allows to be edited, which fails when the key's owning file is
 * read-only. Viewing the hash needs only a selection.
 */
package com.dalralix.dds2.greed.gui.storage.business;

import com.dalralix.charts.data.datacache.remotestorage.data.key.RemoteStorageKey;
import com.dalralix.dds2.greed.gui.storage.table.key.RemoteKeyTable;
import com.dalralix.dds2.greed.gui.storage.table.key.RemoteKeyTableModel;
import com.dalralix.ui.components.button.AbstractCommonButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The keys (permissions) table of the selected file with its buttons: add a key, edit, view the
 * hash of and delete the selected key.
 */
public class KeysBusinessPanel extends AbstractTablesBusinessPanel<RemoteKeyTable> {

    private static final long serialVersionUID = 1L;

    private RemoteKeyTableModel model;
    private AbstractCommonButton btnAddKey;
    private AbstractCommonButton btnEdit;
    private AbstractCommonButton btnViewHash;
    private AbstractCommonButton btnDelete;

    public KeysBusinessPanel(NavigationListener selectionListener) {
        super(selectionListener, BusinessComponent.KEYS_TABLE, true);
        // init runs after the superclass constructor returns. It lays out the toolbar and the
        // table and sets the first button state.
        init();
    }

    @Override
    protected RemoteKeyTable createTable() {
        return new RemoteKeyTable(getModel());
    }

    /**
     * Created on the first call and kept, so the table and any caller share the same model.
     */
    public RemoteKeyTableModel getModel() {
        if (model == null) {
            model = new RemoteKeyTableModel();
        }
        return model;
    }

    public RemoteStorageKey getFirstSelected() {
        return getTable().getFirstSelected();
    }

    @Override
    protected AbstractCommonButton[] getButtons() {
        return new AbstractCommonButton[] {getBtnAddKey(), getBtnEdit(), getBtnViewHash(), getBtnDelete()};
    }

    @Override
    protected void updateButtons() {
        // Unlike the files panel, no row count is checked here; the states follow whatever
        // getFirstSelected returns. The add button is not changed, so it keeps the disabled state
        // from createButton unless it is set through its public getter.
        RemoteStorageKey selected = getFirstSelected();
        boolean canEdit = selected != null && KeyRules.canEdit(selected);
        getBtnEdit().setEnabled(canEdit);
        getBtnViewHash().setEnabled(selected != null);
        getBtnDelete().setEnabled(canEdit);
    }

    public AbstractCommonButton getBtnAddKey() {
        if (btnAddKey == null) {
            btnAddKey = createButton("button.add.permission", "jstore/key_add.png", new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Reads the explorer model at click time, so that model must be set through
                    // setRemoteFilesExplorerModel before the panel is used.
                    remoteFilesExplorerModel.onNewKey();
                }
            });
        }
        return btnAddKey;
    }

    private AbstractCommonButton getBtnEdit() {
        if (btnEdit == null) {
            btnEdit = createButton("button.edit.permission", "jstore/key_edit.png", new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    remoteFilesExplorerModel.onKeyEdit();
                }
            });
        }
        return btnEdit;
    }

    private AbstractCommonButton getBtnViewHash() {
        if (btnViewHash == null) {
            btnViewHash = createButton("button.view.key.hash", "jstore/key.png", new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    remoteFilesExplorerModel.onViewHashKey();
                }
            });
        }
        return btnViewHash;
    }

    private AbstractCommonButton getBtnDelete() {
        if (btnDelete == null) {
            btnDelete = createButton("button.delete.permission", "jstore/key_remove.png", new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    remoteFilesExplorerModel.onKeyDelete();
                }
            });
        }
        return btnDelete;
    }
}
