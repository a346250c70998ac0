/*
 * Shows a modal, non-resizable dialog that hosts a KeyEditPanel for editing a RemoteStorageKey.
 * The dialog is modal and made visible inside the constructor, so construction blocks until the
 * dialog is closed. The caller then reads the edited key through getKey.
 */
package com.dalralix.dds2.greed.gui.storage.dialog;

import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFileHeader;
import com.dalralix.charts.data.datacache.remotestorage.data.key.RemoteStorageKey;
import com.dalralix.ui.components.dialog.CommonDialog;

import java.awt.Window;

public class KeyEditDialog extends CommonDialog {

    private static final long serialVersionUID = 1L;
    private KeyEditPanel keyEditPanel;

    public KeyEditDialog(final Window owner, final RemoteFileHeader remoteFile) {
        // Starts from a freshly constructed key when no existing key is given.
        this(new RemoteStorageKey(), owner, remoteFile);
    }

    public KeyEditDialog(final RemoteStorageKey key, final Window owner, final RemoteFileHeader remoteFile) {
        // With a non-null remoteFile the add-permission title is used, with the file name as its
        // argument; with null the edit-permission title is used.
        super(owner, remoteFile != null ? "jstore.tool.tip.add.permission.to" : "button.edit.permission", new Object[] {remoteFile != null ? remoteFile.getName() : null});
        keyEditPanel = new KeyEditPanel(key);
        setContentPane(keyEditPanel);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setModal(true);
        setLocationRelativeTo(owner);
        pack();
        setResizable(false);
        setVisible(true);
    }

    public RemoteStorageKey getKey() {
        return keyEditPanel.getKey();
    }

}
