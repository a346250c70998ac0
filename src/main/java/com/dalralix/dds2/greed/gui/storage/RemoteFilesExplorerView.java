/*
 * Shows remote storage as a Swing panel with several parts: a lazily loaded folder tree on the
 * left, a table of the selected folder's subfolders and file headers on the right, an optional
 * versions table under that table, a details panel at the bottom, and a control bar with
 * breadcrumb navigation, refresh and a quick-search field. Almost every component is built on
 * first access by its getter. The constructor builds the tree, both tables and the progress
 * listener first, then hands them to RemoteFilesExplorerModel, which carries out the storage
 * actions behind the buttons. Selection events from the tree, from either table and from finished
 * child loading are routed through selectionChanged. That method refills the table, shows or hides
 * the versions table, moves the breadcrumb, rebuilds the details panel, recomputes which buttons
 * are enabled and notifies registered RemoteFilesSelectionListeners. Callers construct the view
 * and then call launch exactly once.
 */
package com.dalralix.dds2.greed.gui.storage;

import com.dalralix.charts.data.datacache.remotestorage.data.AbstractRemoteFile;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFileHeader;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFolder;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteVersion;
import com.dalralix.charts.data.datacache.storage.IRemoteStorageManager;
import com.dalralix.dds2.greed.gui.component.lazytree.ILazyLoadingProgressListener;
import com.dalralix.dds2.greed.gui.component.lazytree.LazyLoadingListener;
import com.dalralix.dds2.greed.gui.component.lazytree.LazyLoadingTreeNode;
import com.dalralix.dds2.greed.gui.l10n.components.JLocalizableButton;
import com.dalralix.dds2.greed.gui.l10n.components.JLocalizableCheckBox;
import com.dalralix.dds2.greed.gui.resizing.components.ResizableIcon;
import com.dalralix.dds2.greed.gui.storage.breadscrumb.RemoteFolderBreadscrumbModel;
import com.dalralix.dds2.greed.gui.storage.breadscrumb.RemoteFolderNavigationPanel;
import com.dalralix.dds2.greed.gui.storage.breadscrumb.RemoteFolderSelectionListener;
import com.dalralix.dds2.greed.gui.storage.panel.AbstractRemoteFileDetailsPanel;
import com.dalralix.dds2.greed.gui.storage.panel.RemoteFileDetailsPanel;
import com.dalralix.dds2.greed.gui.storage.panel.RemoteFolderDetailsPanel;
import com.dalralix.dds2.greed.gui.storage.panel.RemoteVersionDetailsPanel;
import com.dalralix.dds2.greed.gui.storage.table.FolderFilesTablePopupMenu;
import com.dalralix.dds2.greed.gui.storage.table.RemoteAbstractFileTable;
import com.dalralix.dds2.greed.gui.storage.table.RemoteAbstractFileTableModel;
import com.dalralix.dds2.greed.gui.storage.table.RemoteVersionFileTable;
import com.dalralix.dds2.greed.gui.storage.table.RemoteVersionTableModel;
import com.dalralix.dds2.greed.gui.storage.tree.IActiveSelectionListener;
import com.dalralix.dds2.greed.gui.storage.tree.RemoteFileExplorerTree;
import com.dalralix.dds2.greed.gui.storage.tree.RemoteFileExplorerTreeModel;
import com.dalralix.dds2.greed.gui.storage.tree.RemoteFileRootTreeNode;
import com.dalralix.dds2.greed.gui.storage.tree.RemoteFileTreeModelAdapter;
import com.dalralix.dds2.greed.gui.storage.tree.RemoteFileTreeNode;
import com.dalralix.dds2.greed.gui.storage.utils.ICallBackable;
import com.dalralix.dds2.greed.gui.storage.utils.IconBorder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.MutableTreeNode;

public class RemoteFilesExplorerView extends JPanel {

    /**
     * Animated image shown by the loading label while the shared progress listener reports that
     * lazy loading is running.
     */
    private static final Icon PROGRESS_IMAGE = loadIcon("titlebar_icon_loading.gif");
    private static final long serialVersionUID = 1L;
    /**
     * Selector keys tell selectionChanged which component raised the change. They are compared
     * only with equals, so each value just has to differ from the other two.
     */
    private static final String TREE = "tree";
    private static final String FOLDERS_FILES_TABLE = "foldersFiles";
    private static final String VERSIONS_TABLE = "vesions";
    private RemoteFileExplorerTreeModel fileExplorerTreeModel;
    private RemoteFileExplorerTree tree;
    /**
     * Synthetic root folder that exists only in memory. Its null id makes the permission checks
     * refuse adding or uploading to it and refuse editing or deleting its direct child folders.
     */
    private final RemoteFolder rootUserObject;
    private ILazyLoadingProgressListener storageProgressListener;
    private JPanel leftButtonsPanel;
    private JPanel rightButtonsPanel;
    private JLocalizableButton btnReset;
    private JLocalizableButton btnAddFolder;
    private JLocalizableButton btnEditFolder;
    private JLocalizableButton btnDeleteFolder;
    private JLocalizableButton btnUploadFile;
    private JLocalizableButton btnUploadVersion;
    private JLocalizableButton btnEdit;
    private JLocalizableButton btnDelete;
    private JLocalizableButton btnDownload;
    private JSplitPane mainSplitPane;
    private JSplitPane detailesSplitPane;
    private JPanel fileDetailsPanel;
    private JLabel lblLoadingPorgress;
    private JTextField txtSearch;
    private RemoteVersionFileTable versionFileTable;
    private RemoteVersionTableModel versionTableModel;
    private RemoteAbstractFileTable foldersFileHeadersTable;
    private RemoteAbstractFileTableModel foldersFileHeadersModel;

