/*
 * Explorer view for VJF files. It plugs the VJF-specific table, files business panel and detail
 * panels into the generic explorer base. Every constructor passes null for the settings argument,
 * which the general remote view passes as a real value. On launch the root row is collapsed,
 * expanded and selected, and it stays visible. This differs from the general view, which hides the
 * root and also loads the community user.
 */
package com.dalralix.dds2.greed.gui.storage.view;

import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFolder;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFolderContentType;
import com.dalralix.charts.data.datacache.remotestorage.data.VJFFile;
import com.dalralix.charts.data.datacache.storage.IJForexRemoteStorageManager;
import com.dalralix.charts.data.datacache.storage.IRemoteStorageManager;
import com.dalralix.dds2.greed.gui.storage.business.AbstractFilesBusinessPanel;
import com.dalralix.dds2.greed.gui.storage.panel.AbstractRemoteFileDetailsPanel;
import com.dalralix.dds2.greed.gui.storage.table.visual.VisualJForexFileColumnBean;
import com.dalralix.dds2.greed.gui.storage.table.visual.VisualJForexFileDetailsPanel;
import com.dalralix.dds2.greed.gui.storage.table.visual.VisualJForexFileTable;
import com.dalralix.dds2.greed.gui.storage.table.visual.VisualJForexFileTableModel;
import com.dalralix.dds2.greed.gui.storage.table.visual.VisualJForexFilesBusinessPanel;
import com.dalralix.dds2.greed.gui.storage.table.visual.VisualJForexFolderDetailsPanel;

public class VisualJForexExplorerView extends AbstractRemoteFilesExplorerView<VisualJForexFileColumnBean, VJFFile, VisualJForexFileTableModel, VisualJForexFileTable> {

    private static final long serialVersionUID = 1L;
    /**
     * Label for the tree root, returned by getRootName().
     */
    public static final String VJF_STORAGE = "Visual JForex Storage";
    
    /**
     * The three constructors differ only in whether a full-access flag and a folder content type
     * are passed on to the base constructor.
     */
    public VisualJForexExplorerView(
            IRemoteStorageManager remoteStorageManager, 
            IJForexRemoteStorageManager jforexRemoteStorage, 
            IRemoteStorageActionsController remoteStorageActionsController)
    {
        super(remoteStorageManager, jforexRemoteStorage, remoteStorageActionsController, null);
    }
    
    public VisualJForexExplorerView(
            IRemoteStorageManager remoteStorageManager, 
            IJForexRemoteStorageManager jforexRemoteStorage, 
            boolean fullAccess,
            RemoteFolderContentType remoteFolderContentType,
            IRemoteStorageActionsController remoteStorageActionsController) 
    {
        super(remoteStorageManager, jforexRemoteStorage, fullAccess, remoteFolderContentType, remoteStorageActionsController, null);
    }
    
    public VisualJForexExplorerView(
            IRemoteStorageManager remoteStorageManager, 
            IJForexRemoteStorageManager jforexRemoteStorage, 
            boolean fullAccess,
            IRemoteStorageActionsController remoteStorageActionsController) 
    {
        super(remoteStorageManager, jforexRemoteStorage, fullAccess, remoteStorageActionsController, null);
    }

    @Override
    protected String getRootName() {
        return VJF_STORAGE;
    }

    @Override
    protected void doLaunch() {
        getTreeBusinessPanel().getTree().collapseRow(0);
        getTreeBusinessPanel().getTree().expandRow(0);
        // Selecting row 0 picks the root itself. Unlike the general view, there is no expansion by
        // folder content type and no community user load.
        getTreeBusinessPanel().getTree().selectRow(0);
    }

    @Override
    protected AbstractFilesBusinessPanel<VisualJForexFileColumnBean, VJFFile, VisualJForexFileTableModel, VisualJForexFileTable> getFilesBusinessPanel() {
        // The panel is created on the first call from the navigation listener, controller and
        // access flag current at that moment. Later calls reuse the same instance.
        if (filesBusinessPanel == null) {
            filesBusinessPanel = new VisualJForexFilesBusinessPanel(getNavigationListener(), remoteStorageActionsController, fullAccess);
        }
        return filesBusinessPanel;
    }

    @Override
    protected AbstractRemoteFileDetailsPanel<VJFFile> createFileDetailsPanel(final VJFFile file) {
        // Each call builds a new VJF details panel for the given file. Folders get the VJF folder
        // panel below.
        return new VisualJForexFileDetailsPanel(file);
    }

    @Override
    protected AbstractRemoteFileDetailsPanel<RemoteFolder> createFolderDetailsPanel(final RemoteFolder folder) {
        return new VisualJForexFolderDetailsPanel(folder);
    }
}
