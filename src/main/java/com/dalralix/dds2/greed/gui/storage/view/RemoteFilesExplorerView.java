/*
 * Explorer view for general remote storage files. It fills the generic explorer base with the
 * remote-file table types, the files business panel and the file and folder detail panels.
 * doLaunch() prepares the tree and expands the folder matching the root's accepted content type,
 * if the root has one. It then asks the storage executor to load the community user, whose info
 * goes to the navigation panel. getFilesBusinessPanel() creates its panel on first use and reuses
 * it afterwards.
 */
package com.dalralix.dds2.greed.gui.storage.view;

import com.dalralix.charts.data.datacache.remotestorage.data.CommunityUser;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFileHeader;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFolder;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFolderContentType;
import com.dalralix.charts.data.datacache.storage.IJForexRemoteStorageManager;
import com.dalralix.charts.data.datacache.storage.IRemoteStorageManager;
import com.dalralix.dds2.greed.gui.storage.business.AbstractFilesBusinessPanel;
import com.dalralix.dds2.greed.gui.storage.business.FilesBusinessPanel;
import com.dalralix.dds2.greed.gui.storage.panel.AbstractRemoteFileDetailsPanel;
import com.dalralix.dds2.greed.gui.storage.panel.RemoteFileDetailsPanel;
import com.dalralix.dds2.greed.gui.storage.panel.RemoteFolderDetailsPanel;
import com.dalralix.dds2.greed.gui.storage.table.file.RemoteFileColumnBean;
import com.dalralix.dds2.greed.gui.storage.table.file.RemoteFileTable;
import com.dalralix.dds2.greed.gui.storage.table.file.RemoteFileTableModel;
import com.dalralix.dds2.greed.gui.storage.tree.RemoteFileTreeNode;
import com.dalralix.dds2.greed.gui.storage.utils.ICallBackable;
import com.dalralix.dds2.greed.gui.storage.utils.ICallBackableWithError;
import com.dalralix.dds2.greed.gui.storage.utils.JStoreSettings;

/**
 * Files explorer wrapper.<br>
 * Includes:
 * <ul>
 * <li>tree window</li>
 * <li>table with file details window</li>
 * </ul>
 */
public class RemoteFilesExplorerView extends AbstractRemoteFilesExplorerView<RemoteFileColumnBean, RemoteFileHeader, RemoteFileTableModel, RemoteFileTable>{

    private static final long serialVersionUID = 1L;
    /**
     * Label for the tree root, returned by getRootName().
     */
    public static final String REMOTE_STORAGE = "Remote Storage";

    /**
     * Each constructor passes its arguments straight to the base constructor. The overloads differ
     * only in whether a full-access flag and a folder content type are supplied.
     */
    public RemoteFilesExplorerView(
        IRemoteStorageManager remoteStorageManager,
        IJForexRemoteStorageManager jforexRemoteStorage,
        boolean fullAccess,
        IRemoteStorageActionsController remoteStorageActionsController,
        JStoreSettings jstoreSettings) {
        super(remoteStorageManager, jforexRemoteStorage, fullAccess, remoteStorageActionsController, jstoreSettings);
    }

    public RemoteFilesExplorerView(
        IRemoteStorageManager remoteStorageManager,
        IJForexRemoteStorageManager jforexRemoteStorage,
        boolean fullAccess,
        RemoteFolderContentType remoteFolderContentType,
        IRemoteStorageActionsController remoteStorageActionsController,
        JStoreSettings jstoreSettings) {
        super(remoteStorageManager, jforexRemoteStorage, fullAccess, remoteFolderContentType,
                remoteStorageActionsController, jstoreSettings);
    }
    
    public RemoteFilesExplorerView(
        IRemoteStorageManager remoteStorageManager,
        IJForexRemoteStorageManager jforexRemoteStorage,
        IRemoteStorageActionsController remoteStorageActionsController,
        JStoreSettings jstoreSettings) {
        super(remoteStorageManager, jforexRemoteStorage, remoteStorageActionsController, jstoreSettings);
    }    
    
    @Override
    protected void doLaunch() {
        // Row 0 is the root. It is collapsed and then expanded before being hidden, so its
        // children stay shown as the top-level rows.
        getTreeBusinessPanel().getTree().collapseRow(0);
        getTreeBusinessPanel().getTree().expandRow(0);
        getTreeBusinessPanel().getTree().setRootVisible(false);
        
        // When the root carries an accepted content type, the matching folder node is expanded.
        // The callback does nothing once the expansion completes.
        RemoteFolderContentType remoteFolderAcceptedContentType = this.getTreeBusinessPanel().getTree().getModel().getRoot().getRemoteFolderAcceptedContentType();
        if(remoteFolderAcceptedContentType != null) {
            this.getTreeBusinessPanel().expandTreeNode(remoteFolderAcceptedContentType, new ICallBackable<RemoteFileTreeNode>() {
                @Override
                public void callBack(final RemoteFileTreeNode parentNode) {

                }
            });
        }
        
        // Only a successful load updates the navigation panel with the user's info. A failure is
        // ignored and leaves the panel as it was.
        final ICallBackableWithError<CommunityUser> callback = new ICallBackableWithError<CommunityUser>() {
            @Override
            public void callBack(final CommunityUser communityUser) {
                getRemoteFilesExplorerModel().getNavigationBusinessPanel().showCommunityUserInfo(communityUser);
            }
            @Override
            public void handleException(Throwable e) {

            }
        };
        // The load runs through the explorer model's storage executor, which reports back through
        // the callback above.
        getRemoteFilesExplorerModel().getRemoteStorageSwingExecutor().loadCommunityUser(callback,false);
    }

    @Override
    protected String getRootName() {
        return REMOTE_STORAGE;
    }
    
    /* ****************************************************** *\
     * * Methods - Override From AbstractRemoteFilesExplorer  * *
     \* ****************************************************** */
    @Override
    protected AbstractFilesBusinessPanel<RemoteFileColumnBean, RemoteFileHeader, RemoteFileTableModel, RemoteFileTable> getFilesBusinessPanel() {
        // The panel is built on the first call from the navigation listener, controller and access
        // flag current at that moment. Later calls return the same instance, so changes to those
        // values after the first call do not reach the panel.
        if (filesBusinessPanel == null) {
            filesBusinessPanel = new FilesBusinessPanel(getNavigationListener(), remoteStorageActionsController, fullAccess);
        }
        return filesBusinessPanel;
    }
    
    @Override
    protected AbstractRemoteFileDetailsPanel<RemoteFileHeader> createFileDetailsPanel(final RemoteFileHeader file) {
        // Each call builds a new details panel for the given file. Folders get their own panel
        // type below.
        return new RemoteFileDetailsPanel(file);
    }

    @Override
    protected AbstractRemoteFileDetailsPanel<RemoteFolder> createFolderDetailsPanel(final RemoteFolder folder) {
        return new RemoteFolderDetailsPanel(folder);
    }

}