    private final RemoteFilesExplorerModel remoteFilesExplorerModel;
    /**
     * Guards launch so that a second call fails instead of collapsing and expanding the root
     * again.
     */
    private boolean launched;
    private JPanel versionsFilesPanel;
    private JSplitPane versionsSplitPane;
    /**
     * True while versionsFilesPanel shows the split pane with the versions table. The asynchronous
     * version-load callback also reads it, so results that arrive after the table was hidden are
     * dropped.
     */
    private boolean isVersionsTableVisible;
    /**
     * Size for the icon-only folder buttons above the tree.
     */
    private final Dimension SMALL_BUTTON_DIMENSION = new Dimension(25, 25);
    /**
     * Notified once per selectionChanged call, in registration order. A listener added twice is
     * notified twice, and one remove call takes out only the first copy.
     */
    private final List<RemoteFilesSelectionListener> remoteFilesSelectionListeners = new Vector<RemoteFilesSelectionListener>();
    /**
     * When false, the button rows above the tree and the tables are never added to the layout. The
     * buttons are still created and their enabled state is still updated.
     */
    private final boolean showHeaderButtons;
    /**
     * Set on the first resize with a positive height, so the details divider is placed only once
     * and later user adjustments are left alone.
     */
    private boolean splitPaneTuned;
    private JPanel controlPanel;
    private RemoteFolderNavigationPanel remoteFolderNavigationPanel;
    private RemoteFolderBreadscrumbModel remoteFolderBreadscrumbModel;
    private JTextField txtKey;
    private JLocalizableButton btnSubmitKey;
    private JLocalizableCheckBox checkAdvancedView;
    private final RemoteFileRootTreeNode rootNode;

    public RemoteFilesExplorerView(Window ownerWindow, IRemoteStorageManager remoteStorageManager) {
        this(ownerWindow, remoteStorageManager, true);
    }

    /**
     * Order matters here. rootNode must exist before getTree runs, because the tree model wraps
     * it. The breadcrumb model must be assigned before init, because init builds the navigation
     * panel from it. The model receives the same tree and table instances that init later places
     * in the layout.
     */
    public RemoteFilesExplorerView(Window ownerWindow, IRemoteStorageManager remoteStorageManager,
            boolean showHeaderButtons) {
        this.rootUserObject = createRoot();
        this.showHeaderButtons = showHeaderButtons;
        this.rootNode = new RemoteFileRootTreeNode(rootUserObject, remoteStorageManager);
        this.remoteFilesExplorerModel = new RemoteFilesExplorerModel(ownerWindow, getStorageProgressListener(),
                remoteStorageManager, getTree(), getFoldersFileHeadersTable(), getVersionFileTable());
        this.remoteFolderBreadscrumbModel = new RemoteFolderBreadscrumbModel(rootNode);
        init();
        this.launched = false;
    }

    /**
     * Collapsing and then expanding row 0 makes the root expand afresh even if it is already open.
     * Hiding the root afterwards lets the top-level folders appear as the visible roots. A second
     * call throws IllegalStateException.
     */
    public void launch() {
        if (launched) {
            throw new IllegalStateException("Already launched");
        }
        getTree().collapseRow(0);
        getTree().expandRow(0);
        getTree().setRootVisible(false);
        this.launched = true;
    }

    /**
     * The subfile and subfolder counts are set to 1 and the id to null. The null id is what every
     * canAdd, canUpload and canEditDeleteFolder check tests.
     */
    private RemoteFolder createRoot() {
        RemoteFolder root = new RemoteFolder();
        root.setCreated(System.currentTimeMillis());
        root.setName("Remote Storage");
        root.setId(null);
        root.setOwnerId(0L);
        root.setSubfilesCount(1L);
        root.setSubfoldersCount(1L);
        return root;
    }

