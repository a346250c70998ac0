/*
 * Runs the user actions of a remote storage explorer built from a folder tree, a file table, a
 * version table and a key table. Most action handlers read the current selection from these
 * widgets, ask the user through a dialog or confirmation, and pass the storage call to a
 * RemoteStorageSwingExecutor with a callback. The callback then updates the locally held folder,
 * file header, version or key objects and refreshes the affected tree node or table. The widgets
 * and panels are injected and shared with the rest of the explorer, and the executor is the only
 * part of this class that talks to storage. Several handlers assume the matching selection is
 * already in place and throw IllegalArgumentException when it is not.
 */
package com.dalralix.dds2.greed.gui.storage;

import com.dalralix.charts.data.datacache.remotestorage.data.AbstractRemoteFile;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFileContentType;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFileHeader;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFolder;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFolderContentType;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteVersion;
import com.dalralix.charts.data.datacache.remotestorage.data.key.RemoteStorageKey;
import com.dalralix.charts.data.datacache.storage.IJForexRemoteStorageManager;
import com.dalralix.charts.data.datacache.storage.IRemoteStorageManager;
import com.dalralix.charts.data.datacache.storage.RemoteStorageUtils;
import com.dalralix.charts.utils.CustomReference;
import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.file.RemoteFileUtils;
import com.dalralix.dds2.greed.gui.component.lazytree.ILazyLoadingProgressListener;
import com.dalralix.dds2.greed.gui.storage.business.NavigationBusinessPanel;
import com.dalralix.dds2.greed.gui.storage.business.TreeBusinessPanel;
import com.dalralix.dds2.greed.gui.storage.dialog.KeyEditDialog;
import com.dalralix.dds2.greed.gui.storage.dialog.NameDescription;
import com.dalralix.dds2.greed.gui.storage.dialog.NameDescriptionUserVersion;
import com.dalralix.dds2.greed.gui.storage.dialog.TitleDescriptionEditDialog;
import com.dalralix.dds2.greed.gui.storage.dialog.TitleDescriptionUserVersionEditDialog;
import com.dalralix.dds2.greed.gui.storage.dialog.ViewKeyHashDialog;
import com.dalralix.dds2.greed.gui.storage.table.file.AbstractRemoteFileTable;
import com.dalralix.dds2.greed.gui.storage.table.file.AbstractRemoteFileTableModel;
import com.dalralix.dds2.greed.gui.storage.table.key.RemoteKeyTable;
import com.dalralix.dds2.greed.gui.storage.table.version.RemoteVersionFileTable;
import com.dalralix.dds2.greed.gui.storage.tree.RemoteFileExplorerTree;
import com.dalralix.dds2.greed.gui.storage.tree.RemoteFileTreeNode;
import com.dalralix.dds2.greed.gui.storage.utils.ICallBackable;
import com.dalralix.dds2.greed.gui.storage.utils.ICallBackableWithError;
import com.dalralix.dds2.greed.gui.storage.utils.JStoreSettings;
import com.dalralix.dds2.greed.gui.storage.utils.RemoteFileContentFilesFilter;
import com.dalralix.dds2.greed.gui.storage.view.IRemoteStorageActionsController;
import com.dalralix.dds2.greed.util.IOUtils;
import com.dalralix.ui.components.optionpane.CommonOptionPane;
import com.dalralix.ui.l10n.LocalizationManager;
import com.dalralix.ui.l10n.components.JLocalizableFileChooser;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * COLUMN_BEAN is the enum of file table columns and INFO is the file header type shown in that
 * table. TABLE_MODEL ties both to the file table's model, so rows read from the file table come
 * back typed as INFO.
 */
