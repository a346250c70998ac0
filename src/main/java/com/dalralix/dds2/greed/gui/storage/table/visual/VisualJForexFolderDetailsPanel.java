/*
 * Folder details view for visual files that keeps the base remote folder panel but blanks or drops
 * parts of its content.
 */
package com.dalralix.dds2.greed.gui.storage.table.visual;

import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFolder;
import com.dalralix.dds2.greed.gui.storage.panel.RemoteFolderDetailsPanel;
import com.dalralix.ui.components.panel.TransparentPanel;
import com.dalralix.ui.l10n.components.JLocalizableLabel;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class VisualJForexFolderDetailsPanel extends RemoteFolderDetailsPanel {

    /** generated field */
    private static final long serialVersionUID = -8529494238414877710L;

    public VisualJForexFolderDetailsPanel(RemoteFolder remoteFile) {
        super(remoteFile);
    }

    @Override
    public void copyOnUI() {
        // The base copy runs first so the blanking below overwrites what it wrote; reversing the
        // order would show the created, modified, project and subfolder values again.
        super.copyOnUI();
        getLblCreated().setText("");
        getLblModified().setText("");
        getLblProjects().setText("");
        getLblSubfolder().setText("");
    }

    @Override
    protected JLabel createRemoteFileTypeDescriptionLabel() {
        // An empty localized label replaces the type caption.
        return new JLocalizableLabel();
    }

    @Override
    protected JComponent getDescriptionPanel() {
        // A new empty panel is returned on every call, so no description is shown.
        return new TransparentPanel();
    }

    @Override
    protected void initCenterPanel() {
    }

    @Override
    protected void initLeftPanel() {
    }

}
