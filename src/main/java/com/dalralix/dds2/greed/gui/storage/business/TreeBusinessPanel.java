/*
 * Shows remote storage folders as a lazily loaded tree in a scroll pane, optionally topped with
 * add, edit and delete folder buttons. Tree selection changes and finished child loads both run
 * selectionChanged, which recomputes which buttons are enabled and then notifies the
 * NavigationListener with TREE as source. Button clicks go to the RemoteFilesExplorerModel, which
 * must be set before they fire. expandTreeNode walks down from the root through current-user nodes
 * to a folder of a requested content type. It registers a temporary LazyLoadingListener that
 * carries the walk on as each level finishes loading, and runs the callback once the target folder
 * is reached.
 */
package com.dalralix.dds2.greed.gui.storage.business;

import com.dalralix.charts.data.datacache.remotestorage.data.AbstractRemoteFile;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFolderContentType;
import com.dalralix.charts.utils.CustomReference;
import com.dalralix.dds2.greed.gui.component.lazytree.ILazyLoadingProgressListener;
import com.dalralix.dds2.greed.gui.component.lazytree.LazyLoadingListener;
import com.dalralix.dds2.greed.gui.component.lazytree.LazyLoadingTreeNode;
import com.dalralix.dds2.greed.gui.storage.RemoteFilesExplorerModel;
import com.dalralix.dds2.greed.gui.storage.tree.RemoteFileExplorerTree;
import com.dalralix.dds2.greed.gui.storage.tree.RemoteFileExplorerTreeModel;
import com.dalralix.dds2.greed.gui.storage.tree.RemoteFileRootTreeNode;
import com.dalralix.dds2.greed.gui.storage.tree.RemoteFileTreeNode;
import com.dalralix.dds2.greed.gui.storage.utils.ComponentFactory;
import com.dalralix.dds2.greed.gui.storage.utils.ICallBackable;
import com.dalralix.ui.components.button.AbstractCommonButton;
import com.dalralix.ui.components.panel.CommonPanel;
import com.dalralix.ui.components.panel.TransparentPanel;
import com.dalralix.ui.l10n.components.JLocalizableButton;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.MutableTreeNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TreeBusinessPanel extends TransparentPanel {
    private static final long serialVersionUID = 1L;
    static private final Logger LOGGER = LoggerFactory.getLogger(TreeBusinessPanel.class);

    /**
     * Created once by getFileExplorerTreeModel, which also hands it back to rootNode through
     * setModel.
     */
    private RemoteFileExplorerTreeModel fileExplorerTreeModel;

    private RemoteFileExplorerTree tree;

    private CommonPanel buttonsPanel;

    private AbstractCommonButton btnAddFolder;

    private AbstractCommonButton btnEditFolder;
    
    private AbstractCommonButton btnDeleteFolder;

    private final RemoteFileRootTreeNode rootNode;

    private final ILazyLoadingProgressListener loadingProgressListener;

    private final NavigationListener navigationListener;

    /**
     * When false, the buttons panel is never added, but selectionChanged and the Ctrl+N handler
     * still create the buttons through their getters.
     */
    private final boolean showHeaderButtons;

    private RemoteFilesExplorerModel remoteFilesExplorerModel;

    public TreeBusinessPanel(RemoteFileRootTreeNode rootNode, ILazyLoadingProgressListener loadingProgressListener,
            NavigationListener selectionListener,
            boolean showHeaderButtons) {
        super();
        this.rootNode = rootNode;
        this.loadingProgressListener = loadingProgressListener;
        this.navigationListener = selectionListener;
        this.showHeaderButtons = showHeaderButtons;
        // All fields are assigned before init(), because the getters it calls read rootNode and
        // the loading listener.
        init();
    }

    private void init() {
        setLayout(new BorderLayout());

        if (showHeaderButtons) {
            add(getButtonsPanel(), BorderLayout.NORTH);
        }

        JScrollPane treeScroll = ComponentFactory.createScroll(getTree());
        add(treeScroll, BorderLayout.CENTER);
    }

    private RemoteFileExplorerTreeModel getFileExplorerTreeModel() {
        if (fileExplorerTreeModel == null) {
            fileExplorerTreeModel = new RemoteFileExplorerTreeModel(rootNode);
            // Links the root back to the model that wraps it, once, at the moment the model is
            // created.
            rootNode.setModel(fileExplorerTreeModel);
        }
        return fileExplorerTreeModel;
    }

    public RemoteFileExplorerTree getTree() {
        if (tree == null) {
            tree = new RemoteFileExplorerTree(getFileExplorerTreeModel(), 
                    getLoadingProgressListener());
            tree.addTreeSelectionListener(new TreeSelectionListener() {

                @Override
                public void valueChanged(TreeSelectionEvent e) {
                    selectionChanged();
                }
            });

            // Runs after any node's children finish loading, so the button states and the
            // auto-expansion follow each lazy load.
            tree.getController().addLazyLoadingListener(new LazyLoadingListener() {

                @Override
                public void childrenLoaded(LazyLoadingTreeNode targetNode, MutableTreeNode[] children) {
                    if (children != null) {
                        for (MutableTreeNode child : children) {
                            if (child instanceof RemoteFileTreeNode) {
                                RemoteFileTreeNode node = ((RemoteFileTreeNode) child);
                                // Only direct children of the root with a null id are expanded
                                // automatically; deeper null-id nodes stay collapsed.
                                if (node.getUserObject().getId() == null
                                        && node.getParent() == getFileExplorerTreeModel().getRoot()) {
                                    // Auto-expand top-level nodes that have no id
                                    tree.expandNode(node);
                                }
                            }
                        }
                        // When the root's own children arrive, the first one becomes selected, so
                        // the tree starts with a selection.
                        if (targetNode.isRoot() && children.length > 0) {
                            tree.selectNode(children[0]);
                        }
                    }
                    // Runs even when children is null, so the buttons are refreshed after every
                    // load.
                    selectionChanged();
                }
            });

            tree.addKeyListener(new KeyAdapter() {

                @Override
                public void keyPressed(KeyEvent e) {
                    // Ctrl+N clicks the add button, so a disabled add button also blocks the
                    // shortcut.
                    if (e.getKeyCode() == KeyEvent.VK_N
                            && (e.getModifiers() & InputEvent.CTRL_MASK) != 0) {
                        getBtnAddFolder().doClick();
                    }
                }
            });

        }
        return tree;
    }

    private void selectionChanged() {
        // With no selection, both checks below return false for null, disabling all three buttons.
        RemoteFileTreeNode selectedNode = getTree().getFirstSelectedNode();

        boolean canEditDeleteFolder = canEditDeleteFolder(selectedNode);
        getBtnDeleteFolder().setEnabled(canEditDeleteFolder);
        getBtnEditFolder().setEnabled(canEditDeleteFolder);

        boolean canAdd = canAddToTargetNode(selectedNode);
        getBtnAddFolder().setEnabled(canAdd);
        
        navigationListener.selectionChanged(BusinessComponent.TREE);
    }

    private boolean canAddToTargetNode(RemoteFileTreeNode targetNode) {
        boolean canAdd = false;
        if (targetNode != null) {
            // Adding needs a folder whose own file has a non-null id. Example: a top-level folder
            // with a null id is expanded automatically but never accepts a new folder.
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

    private boolean canEditDeleteFolder(RemoteFileTreeNode node) {
        boolean canDelete = false;
        // Edit and delete depend on the parent's id, not the node's own. A folder whose parent has
        // a null id stays locked, and so does any node without a parent.
        if (node != null && node.isFolder() && node.getParent() != null) {
            RemoteFileTreeNode parent = node.getParent();
            canDelete = parent.getUserObject().getId() != null;
        }
        return canDelete;
    }

    private JLocalizableButton getBtnEditFolder() {
        if (btnEditFolder == null) {
            btnEditFolder = ComponentFactory.createSmallButton("button.edit.folder",
                    "jstore/folder_edit.png",
                    new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            remoteFilesExplorerModel.onFolderEdit();
                        }
                    });
            // Every folder button starts disabled until the first selectionChanged recomputes its
            // state.
            btnEditFolder.setEnabled(false);
        }
        return btnEditFolder;
    }

    private JLocalizableButton getBtnDeleteFolder() {
        if (btnDeleteFolder == null) {
            btnDeleteFolder = ComponentFactory.createSmallButton("button.delete.folder",
                    "jstore/folder_remove.png",
                    new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            remoteFilesExplorerModel.onFolderDelete();
                        }
                    });
            btnDeleteFolder.setEnabled(false);
        }
        return btnDeleteFolder;
    }


    private JLocalizableButton getBtnAddFolder() {
        if (btnAddFolder == null) {
            btnAddFolder = ComponentFactory.createSmallButton("btn.new.folder",
                    "jstore/folder_add.png",
                    new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                        	remoteFilesExplorerModel.onNewFolder();
                        }
                    });
            btnAddFolder.setEnabled(false);
        }
        return btnAddFolder;
    }

    private JComponent getButtonsPanel() {
        if (buttonsPanel == null) {
            buttonsPanel = new CommonPanel(new FlowLayout(FlowLayout.LEFT));
            buttonsPanel.setLafPropertyBackground("CommonPanel.toolbar");
            buttonsPanel.add(getBtnAddFolder());
            buttonsPanel.add(getBtnEditFolder());
            buttonsPanel.add(getBtnDeleteFolder());
        }

        return buttonsPanel;
    }

    public ILazyLoadingProgressListener getLoadingProgressListener() {
        return loadingProgressListener;
    }

    public RemoteFileRootTreeNode getRootNode() {
        return rootNode;
    }

    public RemoteFilesExplorerModel getRemoteFilesExplorerModel() {
        return remoteFilesExplorerModel;
    }

    public void setRemoteFilesExplorerModel(RemoteFilesExplorerModel remoteFilesExplorerModel) {
        this.remoteFilesExplorerModel = remoteFilesExplorerModel;
    }

    public AbstractRemoteFile getFirstSelectedFile() {
        return getTree().getFirstSelectedFile();
    }
    
    /**
     * The callback runs either immediately, when the target is already expanded or cannot load
     * children, or later from the listener, once the target's children have loaded.
     */
    public void expandTreeNode(
    		final RemoteFolderContentType folderContentType, 
    		final ICallBackable<RemoteFileTreeNode> callbacker) {
    	// Stays registered across several loads: each finished load either reaches the target or
    	// pushes the expansion one level deeper.
    	LazyLoadingListener listener = new LazyLoadingListener(){
			
			@Override
			public void childrenLoaded(LazyLoadingTreeNode targetNode, MutableTreeNode[] children) {
				RemoteFileTreeNode expandedNode = (RemoteFileTreeNode) targetNode;			
				if(expandedNode.isFolder()){
					// Target reached: a folder of the requested type directly under a current-user
					// node. The listener removes itself before calling back, so the callback runs
					// only once.
					if(folderContentType.equals(expandedNode.getRemoteFolderUserObject().getContentType()) &&
							expandedNode.getParent() != null && expandedNode.getParent().isCurrentUserNode()){				
						getTree().getController().removeLazyLoadingListener(this);			
						callbacker.callBack(expandedNode);						
					}else if(expandedNode.isCurrentUserNode()){
						for(MutableTreeNode item: children){
							RemoteFileTreeNode childNode = (RemoteFileTreeNode) item;
							if(childNode.isCurrentUserNode() || folderContentType.equals(childNode.getRemoteFolderUserObject().getContentType())){
								getTree().expandNode(childNode);
							}
						}
					}
				}else{
					// Any loaded node that is not a folder aborts the listener with an exception.
					throw new IllegalArgumentException("Expanded node must be a folder, but not " + expandedNode);
				}
			}
		};
		
		RemoteFileRootTreeNode root = getTree().getModel().getRoot();		
		// Registered before the walk, so loads started by expandNode during the walk are already
		// observed.
		getTree().getController().addLazyLoadingListener(listener);
		
		// Set to TRUE by the walk only when it finds the target already expanded, because no load
		// event will follow in that case.
		CustomReference<Boolean> wasTargetNodeAlreadyExpanded = new CustomReference<Boolean>(Boolean.FALSE);
		RemoteFileTreeNode result = expandCurrentUserClosestNotExpandedNodeTo(wasTargetNodeAlreadyExpanded, folderContentType, root);		
		if (result != null) {
            // An already-expanded target produces no childrenLoaded call, so the listener is
            // removed here and the callback runs at once.
            if (Boolean.TRUE.equals(wasTargetNodeAlreadyExpanded.getReferent())) {
                getTree().getController().removeLazyLoadingListener(listener);
                callbacker.callBack(result);
            } else if(result.getAllowsChildren() == false) {
            	// All nodes expanded and shown, but this one will not be loaded!
            	// Need to remove listener and run cb
            	getTree().getController().removeLazyLoadingListener(listener);
            	callbacker.callBack(result);
            }
        } else {
            // A null result means the walk found nothing to expand, and callbacker is not called
            // from here.
            LOGGER.error("Unable to find destanation node");
        }
	}

    /**
     * <p>Searches for the closes node to the current node that exists in tree and it's children are not yet loaded.
     * We will expand it only if all parents between to nodes are already expanded or accessible
     * and will return this node after expanding or will return null if a node was not found that matches all criteria</p>
     *      <p>Algorithm's steps:
     *      <li>Starting from the current user node test if it matches the node type</li>
     *      <li>If yes expand this node and return it</li>
     *      <li>If not check among the children and expand all parents that has to be expanded and
     *      call method recursively for the children</li>
     * @return Node that was expanded  
	 */
	private RemoteFileTreeNode expandCurrentUserClosestNotExpandedNodeTo(
			CustomReference<Boolean> wasTargetNodeAlreadyExpanded,
			RemoteFolderContentType folderContentType,
			RemoteFileTreeNode node) {
		// Non-folders end this branch of the search.
		if(!node.isFolder()){
			return null;
		} else if(folderContentType.equals(node.getRemoteFolderUserObject().getContentType()) &&
				node.getParent() != null && node.getParent().isCurrentUserNode()){
            // Example: when the target is collapsed it is expanded here, and its childrenLoaded
            // event later fires the callback through the listener.
            if (getTree().isExpanded(node)) {
                wasTargetNodeAlreadyExpanded.setReferent(Boolean.TRUE);
            } else {
                getTree().expandNode(node);
            }
			return node;
		} else if(node.isCurrentUserNode()){
			// A current-user node with unloaded children is expanded and returned; the listener
			// continues the descent when those children arrive. Example: root, then user node U
			// (not loaded); the walk expands U, U's children load, the listener expands the
			// matching child C, C's children load, and the listener calls back with C.
			if(!node.areChildrenLoaded()){
				getTree().expandNode(node);
				return node;
			}
			// Depth-first over loaded children; the first non-null result ends the search.
			for(RemoteFileTreeNode child : node.getChildren()){
				RemoteFileTreeNode result = expandCurrentUserClosestNotExpandedNodeTo(wasTargetNodeAlreadyExpanded, folderContentType, child);
				if(result != null){
					return result;
				}
			}
		} else {
			// Folders that are neither the target nor current-user nodes are not searched into.
			return null;
		}
		// Reached when a loaded current-user node has no child that yields a result.
		return null;
	}	
}