public class RemoteFilesExplorerModel <COLUMN_BEAN extends Enum<COLUMN_BEAN>, INFO extends RemoteFileHeader,
        TABLE_MODEL extends AbstractRemoteFileTableModel<COLUMN_BEAN, INFO>> {

    /**
     * Used only to look up the default local directory for a folder's content types when a file
     * chooser opens.
     */
    private final IJForexRemoteStorageManager jforexRemoteStorage;

    /**
     * Passed to the executor and to every tree node created by createNewFolder, so new nodes load
     * their children through the same manager.
     */
    private final IRemoteStorageManager remoteStorageManager;

    private final TreeBusinessPanel treeBusinessPanel;

    private final RemoteVersionFileTable versionFileTable;

    private final RemoteKeyTable keyTable;

    /**
     * Created in the constructor and used for every remote call. Progress, error handling and
     * threading of the callbacks belong to this executor, not to this class.
     */
    private final RemoteStorageSwingExecutor remoteStorageSwingExecutor;

    private final NavigationBusinessPanel navigationBusinessPanel;

    /**
     * May be null. When present it decides whether files may be deleted; otherwise a confirmation
     * dialog asks the user.
     */
    private final IRemoteStorageActionsController remoteStorageActionsController;

    protected static final Logger LOGGER = LoggerFactory.getLogger(RemoteFilesExplorerModel.class);

    /**
     * Holds the file headers of the selected folder; the delete, edit, download, upload-version
     * and key actions read their selection from it.
     */
    private final AbstractRemoteFileTable<COLUMN_BEAN, INFO, TABLE_MODEL> fileFolderTable;

    public RemoteFilesExplorerModel(ILazyLoadingProgressListener storageProgressListener, IRemoteStorageManager remoteStorageManager,
                                    IJForexRemoteStorageManager jforexRemoteStorage,
                                    TreeBusinessPanel treeBusinessPanel, AbstractRemoteFileTable<COLUMN_BEAN, INFO, TABLE_MODEL> fileFolderTable,
                                    RemoteVersionFileTable versionFileTable, RemoteKeyTable keyTable,
                                    NavigationBusinessPanel navigationBusinessPanel,
                                    IRemoteStorageActionsController remoteStorageActionsController,
                                    JStoreSettings jstoreSettings
                                    ) {
        this.remoteStorageManager = remoteStorageManager;
        this.jforexRemoteStorage = jforexRemoteStorage;
        this.treeBusinessPanel = treeBusinessPanel;
        this.fileFolderTable = fileFolderTable;
        this.versionFileTable = versionFileTable;
        this.keyTable = keyTable;
        this.navigationBusinessPanel = navigationBusinessPanel;
        this.remoteStorageActionsController = remoteStorageActionsController;
        // This has to come after treeBusinessPanel is assigned, because getOwnerWindow reaches the
        // tree through that panel; with the fields in a different order it would throw a
        // NullPointerException. The window is captured once here, so the executor keeps the owner
        // that was found at construction time.
        this.remoteStorageSwingExecutor = new RemoteStorageSwingExecutor(storageProgressListener, remoteStorageManager, getOwnerWindow(), jstoreSettings);
    }

    /**
     * Sends file as the content of the new header remoteFile into the folder held by parentNode.
     * When the upload returns, the header is added to the node's cached children only if they are
     * already loaded; an unloaded node gets it on its next load.
     */
    public void uploadFileToNode(File file, final RemoteFileHeader remoteFile, final RemoteFileTreeNode parentNode) {
        // Only folder nodes carry a RemoteFolder user object, so the cast below would fail for any
        // other node.
        if (!parentNode.isFolder()) {
            throw new IllegalArgumentException("File upload must be in folder!");
        }
        final RemoteFolder parentFolder = (RemoteFolder) parentNode.getUserObject();
        remoteStorageSwingExecutor.uploadNewFile(file, parentFolder, remoteFile, new ICallBackable<RemoteFileHeader>() {
            @Override
            public void callBack(RemoteFileHeader param) {
                if (parentNode.areChildrenLoaded()) {
                    parentNode.getChildrenAsUserObjects().add(param);
                }
                // The subfile count is raised even when the children are not loaded, so the folder
                // shows the right count before it is expanded.
                parentNode.getRemoteFolderUserObject().incSubfilesCount();
                // Selecting the parent again makes the file table show its children, including the
                // new file.
                getTree().selectNode(parentNode);
            }
        });
    }

    /**
     * Creates a subfolder under the folder of selectedNode. The new node takes the parent's
     * accepted content type and settings, so it filters and loads like its parent.
     */
    public void createNewFolder(final RemoteFileTreeNode selectedNode, NameDescription nameDescription) {
        remoteStorageSwingExecutor.createNewFolder(selectedNode.getRemoteFolderUserObject(), nameDescription,
                new ICallBackable<RemoteFolder>() {
                    @Override
                    public void callBack(RemoteFolder param) {
                        final RemoteFileTreeNode childNode = new RemoteFileTreeNode(param, getRemoteStorageManager(),
                                getTree().getModel(), selectedNode.getRemoteFolderAcceptedContentType(), selectedNode.getJStoreSettings());
                        // When the parent's children are loaded, the new node is linked to its
                        // parent and inserted directly. Otherwise expanding the parent loads the
                        // children from storage, which already include the new folder, so
                        // inserting it as well would show it twice.
                        if (selectedNode.areChildrenLoaded()) {
                            childNode.getUserObject().setParent(selectedNode.getUserObject());
                            getTree().insertNode(selectedNode, childNode);
                        } else {
                            getTree().expandNode(selectedNode);
                        }
                        getTree().requestFocus();
                    }
                });
    }

    /**
     * Sends folders and file headers to the matching executor delete call and passes the deleted
     * object to callbacker. RemoteFolder is tested first; any other subtype throws at once, before
     * anything is sent.
     */
    private void deleteFileOrFolder(AbstractRemoteFile remoteFile, final ICallBackable<AbstractRemoteFile> callbacker) {
        if (remoteFile instanceof RemoteFolder) {
            remoteStorageSwingExecutor.deleteFolder((RemoteFolder) remoteFile, new ICallBackable<RemoteFolder>() {
                @Override
                public void callBack(RemoteFolder param) {
                    callbacker.callBack(param);
                }
            });

        } else if (remoteFile instanceof RemoteFileHeader) {
            remoteStorageSwingExecutor.deleteFile((RemoteFileHeader) remoteFile, new ICallBackable<RemoteFileHeader>() {
                @Override
                public void callBack(RemoteFileHeader param) {
                    callbacker.callBack(param);
                }
            });

        } else {
            throw new IllegalArgumentException("Can not delete file " + remoteFile);
        }
    }

    /**
     * Deletes the object behind a tree node, then removes the node and selects its parent so the
     * file table shows the parent's content.
     */
    public void deleteNode(final RemoteFileTreeNode node) {
        AbstractRemoteFile remoteFile = node.getUserObject();
        deleteFileOrFolder(remoteFile, new ICallBackable<AbstractRemoteFile>() {
            @Override
            public void callBack(AbstractRemoteFile param) {
                if (node.isFile() || node.isFolder()) {
                    // The parent is read before removeNode, because a removed node may no longer
                    // know its parent.
                    RemoteFileTreeNode parent = node.getParent();
                    getTree().removeNode(node);
                    getTree().selectNode(parent);
                } else {
                    throw new IllegalArgumentException("Can not delete node " + node);
                }
            }
        });
    }

    private RemoteFileExplorerTree getTree() {
        return this.getTreeBusinessPanel().getTree();
    }

    private IRemoteStorageManager getRemoteStorageManager() {
        return remoteStorageManager;
    }

    /**
     * Asks where to save the download, starting in the default directory for the parent folder's
     * content types and suggesting the file header's name. A cancelled chooser returns null and
     * nothing is downloaded.
     */
    public void chooseAndDownloadVersion(RemoteFileTreeNode parentFolderNode, RemoteFileHeader remoteFileHeader, RemoteVersion remoteVersion) {
        if (! parentFolderNode.isFolder()) {
            throw new IllegalArgumentException("Parent node is not folder " + parentFolderNode);
        }
        List<RemoteFileContentType> contentTypes = parentFolderNode.getRemoteFolderUserObject().getContentTypes();
        String defaulPath = jforexRemoteStorage.getDefaultPathForFilesType(contentTypes);
        final File file = JLocalizableFileChooser.saveFileWithReplacementConfirmation(
                getOwnerWindow(), defaulPath, new File(remoteFileHeader.getName()),
                new RemoteFileContentFilesFilter(contentTypes));

        if (file != null) {
            // The stream is kept in a holder so that the data callback and the error callback
            // share it. It stays empty until the first callback.
            final CustomReference<FileOutputStream> fosReference = new CustomReference<FileOutputStream>();
            remoteStorageSwingExecutor.downloadVersion(remoteVersion, new ICallBackableWithError<byte[]>() {

                @Override
                public void callBack(byte[] bytes) {
                    try {
                        if (fosReference.getReferent() == null) {
                            // The file is opened only when the first callback arrives, so the
                            // user's local file is not touched until the executor delivers a
                            // result.
                            fosReference.setReferent(IOUtils.openOutputStream(file));
                        }
                        if (bytes != null) {
                            fosReference.getReferent().write(bytes);
                            fosReference.getReferent().flush();
                        } else {
                            if (fosReference.getReferent() != null) {
                                try {
                                    fosReference.getReferent().close();
                                } catch (IOException e) {
                                }
                            }
                        }
                    } catch (IOException e) {
                        // Write and open failures go to the executor's error handling. The stream
                        // is not closed on this path.
                        remoteStorageSwingExecutor.handleError(e);
                    }
                }

                @Override
                public void handleException(Throwable exception) {
                    if (fosReference.getReferent() != null) {
                        try {
                            fosReference.getReferent().close();
                        } catch (IOException e) {
                        }
                    }
                }
            });
        }
    }

    /**
     * Deletes the selected folder after the user confirms with the folder's name. Without a
     * selected folder node it throws instead of doing nothing.
     */
    public void onFolderDelete() {
        final RemoteFileTreeNode selectedNode = getTree().getFirstSelectedNode();
        if (selectedNode == null || !selectedNode.isFolder()) {
            throw new IllegalArgumentException("Folder must be selected");
        }
        final RemoteFolder selectedFolder = selectedNode.getRemoteFolderUserObject();

        String checkMessage = "are.you.sure.you.want.to.delete.folder";
        int result = CommonOptionPane.showConfirmationMessage(getOwnerWindow(),
                LocalizationManager.getTextWithArguments(checkMessage, new Object[] {
                selectedFolder.getName()
                }));
        // The confirmation result 0 is taken as the user's approval, as in the other delete
        // actions; any other answer, including closing the dialog, cancels.
        if (result == 0) {
            deleteNode(selectedNode);
        }
    }

    /**
     * Deletes the selected version. The version must belong to a file header, because the callback
     * edits that header's version list.
     */
    public void onVersionDelete() {
        if (getVersionFileTable().getFirstSelected() == null || !(getVersionFileTable().getFirstSelected().getParent() instanceof RemoteFileHeader)) {
            throw new IllegalArgumentException("Version must be selected");
        }
        final RemoteVersion selectedVersion = getVersionFileTable().getFirstSelected();
        final RemoteFileHeader fileHeaderForVersions = selectedVersion.getParent();

        String checkMessage = "are.you.sure.you.want.to.delete.version";
        int result = CommonOptionPane.showConfirmationMessage(getOwnerWindow(),
                LocalizationManager.getTextWithArguments(checkMessage, new Object[] {
                selectedVersion.getName() + " " + selectedVersion.getVersion()
                }));
        if (result == 0) {
            remoteStorageSwingExecutor.deleteVersion(selectedVersion, new ICallBackable<RemoteVersion>() {
                @Override
                public void callBack(RemoteVersion param) {
                    if (fileHeaderForVersions == null) {
                        throw new IllegalArgumentException("fileHeaderForVersions is null");
                    }
                    // The version is taken out of the local list and the header is then rebuilt
                    // from what remains, which recomputes the version count and the last version.
                    // Deleting version 3 of versions 1, 2 and 3 leaves the count at 2 and the last
                    // version at 2.
                    fileHeaderForVersions.getVersions().remove(param);

                    updateRemoteFile(fileHeaderForVersions, fileHeaderForVersions.getVersions());
                    // The version table is cleared before the remaining versions are shown, so no
                    // row for the deleted version is left behind.
                    getVersionFileTable().getModel().clear();
                    getVersionFileTable().getModel().showVersions(fileHeaderForVersions);
                }
            });
        }
    }

    /**
     * Deletes the file headers selected in the file table from the folder selected in the tree.
     * The selected tree node is needed because it holds the cached children and subfile count that
     * the callbacks update.
     */
    public void onFileHeaderDelete() {
        final RemoteFileTreeNode selectedNode = getTree().getFirstSelectedNode();
        if (selectedNode == null) {
            throw new IllegalArgumentException("File must be selected");
        }

        int selectedRowCount = getFileTable().getSelectedRowCount();
        if (selectedRowCount > 1) {
            List<RemoteFileHeader> remoteFiles = new ArrayList<RemoteFileHeader>();
            // Selected view rows are turned into model rows first, because sorting or filtering
            // the table can make the two indices differ.
            for (int index : getFileTable().getSelectedRows()) {
                RemoteFileHeader remoteFile = (RemoteFileHeader) getFileTable().getModel().get(getFileTable().convertRowIndexToModel(index));
                remoteFiles.add(remoteFile);
            }
            // The controller, when present, takes over the decision for a group of files;
            // otherwise the user is asked once for the whole group, with the file count in the
            // message.
            boolean canDeleteRemoteFiles;
            if (remoteStorageActionsController != null) {
                canDeleteRemoteFiles = remoteStorageActionsController.canDeleteRemoteFiles(remoteFiles);
            } else {
                String checkMessage = "are.you.sure.you.want.to.delete.selected.files.param";
                int result = CommonOptionPane.showConfirmationMessage(null,
                        LocalizationManager.getTextWithArguments(checkMessage, new Object[] {
                        remoteFiles.size()
                        }));
                canDeleteRemoteFiles = (result == 0);
            }
            if (canDeleteRemoteFiles) {
                // Each file is deleted with its own remote call and the callbacks can finish in
                // any order. The counter counts finished deletions, and only the one that brings
                // it to filesToDelete refreshes the tables. With 3 files, the first two callbacks
                // only update the cached data and the third redraws.
                final int filesToDelete = remoteFiles.size();
                final AtomicInteger counter = new AtomicInteger(0);
                for (int i = 0; i < filesToDelete; i++) {
                    final RemoteFileHeader remoteFile = remoteFiles.get(i);
                    deleteFileOrFolder(remoteFile, new ICallBackable<AbstractRemoteFile>() {
                        @Override
                        public void callBack(AbstractRemoteFile param) {
                            boolean last = counter.incrementAndGet() == filesToDelete;
                            // Each callback removes its own file from the cached children and
                            // lowers the subfile count by one, so the count stays right even if
                            // the table is redrawn only once.
                            selectedNode.getChildrenAsUserObjects().remove(param);
                            if (last) {
                                getFileTable().getModel().showChildren(selectedNode);
                            }
                            selectedNode.getRemoteFolderUserObject().decSubfilesCount();
                            if (last) {
                                // Version and key tables are cleared because they belonged to the
                                // file selection, which no longer exists.
                                getVersionFileTable().getModel().clear();
                                getKeyTable().getModel().clear();
                                getTree().selectNode(selectedNode);
                            }
                        }
                    });
                }
            }
        } else {
            // With zero or one selected row this branch reads the first selected header, which is
            // null when nothing is selected.
            final RemoteFileHeader remoteFile = getFileTable().getFirstSelected();
            boolean canDeleteRemoteFile;
            if (remoteStorageActionsController != null) {
                canDeleteRemoteFile = remoteStorageActionsController.canDeleteRemoteFile(remoteFile);
            } else {
                // A read-only file gets the wording for detaching rather than deleting, but the
                // same delete call is made either way.
                String checkMessage = remoteFile.isReadOnly() ? "are.you.sure.you.want.to.detach.file" : "are.you.sure.you.want.to.delete.file";
                int result = CommonOptionPane.showConfirmationMessage(null,
                        LocalizationManager.getTextWithArguments(checkMessage, new Object[] {
                                remoteFile.getName()
                        }));
                canDeleteRemoteFile = (result == 0);
            }

            if (canDeleteRemoteFile) {
                deleteFileOrFolder(remoteFile, new ICallBackable<AbstractRemoteFile>() {
                    @Override
                    public void callBack(AbstractRemoteFile param) {
                        selectedNode.getChildrenAsUserObjects().remove(param);
                        getFileTable().getModel().showChildren(selectedNode);
                        selectedNode.getRemoteFolderUserObject().decSubfilesCount();
                        getVersionFileTable().getModel().clear();
                        getKeyTable().getModel().clear();
                        // Selecting the folder again restores the tree selection after the file
                        // table has been redrawn.
                        getTree().selectNode(selectedNode);
                    }
                });
            }
        }
    }

    /**
     * Asks for a name and description and creates the folder under the selected tree node. A
     * cancelled dialog returns null and nothing is created.
     */
    public void onNewFolder() {
        TitleDescriptionEditDialog dialog = new TitleDescriptionEditDialog(getOwnerWindow(), LocalizationManager.getText("btn.new.folder"));
        NameDescription nameDescription = dialog.getSelectedItem();
        if (nameDescription != null) {
            RemoteFileTreeNode selectedNode = getTree().getFirstSelectedNode();

            // data has been successfully obtained from dialog
            createNewFolder(selectedNode, nameDescription);
        }
    }

    /**
     * Renames or re-describes the folder selected in the tree. The dialog starts with the current
     * values and its title includes the folder name.
     */
    public void onFolderEdit() {
        final RemoteFileTreeNode selectedNode = getTree().getFirstSelectedNode();
        if (selectedNode == null) {
            throw new IllegalArgumentException("Folder is not selected for edit");
        }
        final AbstractRemoteFile selectedFile = selectedNode.getUserObject();
        if (selectedFile instanceof RemoteFolder) {
            final RemoteFolder remoteFolder = (RemoteFolder) selectedFile;
            NameDescription initNameDescription = new NameDescription(remoteFolder.getName(), remoteFolder.getDescription());
            TitleDescriptionEditDialog dialog = new TitleDescriptionEditDialog(
                    getOwnerWindow(),
                    initNameDescription,
                    LocalizationManager.getText("button.edit.folder") + " " + "\"" + remoteFolder.getName() + "\"");
            NameDescription selectedNameDescription = dialog.getSelectedItem();
            if (selectedNameDescription != null) {
                remoteStorageSwingExecutor.editFolder(remoteFolder, selectedNameDescription, new ICallBackable<RemoteFolder>() {
                    @Override
                    public void callBack(RemoteFolder param) {
                        // The tree may have been reloaded while the edit was running, so the
                        // selected node may no longer hold this folder object. In that case the
                        // node that holds it is looked up, and that node is updated instead.
                        if (selectedNode.getUserObject().equals(remoteFolder)) {
                            // The local folder object is updated in place with name, description
                            // and modification time, so every node and table that refers to it
                            // shows the new values.
                            copyChangedFolderValues(remoteFolder, param);
                            getTree().getModel().nodeChanged(selectedNode);
                        } else {
                            RemoteFileTreeNode node = getTree().findAppropriateNode(remoteFolder);
                            copyChangedFolderValues(remoteFolder, param);
                            getTree().getModel().nodeChanged(node);
                        }
                        getTree().selectNode(selectedNode);
                    }
                });
            }
        } else {
            throw new IllegalArgumentException("Folder must be selcted for edit");
        }
    }

    /**
     * Edits the title and description of the selected file header. The header's title, not its
     * file name, fills the dialog.
     */
    public void onFileHeaderEdit() {
        AbstractRemoteFile selectedFile = getFileTable().getFirstSelected();
        if (selectedFile instanceof RemoteFileHeader) {
            final RemoteFileHeader remoteFileHeader = (RemoteFileHeader) selectedFile;
            NameDescription initNameDescription = new NameDescription(remoteFileHeader.getTitle(), remoteFileHeader.getDescription());
            TitleDescriptionEditDialog dialog = new TitleDescriptionEditDialog(
                    getOwnerWindow(),
                    initNameDescription,
                    LocalizationManager.getText("button.edit.file") + " " + "\"" + remoteFileHeader.getTitle() + "\"");
            NameDescription selectedNameDescription = dialog.getSelectedItem();
            if (selectedNameDescription != null) {
                remoteStorageSwingExecutor.editFile(remoteFileHeader, selectedNameDescription, new ICallBackable<RemoteFileHeader>() {
                    @Override
                    public void callBack(RemoteFileHeader param) {
                        copyChangedFileValues(remoteFileHeader, param);
                        // The row is read before the data change event, because that event clears
                        // the selection; it is selected again afterwards so the version and key
                        // tables keep their content.
                        int selectedRow = getFileTable().getSelectedRow();
                        getFileTable().getModel().fireTableDataChanged();
                        getFileTable().getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
                    }
                });
            }
        } else {
            throw new IllegalArgumentException("File header must be selected for edit " + selectedFile);
        }
    }

    /**
     * Edits a version's user version text and description. The shared title dialog is reused, and
     * its first field gets the version caption instead of the name caption.
     */
    public void onVersionEdit() {
        AbstractRemoteFile selectedFile = getVersionFileTable().getFirstSelected();
        if (selectedFile instanceof RemoteVersion) {
            final RemoteVersion version = (RemoteVersion) selectedFile;
            // The dialog's name slot carries the user version, so getName of the result is stored
            // as the new user version by the executor's edit call.
            NameDescription nameDescription = new NameDescription(version.getUserVersion(), version.getDescription());
            TitleDescriptionEditDialog dialog = new TitleDescriptionEditDialog(
                    getOwnerWindow(),
                    nameDescription,
                    LocalizationManager.getText("button.edit.version") + " " + "\"" + version.getUserVersion() + "\""
            ) {
                private static final long serialVersionUID = 1L;

                @Override
                protected String getFirstTextFieldCaptionKey() {
                    return "column.version";
                }
            };
            NameDescription nameDescriptionUserVersion = dialog.getSelectedItem();
            if (nameDescriptionUserVersion != null) {
                remoteStorageSwingExecutor.editVersion(version, nameDescriptionUserVersion, new ICallBackable<RemoteVersion>() {
                    @Override
                    public void callBack(RemoteVersion param) {
                        copyChangedVersionValues(version, param);
                        int selectedRow = getVersionFileTable().getSelectedRow();
                        getVersionFileTable().getModel().fireTableDataChanged();
                        getVersionFileTable().getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
                    }
                });
            }
        } else {
            throw new IllegalArgumentException("Version must be selected for edit " + selectedFile);
        }
    }

    /**
     * Uploads a new file into the selected folder. The chosen file must match one of the folder's
     * content types, and the dialog asks for a title, a user version and a description.
     */
    public void onFileUpload() {
        RemoteFileTreeNode parentNode = getTree().getFirstSelectedNode();
        if (!parentNode.isFolder()) {
            throw new IllegalArgumentException("File upload must be in folder!");
        }

        List<RemoteFileContentType> contentTypes = parentNode.getRemoteFolderUserObject().getContentTypes();
        File file = JLocalizableFileChooser.openFile(getOwnerWindow(),
                jforexRemoteStorage.getDefaultPathForFilesType(contentTypes), new RemoteFileContentFilesFilter(contentTypes));
        // A cancelled chooser gives null; a directory or missing path fails isFile. Both end the
        // action without a message.
        if (file == null || !file.isFile()) {
            return;
        }
        // The chooser filter can be bypassed, for example by typing a name, so the type is checked
        // again and rejected with the list of allowed types.
        RemoteFileContentType  matchedFileContentType = RemoteStorageUtils.getMatchedContentType(contentTypes, file.getName());
        if(matchedFileContentType == null){
            String allowedTypes = RemoteStorageUtils.getTitle(contentTypes);
            CommonOptionPane.showErrorMessage(getOwnerWindow(),
                    LocalizationManager.getTextWithArguments(
                            "error.msg.selected.file.has.wrong.type", new Object[]{file.getName(), allowedTypes}));
            return;
        }

        NameDescriptionUserVersion initialItem = new NameDescriptionUserVersion();
        // Defaults: the title is the file name without its extension, for example strategy.jfx
        // gives strategy, the first user version is "1" and the description is empty.
        initialItem.setName(RemoteFileUtils.cutExtension(file.getName()));
        initialItem.setUserVersion("1");
        initialItem.setDescription("");

        TitleDescriptionUserVersionEditDialog uploadNewVersionDialog = new TitleDescriptionUserVersionEditDialog(getOwnerWindow(), initialItem,
                LocalizationManager.getText("button.upload.file") + " " + "\"" + file.getName() + "\"");
        NameDescriptionUserVersion nameDescriptionUserVersion = uploadNewVersionDialog.getSelectedItem();
        if (nameDescriptionUserVersion != null) {
            RemoteFileHeader remoteFileHeader = new RemoteFileHeader();
            remoteFileHeader.setTitle(nameDescriptionUserVersion.getName());
            // The header keeps the real file name, which onVersionUpload later compares with files
            // chosen for new versions, while the title holds the text from the dialog.
            remoteFileHeader.setName(file.getName());
            remoteFileHeader.setDescription(nameDescriptionUserVersion.getDescription());

            RemoteVersion remoteVersion = new RemoteVersion();
            remoteVersion.setUserVersion(nameDescriptionUserVersion.getUserVersion());
            // The only version carried by the new header is its last version, which holds the user
            // version for the upload.
            remoteFileHeader.setLastVersion(remoteVersion);
            RemoteFileTreeNode parentTreeFolderNode = getTree().getFirstSelectedNode();

            uploadFileToNode(file, remoteFileHeader, parentTreeFolderNode);
        }
    }

    /**
     * Uploads a new version of a file header. The header comes from the file table selection, or,
     * when nothing is selected there, from the header whose versions the version table shows.
     */
    public void onVersionUpload() {
        RemoteFileTreeNode parentNode = getTree().getFirstSelectedNode();
        final RemoteFileHeader selectedFileHeader;
        if (getFileTable().getFirstSelected() != null) {
            selectedFileHeader = getFileTable().getFirstSelected();
        } else {
            selectedFileHeader = getVersionFileTable().getModel().getLastSelectedRemoteFileHeader();
        }

        List<RemoteFileContentType> contentTypes = parentNode.getRemoteFolderUserObject().getContentTypes();
        File file = JLocalizableFileChooser.openFile(getOwnerWindow(),
                jforexRemoteStorage.getDefaultPathForFilesType(contentTypes), new RemoteFileContentFilesFilter(contentTypes));
        // The new file must have exactly the same name as the header, so a version of report.jfx
        // cannot be uploaded from report2.jfx.
        if (file == null || !file.isFile()) {
            return;
        } else if (!file.getName().equals(selectedFileHeader.getName())) {
            CommonOptionPane.showErrorMessage(getOwnerWindow(),
                    LocalizationManager.getTextWithArgumentKeys(
                            "validation.msg.new.version.and.root.have.different.names",
                            new Object[]{"<" + file.getName() + ">", "<" + selectedFileHeader.getName() + ">"}));
            return;
        } else {
            NameDescription initialItem = new NameDescription();
            // The version field is filled with the next version number computed from the header.
            initialItem.setName(String.valueOf(RemoteStorageUtils.getNextVersion(selectedFileHeader)));
            initialItem.setDescription("");

            TitleDescriptionEditDialog uploadNewVersionDialog = new TitleDescriptionEditDialog(getOwnerWindow(), initialItem,
                    LocalizationManager.getText("button.upload.version") + " " + "\"" + file.getName() + "\"") {
                private static final long serialVersionUID = 1L;

                @Override
                protected String getFirstTextFieldCaptionKey() {
                    return "column.version";
                }
            };
            NameDescription nameDescription = uploadNewVersionDialog.getSelectedItem();
            if (nameDescription != null) {
                RemoteVersion remoteVersion = new RemoteVersion();
                remoteVersion.setName(file.getName());
                remoteVersion.setDescription(nameDescription.getDescription());
                remoteVersion.setUserVersion(nameDescription.getName());

                remoteStorageSwingExecutor.uploadVersion(file, selectedFileHeader, remoteVersion, new ICallBackable<RemoteVersion>() {
                    @Override
                    public void callBack(RemoteVersion param) {
                        List<RemoteVersion> versions = selectedFileHeader.getVersions();
                        // When the versions are already loaded, the new one is added and the
                        // header is rebuilt from the list. When they are not loaded, only the
                        // count is raised, and updateRemoteFile does nothing with the null list.
                        if (versions != null) {
                            versions.add(param);
                        } else {
                            selectedFileHeader.incVersionsCount();
                        }
                        updateRemoteFile(selectedFileHeader, versions);
                        getVersionFileTable().getModel().showVersions(selectedFileHeader);
                    }
                });
            }
        }
    }

    /**
     * Downloads the newest version of the selected file header, using the version recorded as last
     * on the header.
     */
    public void onFileHeaderDownload() {
        RemoteFileTreeNode selectedNode = getTree().getFirstSelectedNode();
        RemoteFileHeader fileHeader = getFileTable().getFirstSelected();
        if (fileHeader == null || selectedNode == null) {
            throw new IllegalArgumentException("File header for download is not selected");
        }
        RemoteVersion remoteVersion = fileHeader.getLastVersion();

        chooseAndDownloadVersion(selectedNode, fileHeader, remoteVersion);
    }

    /**
     * Downloads the version selected in the version table. The selected tree node supplies the
     * content types for the save dialog.
     */
    public void onVersionDownload() {
        RemoteFileTreeNode selectedNode = getTree().getFirstSelectedNode();
        RemoteVersion remoteVersion = getVersionFileTable().getFirstSelected();
        if (remoteVersion == null || !(remoteVersion.getParent() instanceof RemoteFileHeader) || selectedNode == null) {
            throw new IllegalArgumentException("Version for download is not selected");
        }
        RemoteFileHeader fileHeader = remoteVersion.getParent();
        chooseAndDownloadVersion(selectedNode, fileHeader, remoteVersion);
    }

    /**
     * Links each version to its header, stores the list and its size, and makes the version with
     * the highest number the last version. Versions 1, 3 and 2 give last version 3. A null list
     * leaves the header untouched; an empty list sets the count to 0 and keeps the previous last
     * version.
     */
    public void updateRemoteFile(RemoteFileHeader remoteFileHeader, List<RemoteVersion> versions) {
        if (versions != null) {
            RemoteVersion lastVersion = null;
            for (RemoteVersion version : versions) {
                version.setParent(remoteFileHeader);
                // The strict comparison keeps the first of several versions with the same number.
                if (lastVersion == null || lastVersion.getVersion() < version.getVersion()) {
                    lastVersion = version;
                }
            }
            remoteFileHeader.setVersions(versions);
            remoteFileHeader.setVersionsCount(versions.size());
            if (lastVersion != null) {
                remoteFileHeader.setLastVersion(lastVersion);
            }
        }
    }

    /**
     * Fetches the versions of fileHeader, stores them on it through updateRemoteFile, and then
     * passes the updated header to callbackable.
     */
    public void loadVersions(final RemoteFileHeader fileHeader, final ICallBackable<RemoteFileHeader> callbackable) {
        remoteStorageSwingExecutor.loadVersions(fileHeader, new ICallBackable<List<RemoteVersion>>() {
            @Override
            public void callBack(List<RemoteVersion> param) {
                updateRemoteFile(fileHeader, param);
                callbackable.callBack(fileHeader);
            }
        });
    }

    /**
     * Uses the window that contains the tree. When the tree is not inside a window yet, it falls
     * back to the client frame kept in the shared context.
     */
    public Window getOwnerWindow() {
        Window parentWindow = SwingUtilities.getWindowAncestor(getTree());
        if (parentWindow == null) {
            parentWindow = ((Window) CommonContext.get(CommonContext.CLIENT_GUI));
        }
        return parentWindow;
    }

    public RemoteStorageSwingExecutor getRemoteStorageSwingExecutor() {
        return remoteStorageSwingExecutor;
    }

    private AbstractRemoteFileTable<COLUMN_BEAN, INFO, TABLE_MODEL> getFileTable() {
        return fileFolderTable;
    }

    private RemoteVersionFileTable getVersionFileTable() {
        return versionFileTable;
    }

    /**
     * Only these three fields change when a folder is edited, so they are copied onto the existing
     * object instead of replacing it, which keeps tree nodes pointing at the same instance.
     */
    private void copyChangedFolderValues(RemoteFolder target, RemoteFolder source) {
        target.setName(source.getName());
        target.setDescription(source.getDescription());
        target.setLastModified(source.getLastModified());
    }

    /**
     * Copies the title, not the name, because the edit dialog changes only the title and
     * description of a file.
     */
    private void copyChangedFileValues(RemoteFileHeader target, RemoteFileHeader source) {
        target.setTitle(source.getTitle());
        target.setDescription(source.getDescription());
        target.setLastModified(source.getLastModified());
    }

    private void copyChangedVersionValues(RemoteVersion target, RemoteVersion source) {
        target.setDescription(source.getDescription());
        target.setUserVersion(source.getUserVersion());
        target.setLastModified(source.getLastModified());
    }

    /**
     * Reloads the selected tree node, or the root when nothing is selected, so the refresh always
     * has a target.
     */
    public void refresh() {
        RemoteFileTreeNode fileTreeNode = getTree().getFirstSelectedNode();
        if (fileTreeNode == null) {
            fileTreeNode = getTree().getModel().getRoot();
        }
        final RemoteFileTreeNode targetNode = fileTreeNode;
        getTree().reloadNode(targetNode);
    }

    /**
     * Links each key to its owning header and stores the list and its size. A null list leaves the
     * header unchanged.
     */
    public void updateRemoteFileWithKeys(RemoteFileHeader remoteFileHeader, List<RemoteStorageKey> keys) {
        if (keys != null) {
            for (RemoteStorageKey key : keys) {
                key.setOwner(remoteFileHeader);
            }
            remoteFileHeader.setKeys(keys);
            remoteFileHeader.setKeysCount(keys.size());
        }
    }

    /**
     * Fetches the keys of remoteFile, stores them on it through updateRemoteFileWithKeys, and then
     * passes the header to callbackable.
     */
    public void loadKeys(final RemoteFileHeader remoteFile, final ICallBackable<RemoteFileHeader> callbackable) {
        remoteStorageSwingExecutor.loadKeys(remoteFile, new ICallBackable<List<RemoteStorageKey>>() {
            @Override
            public void callBack(List<RemoteStorageKey> param) {
                updateRemoteFileWithKeys(remoteFile, param);
                callbackable.callBack(remoteFile);
            }
        });
    }

    /**
     * Looks up the file for a key hash and shows it: the tree is expanded to the folder for the
     * file's content type, the file is added to that folder and then selected in the file table. A
     * null result means no file matches the key and is reported with the hash.
     */
    public void submitKey(final String keyHash) {
        remoteStorageSwingExecutor.submitKey(keyHash, new ICallBackable<RemoteFileHeader>() {
            @Override
            public void callBack(final RemoteFileHeader file) {
                if (file != null) {

                    final RemoteFileContentType contentType = file.getContentType();
                    final RemoteFolderContentType folderContentType = RemoteFileUtils.getFolderContentType(contentType);
                    // Counts how many times the expand callback has run. The callback may expand
                    // again using itself, and this counter stops that after the second run.
                    final AtomicLong reexpandedCount = new AtomicLong(0L);
                    ICallBackable<RemoteFileTreeNode> callbackable = new ICallBackable<RemoteFileTreeNode>() {
                        @Override
                        public void callBack(RemoteFileTreeNode parentNode) {
                            reexpandedCount.incrementAndGet();
                            // The file is added only when the folder does not already hold a child
                            // with its id, so a file that is already listed is not shown twice.
                            if (!parentNode.containsChildUserObjectId(file.getId())) {
                                parentNode.getChildrenAsUserObjects().add(file);
                            }
                            List<AbstractRemoteFile> children = parentNode.getChildrenAsUserObjects();
                            // The subfile count is rebuilt from the children that are file
                            // headers. A folder holding 2 subfolders and 3 files gets a count of
                            // 3.
                            long subfilesCount = 0L;
                            for (AbstractRemoteFile child : children) {
                                if (child instanceof RemoteFileHeader) {
                                    subfilesCount++;
                                }
                            }
                            boolean hadAnyChildren = parentNode.getAllowsChildren();
                            parentNode.getRemoteFolderUserObject().setSubfilesCount(subfilesCount);

                            // On the first run, a folder that already had children is reset and
                            // expanded again with this same callback, so its children are loaded
                            // from storage. The second run skips this branch and selects the file.
                            // A folder without children selects the file on the first run.
                            if (hadAnyChildren && reexpandedCount.get() < 2L) {
                                getTree().resetNode(parentNode);
                                getTreeBusinessPanel().expandTreeNode(folderContentType, this);
                            } else {
                                getTree().selectNode(parentNode);
                                // The child is taken by id from the folder, which after a reload
                                // can be a different object from file. It is cast to the file
                                // table's row type without a check.
                                INFO child = (INFO) parentNode.getChildUserObjectById(file.getId());
                                child.setParent(parentNode.getRemoteFolderUserObject());
                                getFileTable().select(child);
                            }
                        }
                    };

                    getTreeBusinessPanel().expandTreeNode(folderContentType, callbackable);
                    // The key field is cleared only when a file was found; on failure the hash
                    // stays so the user can correct it.
                    getNavigationBusinessPanel().getTxtKey().setText("");
                } else {
                    CommonOptionPane.showErrorMessage(getOwnerWindow(),
                            LocalizationManager.getTextWithArgumentKeys("error.msg.no.remote.file.for.key", new Object[] {"<" + keyHash + ">"}));
                }
            }
        });
    }

    /**
     * Edits the selected key in a dialog and writes the stored result back onto the existing key
     * object, so the table row keeps the same instance.
     */
    public void onKeyEdit() {
        final RemoteStorageKey selectedKey = getKeyTable().getFirstSelected();
        // The row is read before the dialog opens, because the data change event after the edit
        // clears the table selection.
        int selectedRow = getKeyTable().getSelectedRow();
        if (selectedKey == null) {
            throw new IllegalArgumentException("The key is not selected");
        }

        KeyEditDialog dialog = new KeyEditDialog(selectedKey, getOwnerWindow(), null);
        final RemoteStorageKey updatedKey = dialog.getKey();
        if (updatedKey == null) {
            return;
        }
        // The dialog result is treated as a separate key object, so it gets the selected key's id,
        // which the edit call needs to identify the key.
        updatedKey.setId(selectedKey.getId());

        remoteStorageSwingExecutor.editKey(updatedKey, new ICallBackable<RemoteStorageKey>() {
            @Override
            public void callBack(RemoteStorageKey param) {
                // Every field comes from the returned key, not from the dialog input, so values
                // set by storage, such as the hash, status and modification time, are shown.
                selectedKey.setName(param.getName());
                selectedKey.setDescription(param.getDescription());
                selectedKey.setExecutionPlace(param.getExecutionPlace());
                selectedKey.setExecutionPlatform(param.getExecutionPlatform());
                selectedKey.setFrom(param.getFrom());
                selectedKey.setTo(param.getTo());
                selectedKey.setSessionCount(param.getSessionCount());
                selectedKey.setHash(param.getHash());
                selectedKey.setLastModified(param.getLastModified());
                selectedKey.setStatus(param.getStatus());
                selectedKey.setStatusChangeDate(param.getStatusChangeDate());
                selectedKey.setStatusComment(param.getStatusComment());
                selectedKey.setType(param.getType());
                selectedKey.setCreated(param.getCreated());
                selectedKey.setId(param.getId());
                selectedKey.setDistributionType(param.getDistributionType());
                selectedKey.setPrice(param.getPrice());
                selectedKey.setCurrency(param.getCurrency());

                getKeyTable().getModel().fireTableDataChanged();
                getKeyTable().getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
            }
        });
    }

    /**
     * Creates a key for the file selected in the file table or, when none is selected there, for
     * the header of the selected version.
     */
    public void onNewKey() {
        final RemoteFileHeader remoteFile;
        if (fileFolderTable.getFirstSelected() == null) {
            RemoteVersion remoteVersion = versionFileTable.getFirstSelected();
            if (remoteVersion == null || !(remoteVersion.getParent() instanceof RemoteFileHeader)) {
                throw new IllegalArgumentException("The remote file is not selected");
            }
            remoteFile = remoteVersion.getParent();
        } else {
            remoteFile = fileFolderTable.getFirstSelected();
        }

        KeyEditDialog dialog = new KeyEditDialog(getOwnerWindow(), remoteFile);
        RemoteStorageKey key = dialog.getKey();
        if (key == null) {
            return;
        } else {
            remoteStorageSwingExecutor.createNewKey(key, remoteFile, new ICallBackable<RemoteStorageKey>() {
                @Override
                public void callBack(RemoteStorageKey param) {
                    // The new key is shown, linked to its file, and counted. It is added to the
                    // file's key list, which is therefore expected to be loaded already.
                    getKeyTable().getModel().add(param);
                    param.setOwner(remoteFile);
                    remoteFile.incKeysCount();
                    remoteFile.getKeys().add(param);
                }
            });
        }
    }

    /**
     * Deletes the selected key after confirmation. Unlike onNewKey, this needs a selection in the
     * file table and does not use the version table.
     */
    public void onKeyDelete() {
        final RemoteFileHeader remoteFile = fileFolderTable.getFirstSelected();
        if (remoteFile == null) {
            throw new IllegalArgumentException("The remote file is not selected");
        }
        final RemoteStorageKey selectedKey = getKeyTable().getFirstSelected();
        if (selectedKey == null) {
            throw new IllegalArgumentException("The key is not selected");
        }

        int result = CommonOptionPane.showConfirmationMessage(getOwnerWindow(),
                LocalizationManager.getTextWithArguments("are.you.sure.you.want.to.delete.key", new Object[] {
                selectedKey.getName()
                }));
        if (result == 0) {
            remoteStorageSwingExecutor.deleteKey(selectedKey, new ICallBackable<Void>() {
                @Override
                public void callBack(Void param) {
                    // The count is lowered and the key removed from the local list before the key
                    // table is redrawn from that list.
                    remoteFile.decKeysCount();
                    remoteFile.getKeys().remove(selectedKey);
                    getKeyTable().getModel().showKeys(remoteFile);
                }
            });
        }
    }

    /**
     * Shows the selected key's hash in a dialog. Nothing is sent to storage.
     */
    public void onViewHashKey() {
        final RemoteStorageKey selectedKey = getKeyTable().getFirstSelected();
        if (selectedKey == null) {
            throw new IllegalArgumentException("The key is not selected");
        }

        new ViewKeyHashDialog(getOwnerWindow(), selectedKey);
    }

    public RemoteKeyTable getKeyTable() {
        return keyTable;
    }

    public NavigationBusinessPanel getNavigationBusinessPanel() {
        return navigationBusinessPanel;
    }

    public TreeBusinessPanel getTreeBusinessPanel() {
        return treeBusinessPanel;
    }

    /**
     * May return null when no controller was injected.
     */
    public IRemoteStorageActionsController getRemoteStorageActionsController() {
        return remoteStorageActionsController;
    }
}