    /**
     * The control bar goes to the north and the vertical details split fills the centre. The
     * split's divider can only be placed well once the panel has a real height, hence the resize
     * listener.
     */
    private void init() {
        setLayout(new BorderLayout());

        add(getControlPanel(), BorderLayout.NORTH);
        add(getDetailesSplitPane(), BorderLayout.CENTER);

        // Setting a better details split pane position as early as possible
        this.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                int height = RemoteFilesExplorerView.this.getSize().height;
                // Before the first layout pass the height is 0, so that event is ignored. The flag
                // is set immediately, so repeated resize events queue the adjustment at most once.
                if (height > 0 && !splitPaneTuned) {
                    splitPaneTuned = true;

                    // Deferred so the divider is set after the current layout pass has sized the
                    // split pane. Example: height 500 gives divider 400, leaving the details panel
                    // 100 pixels. Height 150 is not above 200, so the divider is 150 - 50 = 100
                    // and details get a third.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            int desiredDetailesPanelHeight = 100;
                            int dividerLocation;
                            int panelHeigh = RemoteFilesExplorerView.this.getSize().height;
                            if (panelHeigh > 2 * desiredDetailesPanelHeight) {
                                dividerLocation = panelHeigh - desiredDetailesPanelHeight;
                            } else {
                                dividerLocation = panelHeigh - panelHeigh / 3;
                            }
                            getDetailesSplitPane().setDividerLocation(dividerLocation);
                        }
                    });
                }
            }
        });
    }

    /**
     * Created once, and rootNode is given a back-reference to the same model, so nodes and the
     * model refer to each other.
     */
    private RemoteFileExplorerTreeModel getFileExplorerTreeModel() {
        if (fileExplorerTreeModel == null) {
            fileExplorerTreeModel = new RemoteFileExplorerTreeModel(rootNode);
            rootNode.setModel(fileExplorerTreeModel);
        }
        return fileExplorerTreeModel;
    }

    /**
     * Built on first call, which is during construction, and wired so that tree selection and
     * child loading both drive selectionChanged.
     */
    private RemoteFileExplorerTree getTree() {
        if (tree == null) {
            tree = new RemoteFileExplorerTree(getFileExplorerTreeModel(), getStorageProgressListener());
            tree.addTreeSelectionListener(new TreeSelectionListener() {
                @Override
                public void valueChanged(TreeSelectionEvent e) {
                    // Ignores events that leave nothing selected or that have no new lead path,
                    // such as a selection being cleared, so the tables keep their content.
                    if (tree.getLastSelectedPathComponent() == null) {
                        return;
                    }
                    // only react when there is a new lead selection
                    if (e.getNewLeadSelectionPath() != null) {
                        selectionChanged(TREE);
                    }
                }
            });
            tree.getModel().addTreeModelListener(new RemoteFileTreeModelAdapter() {
                @Override
                public void treeNodesInserted(TreeModelEvent e) {
                }
            });
            tree.addActiveSelectionListener(new IActiveSelectionListener() {
                @Override
                public void activeSelectionChanged(boolean isSelectionActive) {
                }
            });
            // Runs when lazy loading delivers a node's children. Null-id children placed directly
            // under the tree root are expanded automatically.
            tree.getController().addLazyLoadingListener(new LazyLoadingListener() {
                @Override
                public void childrenLoaded(LazyLoadingTreeNode targetNode, MutableTreeNode[] children) {
                    if (children != null) {
                        for (MutableTreeNode child : children) {
                            if (child instanceof RemoteFileTreeNode) {
                                RemoteFileTreeNode node = (RemoteFileTreeNode) child;
                                if (node.getUserObject().getId() == null
                                        && node.getParent() == getFileExplorerTreeModel().getRoot()) {
                                    tree.expandNode(node);
                                }
                            }
                        }
                    }
                    // Rerun unconditionally because selectionChanged fills the folder table only
                    // once the selected folder reports its children as loaded. The first pass may
                    // have found them unloaded.
                    selectionChanged(TREE);
                }
            });
        }
        return tree;
    }

    /**
     * Central refresh for any selection source. The tree node is read in every case, so folder
     * buttons and the breadcrumb always follow the tree. File and version buttons follow whichever
     * component raised the event.
     */
    private void selectionChanged(String selector) {
        RemoteFileTreeNode selectedNode = getTree().getFirstSelectedNode();
        AbstractRemoteFile selectedFile = null;

        // A tree change resets the right side: versions are hidden, the table is emptied, and it
        // is refilled only for a folder whose children are already loaded. The search text is
        // cleared before the filter is reapplied, so the new folder starts unfiltered.
        if (TREE.equals(selector)) {
            getTree().setSelectionActive(true);
            selectedFile = selectedNode != null ? selectedNode.getUserObject() : null;

            setVersionsVisible(false);
            getFoldersFileHeadersModel().clear();

            if (selectedNode != null && selectedNode.isFolder() && selectedNode.areChildrenLoaded()) {
                getTxtSearch().setText("");
                getFoldersFileHeadersModel().showChildren(selectedNode);
                applyFilter();
            }
        } else {
            getTree().setSelectionActive(false);
            // A file header whose versions are already known shows them at once. A header with
            // null versions hides the versions table; loading them on demand goes through the
            // table's popup menu.
            if (FOLDERS_FILES_TABLE.equals(selector)) {
                selectedFile = getFoldersFileHeadersTable().getFirstSelected();
                if (selectedFile instanceof RemoteFolder) {
                    setVersionsVisible(false);
                } else if (selectedFile instanceof RemoteFileHeader) {
                    if (((RemoteFileHeader) selectedFile).getVersions() != null) {
                        showVersions((RemoteFileHeader) selectedFile);
                    } else {
                        setVersionsVisible(false);
                    }
                }
            } else if (VERSIONS_TABLE.equals(selector)) {
                selectedFile = getVersionFileTable().getFirstSelected();
                // A version selection clears the folder table's selection. Through that table's
                // selection listener this can call this method again with the folders selector
                // before the current call finishes.
                if (selectedFile != null) {
                    getFoldersFileHeadersTable().clearSelection();
                }
            } else {
                throw new IllegalArgumentException("Unsupported selector " + selector);
            }
        }

        // A folder node is shown in the breadcrumb itself. For any other node its parent is shown,
        // and a parentless non-folder leaves the breadcrumb unchanged.
        if (selectedNode != null) {
            if (selectedNode.isFolder()) {
                getRemoteFolderNavigationPanel().show(selectedNode);
            } else if (selectedNode.getParent() != null) {
                getRemoteFolderNavigationPanel().show(selectedNode.getParent());
            }
        }

        updateDetailsPanel(selectedFile, selectedNode);

        // The same flag drives both Edit and Delete. The folder pair likewise share one check,
        // based on the tree node rather than on the table selection.
        boolean canFileOrVersionDelete = canEditDeleteFileOrVersion(selectedFile);
        getBtnDelete().setEnabled(canFileOrVersionDelete);
        getBtnEdit().setEnabled(canFileOrVersionDelete);
        boolean canEditDeleteFolder = canEditDeleteFolder(selectedNode);
        getBtnDeleteFolder().setEnabled(canEditDeleteFolder);
        getBtnEditFolder().setEnabled(canEditDeleteFolder);

        boolean canUploadFile = canUploadFile(selectedNode);
        getBtnUploadFile().setEnabled(canUploadFile);

        boolean canUploadVersion = canUploadVersion(selectedFile);
        getBtnUploadVersion().setEnabled(canUploadVersion);
        boolean canAdd = canAddToTargetNode(selectedNode);
        getBtnAddFolder().setEnabled(canAdd);
        boolean canReset = canResetNode(selectedNode);
        getBtnReset().setEnabled(canReset);
        boolean canDownload = canDownload();
        getBtnDownload().setEnabled(canDownload);
        fireRemoteFilesSelectionChanged();
    }

    /**
     * Prefers the table or version selection and falls back to the tree node's object. If both are
     * null the previous details panel stays in place rather than being emptied.
     */
    private void updateDetailsPanel(AbstractRemoteFile selectedFile, RemoteFileTreeNode selectedNode) {
        AbstractRemoteFile fileForDetails = null;

        if (selectedFile != null) {
            fileForDetails = selectedFile;
        } else if (selectedNode != null) {
            fileForDetails = selectedNode.getUserObject();
        }

        if (fileForDetails != null) {
            getFileDetailsPanel().removeAll();
            JPanel detailsPanel = createFileDetailsPanel(fileForDetails);
            if (detailsPanel != null) {
                getFileDetailsPanel().add(detailsPanel, BorderLayout.CENTER);
            }
            getFileDetailsPanel().revalidate();
            getFileDetailsPanel().repaint();
        }
    }

    /**
     * True only for versions and file headers, so folders and null disable the file-level Edit and
     * Delete.
     */
    private boolean canEditDeleteFileOrVersion(AbstractRemoteFile selectedFile) {
        boolean result = false;
        if (selectedFile instanceof RemoteVersion || selectedFile instanceof RemoteFileHeader) {
            result = true;
        }
        return result;
    }

    /**
     * Shows whatever versions the header already holds. If they are null, it asks the model to
     * load them and redraws from the callback, but only if the versions table is still visible by
     * then.
     */
    private void showVersions(RemoteFileHeader remoteFileHeader) {
        setVersionsVisible(true);
        getVersionTableModel().showVersions(remoteFileHeader);

        if (remoteFileHeader.getVersions() == null) {
            remoteFilesExplorerModel.loadVersions(remoteFileHeader, new ICallBackable<RemoteFileHeader>() {
                @Override
                public void callBack(RemoteFileHeader param) {
                    if (isVersionsTableVisible) {
                        getVersionTableModel().showVersions(param);
                    }
                }
            });
        }
    }


    /**
     * A folder qualifies only when it has a parent whose id is non-null. The hidden root and any
     * folder directly under a null-id folder, such as the top-level folders under the synthetic
     * root, therefore cannot be edited or deleted.
     */
    private boolean canEditDeleteFolder(RemoteFileTreeNode node) {
        boolean canDelete = false;
        if (node != null) {
            if (node.isFolder()) {
                if (node.getParent() != null) {
                    RemoteFileTreeNode parent = node.getParent();
                    canDelete = parent.getUserObject().getId() != null;
                }
            }
        }
        return canDelete;
    }

    /**
     * Ignores the selector and reads both tables directly. It is true when a version is selected
     * or when the folder table's selection is a file header, but not when it is a folder.
     */
    private boolean canDownload() {
        boolean result = getVersionFileTable().getFirstSelected() != null
                || getFoldersFileHeadersTable().getFirstSelected() instanceof RemoteFileHeader;
        return result;
    }

    private boolean canUploadVersion(AbstractRemoteFile selectedFile) {
        boolean result = selectedFile instanceof RemoteFileHeader;
        return result;
    }

    /**
     * Requires a folder node with a non-null id, so uploading into the synthetic root is refused.
     */
    private boolean canUploadFile(RemoteFileTreeNode node) {
        boolean result = node != null && node.getUserObject().getId() != null && node.isFolder();
        return result;
    }

    /**
     * Returns null for null and throws IllegalArgumentException for any AbstractRemoteFile subtype
     * other than the three handled here.
     */
    private AbstractRemoteFileDetailsPanel<?> createFileDetailsPanel(AbstractRemoteFile file) {
        if (file == null) {
            return null;
        }

        AbstractRemoteFileDetailsPanel<?> panel;
        if (file instanceof RemoteFolder) {
            panel = new RemoteFolderDetailsPanel((RemoteFolder) file);
        } else if (file instanceof RemoteFileHeader) {
            panel = new RemoteFileDetailsPanel((RemoteFileHeader) file);
        } else if (file instanceof RemoteVersion) {
            panel = new RemoteVersionDetailsPanel((RemoteVersion) file);
        } else {
            throw new IllegalArgumentException("Unsupported file type " + file);
        }
        panel.copyOnUI();
        return panel;
    }

    /**
     * Unlike the add check this accepts null-id folders, so refreshing the synthetic root is
     * allowed. The refresh action itself does not look at the node.
     */
    private boolean canResetNode(RemoteFileTreeNode node) {
        return node != null && node.getUserObject() != null && node.isFolder();
    }

    /**
     * Needs both a non-null id on the node's object and a folder node. For example, the synthetic
     * root fails on its null id and a file node fails isFolder.
     */
    private boolean canAddToTargetNode(RemoteFileTreeNode targetNode) {
        boolean canAdd = false;
        if (targetNode != null) {
            canAdd = canAddToFile(targetNode.getUserObject()) && targetNode.isFolder();
        }
        return canAdd;
    }

    private boolean canAddToFile(AbstractRemoteFile remoteFile) {
        boolean canAdd = false;
        if (remoteFile != null) {
            canAdd = remoteFile.getId() != null;
        }
        return canAdd;
    }

    /**
     * The action delegates to the model, whose constructor received the tree and tables.
     */
    private JLocalizableButton getBtnAddFolder() {
        if (btnAddFolder == null) {
            btnAddFolder = createButton(null, "btn.new.folder", "folder_add.png", new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    remoteFilesExplorerModel.onNewFolder();
                }
            });
            btnAddFolder.setPreferredSize(SMALL_BUTTON_DIMENSION);
        }
        return btnAddFolder;
    }

    private JLocalizableButton getBtnReset() {
        if (btnReset == null) {
            // Refresh is handed straight to the model without passing the current selection.
            btnReset = createButton(null, "button.refresh", "refresh.png", new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    refresh();
                }
            });
            btnReset.setPreferredSize(new Dimension(23, 23));
        }
        return btnReset;
    }

    private void refresh() {
    	remoteFilesExplorerModel.refresh();
    }

    /**
     * The tree sits on the left, and the right side holds versionsFilesPanel, whose content
     * setVersionsVisible swaps. The header button rows are added only when showHeaderButtons is
     * set. The divider starts 200 pixels from the left.
     */
    private JSplitPane getMainSplitPane() {
        if (mainSplitPane == null) {
            mainSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

            JScrollPane treeScroll = createScroll(getTree());

            JPanel leftPanel = new JPanel(new BorderLayout());
            leftPanel.add(treeScroll, BorderLayout.CENTER);
            if (showHeaderButtons) {
                leftPanel.add(getLeftButtonsPanel(), BorderLayout.NORTH);
            }

            JPanel rightPanel = new JPanel(new BorderLayout());
            rightPanel.add(getVersionsFilesPanel(), BorderLayout.CENTER);
            if (showHeaderButtons) {
                rightPanel.add(getRightButtonsPanel(), BorderLayout.NORTH);
            }

            mainSplitPane.setLeftComponent(leftPanel);
            mainSplitPane.setRightComponent(rightPanel);
            mainSplitPane.setDividerLocation(200);
        }
        return mainSplitPane;
    }

    /**
     * The 90-pixel minimum height stops the outer divider from collapsing the details panel
     * completely.
     */
    private JPanel getFileDetailsPanel() {
        if (fileDetailsPanel == null) {
            fileDetailsPanel = new JPanel(new BorderLayout());
            fileDetailsPanel.setMinimumSize(new Dimension(10, 90));
        }
        return fileDetailsPanel;
    }

    /**
     * One instance is shared by the tree and the model, so every lazy load toggles the same
     * loading label.
     */
    private ILazyLoadingProgressListener getStorageProgressListener() {
        if (storageProgressListener == null) {
            storageProgressListener = new ILazyLoadingProgressListener() {
                @Override
                public void loadingStarted() {
                    getLblLoadingPorgress().setVisible(true);
                }

                @Override
                public void loadingFinished() {
                    getLblLoadingPorgress().setVisible(false);
                }
            };
        }
        return storageProgressListener;
    }

    /**
     * Hidden until a load starts. It is placed only in the right buttons row, so with
     * showHeaderButtons false the indicator is never on screen.
     */
    private JLabel getLblLoadingPorgress() {
        if (lblLoadingPorgress == null) {
            lblLoadingPorgress = new JLabel(PROGRESS_IMAGE);
            lblLoadingPorgress.setVisible(false);
        }
        return lblLoadingPorgress;
    }

    /**
     * The false argument targets the selected file or version. The folder Delete button passes
     * true.
     */
    private JLocalizableButton getBtnDelete() {
        if (btnDelete == null) {
            btnDelete = createButton("button.remove", "btn.delete", "content_remove.png", new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    remoteFilesExplorerModel.onDelete(false);
                }
            });
        }
        return btnDelete;
    }

    /**
     * The false argument edits the selected file or version. The folder Edit button passes true.
     */
    private JLocalizableButton getBtnEdit() {
        if (btnEdit == null) {
            btnEdit = createButton("button.edit", "button.edit", "content_edit.png", new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    remoteFilesExplorerModel.onEdit(false);
                }
            });
        }
        return btnEdit;
    }

    /**
     * Only folders react, by expanding the matching tree node. Headers and versions are ignored on
     * purpose, and any other type, including null, throws.
     */
    private void fileDoubleClicked(AbstractRemoteFile selectedFile) {
        if (selectedFile instanceof RemoteFileHeader) {
            // no action for file headers
        } else if (selectedFile instanceof RemoteFolder) {
            getTree().expandAppropriateNode(selectedFile);
        } else if (selectedFile instanceof RemoteVersion) {
            // no action for versions
        } else {
            throw new IllegalArgumentException("Clicked on unsupported file type " + selectedFile);
        }
    }

    private JLocalizableButton getBtnUploadFile() {
        if (btnUploadFile == null) {
            btnUploadFile = createButton("button.add.file", "button.upload.file", "content_add.png",
                    new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                                remoteFilesExplorerModel.onFileUpload();
                        }
                    });
        }
        return btnUploadFile;
    }

    /**
     * A null textKey makes an icon-only button. Every button starts disabled and is enabled only
     * by the checks in selectionChanged.
     */
    private JLocalizableButton createButton(String textKey, String tooltipKey, String iconFilePath,
            ActionListener actionListener) {
        JLocalizableButton btn = new JLocalizableButton(loadIcon(iconFilePath));

        if (textKey != null) {
            btn.setTextKey(textKey);
        }

        if (tooltipKey != null) {
            btn.setToolTipKey(tooltipKey);
        }

        btn.addActionListener(actionListener);
        // by default disabled, enabling is based on selection
        btn.setEnabled(false);

        return btn;
    }

    private JLocalizableButton getBtnUploadVersion() {
        if (btnUploadVersion == null) {
            btnUploadVersion = createButton("button.add.version", "button.upload.version", "version_add.png",
                    new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            remoteFilesExplorerModel.onVersionUpload();
                        }
                    });
        }
        return btnUploadVersion;
    }

    private JLocalizableButton getBtnDownload() {
        if (btnDownload == null) {
            btnDownload = createButton("button.download", "button.download", "download.png", new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    remoteFilesExplorerModel.onVersionDownload();
                }
            });
        }
        return btnDownload;
    }

    /**
     * A resize weight of 1.0 gives all extra height to the top area, so the details panel keeps
     * its height when the window grows.
     */
    private JSplitPane getDetailesSplitPane() {
        if (detailesSplitPane == null) {
            detailesSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
            detailesSplitPane.setBottomComponent(getFileDetailsPanel());
            detailesSplitPane.setTopComponent(getMainSplitPane());
            detailesSplitPane.setBorder(javax.swing.BorderFactory.createEmptyBorder());
            detailesSplitPane.setResizeWeight(1.0);
        }
        return detailesSplitPane;
    }

    /**
     * The filter is reapplied on every key release, including keys that change nothing.
     */
    private JTextField getTxtSearch() {
        if (txtSearch == null) {
            txtSearch = new JTextField();
            Dimension dim = new Dimension(150, 21);
            txtSearch.setPreferredSize(dim);
            txtSearch.setMaximumSize(dim);
            txtSearch.setMaximumSize(dim);
            txtSearch.addKeyListener(new KeyAdapter() {
                @Override
                public void keyReleased(KeyEvent e) {
                    applyFilter();
                }
            });

            Border border = new CompoundBorder(txtSearch.getBorder(), new IconBorder(loadIcon("search.png")));
            txtSearch.setBorder(border);
        }
        return txtSearch;
    }

    /**
     * The same text filters both tables, so a filter typed while a folder is shown also applies to
     * its versions.
     */
    private void applyFilter() {
        String quickFilter = getTxtSearch().getText();
        getFoldersFileHeadersTable().setQuickFilter(quickFilter);
        getVersionFileTable().setQuickFilter(quickFilter);
    }

    private JLocalizableButton getBtnEditFolder() {
        if (btnEditFolder == null) {
            btnEditFolder = createButton(null, "button.edit.folder", "folder_edit.png", new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    remoteFilesExplorerModel.onEdit(true);
                }
            });
            btnEditFolder.setPreferredSize(SMALL_BUTTON_DIMENSION);
        }
        return btnEditFolder;
    }

    private JLocalizableButton getBtnDeleteFolder() {
        if (btnDeleteFolder == null) {
            btnDeleteFolder = createButton(null, "button.delete.folder", "folder_remove.png", new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                	remoteFilesExplorerModel.onDelete(true);
                }
            });
            btnDeleteFolder.setPreferredSize(SMALL_BUTTON_DIMENSION);
        }
        return btnDeleteFolder;
    }

    private JPanel getLeftButtonsPanel() {
        if (leftButtonsPanel == null) {
            leftButtonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            leftButtonsPanel.add(getBtnAddFolder());
            leftButtonsPanel.add(getBtnEditFolder());
            leftButtonsPanel.add(getBtnDeleteFolder());
        }
        return leftButtonsPanel;
    }

    /**
     * Horizontal glue between the action buttons and the loading label pushes the label to the far
     * right edge.
     */
    private JPanel getRightButtonsPanel() {
        if (rightButtonsPanel == null) {
            rightButtonsPanel = new JPanel();
            BoxLayout layout = new BoxLayout(rightButtonsPanel, BoxLayout.X_AXIS);
            rightButtonsPanel.setLayout(layout);

            JPanel btnsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            btnsPanel.add(getBtnUploadFile());
            btnsPanel.add(getBtnUploadVersion());
            btnsPanel.add(Box.createHorizontalStrut(10));
            btnsPanel.add(getBtnEdit());
            btnsPanel.add(getBtnDelete());
            btnsPanel.add(Box.createHorizontalStrut(10));
            btnsPanel.add(getBtnDownload());
            rightButtonsPanel.add(btnsPanel);
            rightButtonsPanel.add(Box.createHorizontalGlue());
            rightButtonsPanel.add(getLblLoadingPorgress());
        }
        return rightButtonsPanel;
    }

    // ////////////////////////////////////////////////////////////////////////
    // Versions scrol and tables
    // ////////////////////////////////////////////////////////////////////////

    private RemoteVersionFileTable getVersionFileTable() {
        // Events still marked as adjusting are skipped, so a drag selection triggers one refresh
        // rather than one per intermediate row.
        if (versionFileTable == null) {
            versionFileTable = new RemoteVersionFileTable(getVersionTableModel());
            ListSelectionListener selectionListener = new ListSelectionListener() {
                @Override
                public void valueChanged(ListSelectionEvent e) {
                    if (!e.getValueIsAdjusting()) {
                        selectionChanged(VERSIONS_TABLE);
                    }
                }
            };
            versionFileTable.getSelectionModel().addListSelectionListener(selectionListener);
        }
        return versionFileTable;
    }

    private RemoteVersionTableModel getVersionTableModel() {
        if (versionTableModel == null) {
            versionTableModel = new RemoteVersionTableModel();
        }
        return versionTableModel;
    }

    /**
     * Holds the folder table's scroll on top and the versions scroll below. getVersionsFilesPanel
     * takes the top scroll out of this split pane at startup, and setVersionsVisible moves it back
     * and forth.
     */
    private JSplitPane getVersionsSplitPane() {
        if (versionsSplitPane == null) {
            versionsSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
            JScrollPane foldersFilesScroll = createScroll(getFoldersFileHeadersTable());
            versionsSplitPane.setTopComponent(foldersFilesScroll);
            JScrollPane versionsScroll = createScroll(getVersionFileTable());
            versionsSplitPane.setBottomComponent(versionsScroll);
            versionsSplitPane.setBorder(javax.swing.BorderFactory.createEmptyBorder());
        }
        return versionsSplitPane;
    }

    /**
     * Removes the border and paints the viewport white, so empty space below the rows looks like
     * the table.
     */
    private JScrollPane createScroll(Component c) {
        JScrollPane scroll = new JScrollPane(c);
        scroll.getViewport().setBackground(Color.WHITE);
        scroll.setBorder(javax.swing.BorderFactory.createEmptyBorder());
        return scroll;
    }

    /**
     * On a popup-trigger release the row under the pointer is selected first, so the menu acts on
     * what was clicked. The menu opens only for file headers, and its load-versions entry shows
     * the versions table.
     */
    private RemoteAbstractFileTable getFoldersFileHeadersTable() {
        if (foldersFileHeadersTable == null) {
            foldersFileHeadersTable = new RemoteAbstractFileTable(getFoldersFileHeadersModel());
            MouseListener mouseListener = new MouseAdapter() {
                @Override
                public void mouseReleased(MouseEvent e) {
                    if (e.isPopupTrigger()) {
                        // The row is taken from the pointer position rather than from the current
                        // selection, which is why the selection is changed before being read back.
                        int row = foldersFileHeadersTable.rowAtPoint(e.getPoint());
                        foldersFileHeadersTable.changeSelection(row, 0, false, false);
                        final AbstractRemoteFile selectedFile = foldersFileHeadersTable.getFirstSelected();
                        if (selectedFile instanceof RemoteFileHeader) {
                            int x = e.getX();
                            int y = e.getY();
                            JPopupMenu popup = new FolderFilesTablePopupMenu(((RemoteFileHeader) selectedFile).getTitle()) {
                                private static final long serialVersionUID = 1L;

                                @Override
                                protected void loadVersions() {
                                    showVersions((RemoteFileHeader) selectedFile);
                                }
                            };
                            popup.show(foldersFileHeadersTable, x, y);
                        }
                    }
                }

                @Override
                public void mouseClicked(MouseEvent e) {
                    AbstractRemoteFile selectedFile = foldersFileHeadersTable.getFirstSelected();
                    // Uses the current selection rather than the clicked point. The first click of
                    // a double click has already selected the row.
                    if (e.getClickCount() == 2 && selectedFile != null) {
                        fileDoubleClicked(selectedFile);
                    }
                }
            };

            ListSelectionListener selectionListener = new ListSelectionListener() {
                @Override
                public void valueChanged(ListSelectionEvent e) {
                    if (!e.getValueIsAdjusting()) {
                        selectionChanged(FOLDERS_FILES_TABLE);
                    }
                }
            };

            foldersFileHeadersTable.addMouseListener(mouseListener);
            foldersFileHeadersTable.getSelectionModel().addListSelectionListener(selectionListener);
        }
        return foldersFileHeadersTable;
    }

    private RemoteAbstractFileTableModel getFoldersFileHeadersModel() {
        if (foldersFileHeadersModel == null) {
            foldersFileHeadersModel = new RemoteAbstractFileTableModel();
        }
        return foldersFileHeadersModel;
    }

    /**
     * Starts with only the folder table's scroll in the centre. Adding that scroll here moves it
     * out of the versions split pane, because a Swing component has only one parent.
     */
    private JPanel getVersionsFilesPanel() {
        if (versionsFilesPanel == null) {
            versionsFilesPanel = new JPanel(new BorderLayout());
            versionsFilesPanel.add(getVersionsSplitPane().getTopComponent(), BorderLayout.CENTER);
            isVersionsTableVisible = false;
        }
        return versionsFilesPanel;
    }

    /**
     * Reads the versionsFilesPanel field directly, so getVersionsFilesPanel must already have run,
     * as it does when init builds the main split pane. A call that asks for the current state
     * returns at once.
     */
    private void setVersionsVisible(boolean showVersions) {
        if (showVersions == isVersionsTableVisible) {
            return;
        }

        Component c = versionsFilesPanel.getComponent(0);
        versionsFilesPanel.removeAll();

        // When hiding, the folder scroll goes straight back into the panel and the versions model
        // is emptied, so stale versions are not shown later.
        if (isVersionsTableVisible) {
            getVersionsFilesPanel().add(getVersionsSplitPane().getTopComponent(), BorderLayout.CENTER);
            getVersionTableModel().clear();
        } else {
            // When showing, the folder scroll that was removed is put back as the split's top
            // component before the split is added. Example: a panel height of 500 puts the divider
            // at 400, giving versions 100 pixels. Height 150 is not above 200, so the divider is
            // at 75, half way.
            if (c != null) {
                getVersionsSplitPane().setTopComponent(c);
            }
            getVersionsFilesPanel().add(getVersionsSplitPane(), BorderLayout.CENTER);
            int height = getVersionsFilesPanel().getSize().height;
            int preferredVersionsHeight = 100;
            int dividerLocation;
            if (height > 2 * preferredVersionsHeight) {
                dividerLocation = height - 100;
            } else {
                dividerLocation = height / 2;
            }
            getVersionsSplitPane().setDividerLocation(dividerLocation);
        }
        getVersionsFilesPanel().repaint();
        getVersionsFilesPanel().revalidate();
        isVersionsTableVisible = showVersions;
    }

    /**
     * Wraps the resource path in a ResizableIcon, so each call creates a new icon object.
     */
    private static Icon loadIcon(String path) {
        return new ResizableIcon(path);
    }

    /**
     * A version selection wins only while the versions table is visible. Otherwise the folder
     * table's selection is returned, and the tree's selection is the last fallback.
     */
    public AbstractRemoteFile getSelected() {
        if (isVersionsTableVisible && getVersionFileTable().getFirstSelected() != null) {
            return getVersionFileTable().getFirstSelected();
        }
        if (getFoldersFileHeadersTable().getFirstSelected() != null) {
            return getFoldersFileHeadersTable().getFirstSelected();
        }

        return getTree().getFirstSelectedFile();
    }

    private void fireRemoteFilesSelectionChanged() {
        for (RemoteFilesSelectionListener l : remoteFilesSelectionListeners) {
            l.selectionChanged();
        }
    }

    public void addRemoteFilesSelectionListener(RemoteFilesSelectionListener listener) {
        remoteFilesSelectionListeners.add(listener);
    }

    public boolean removeRemoteFilesSelectionListener(RemoteFilesSelectionListener listener) {
        return remoteFilesSelectionListeners.remove(listener);
    }

    /**
     * Clicking a breadcrumb segment selects that node in the tree. The tree's selection listener
     * then runs selectionChanged, which updates the breadcrumb in turn.
     */
    private RemoteFolderNavigationPanel getRemoteFolderNavigationPanel() {
        if (remoteFolderNavigationPanel == null) {
            remoteFolderNavigationPanel = new RemoteFolderNavigationPanel(new RemoteFolderSelectionListener() {
                @Override
                public void selected(RemoteFileTreeNode node) {
                    getTree().selectNode(node);
                }
            }, remoteFolderBreadscrumbModel);
        }
        return remoteFolderNavigationPanel;
    }

    /**
     * Refresh goes on the left and the breadcrumb fills the centre. The key field, submit button,
     * search field and advanced-view box are on the right.
     */
    private JPanel getControlPanel() {
        if (controlPanel == null) {
            controlPanel = new JPanel();
            LayoutManager layout = new BorderLayout();
            controlPanel.setLayout(layout);

            JPanel rightPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 2));
            rightPanel.add(getTxtKey());
            rightPanel.add(getBtnSubmitKey());
            rightPanel.add(getTxtSearch());
            rightPanel.add(getCheckAdvancedView());

            JPanel leftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 2));
            leftPanel.add(getBtnReset());

            controlPanel.add(leftPanel, BorderLayout.WEST);
            controlPanel.add(getRemoteFolderNavigationPanel(), BorderLayout.CENTER);
            controlPanel.add(rightPanel, BorderLayout.EAST);
        }
        return controlPanel;
    }

    private JTextField getTxtKey() {
        if (txtKey == null) {
            txtKey = new JTextField();
            Dimension dim = new Dimension(150, 21);
            txtKey.setPreferredSize(dim);
            txtKey.setMaximumSize(dim);
            txtKey.setMaximumSize(dim);
            txtKey.addKeyListener(new KeyAdapter() {
                @Override
                public void keyReleased(KeyEvent e) {
                }
            });

            Border border = new CompoundBorder(txtKey.getBorder(), new IconBorder(loadIcon("key.png")));
            txtKey.setBorder(border);
        }
        return txtKey;
    }

    private JLocalizableButton getBtnSubmitKey() {
        if (btnSubmitKey == null) {
            btnSubmitKey = new JLocalizableButton("button.submit");
        }
        return btnSubmitKey;
    }

    private JLocalizableCheckBox getCheckAdvancedView() {
        if (checkAdvancedView == null) {
            checkAdvancedView = new JLocalizableCheckBox("button.advanced");
        }
        return checkAdvancedView;
    }
}
