package com.dalralix.dds2.greed.gui.storage.tree;

import com.dalralix.charts.data.datacache.remotestorage.data.AbstractRemoteFile;
import com.dalralix.dds2.greed.gui.component.lazytree.ILazyLoadingProgressListener;
import com.dalralix.dds2.greed.gui.component.lazytree.LazyLoadingTreeController;
import com.dalralix.ui.components.tree.CommonTree;

import java.awt.Color;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Tree of remote files.
 */
public class RemoteFileExplorerTree extends CommonTree {

    private static final long serialVersionUID = 1L;

    /** controller for lazy loading tree */
    private LazyLoadingTreeController controller;

    /** renderer for tree nodes */
    private RemoteFileTreeCellRenderer renderer = new RemoteFileTreeCellRenderer();

    /** default background color */
    private Color backgroundColor;

    /** listeners, that are interested in active selection changing */
    private List<IActiveSelectionListener> activeSelectionListeners;

    private List<NodeResetListener> nodeResetListeners;

    public RemoteFileExplorerTree(final RemoteFileExplorerTreeModel fileExplorerTreeModel,
                                  final ILazyLoadingProgressListener storageProgressListener) {
        super(fileExplorerTreeModel);

        setCellRenderer(renderer);
        // Keeps the renderer's original selection color so setSelectionActive(true) can restore it
        // after gray.
        backgroundColor = renderer.getBackgroundSelectionColor();

        setShowsRootHandles(true);
        setExpandsSelectedPaths(true);
        setScrollsOnExpand(true);
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        controller = new LazyLoadingTreeController(fileExplorerTreeModel, storageProgressListener);
        // The controller loads children on demand when a node is about to expand.
        addTreeWillExpandListener(controller);

        MouseListener mouseListener = new RemoteFileExplorerTreeMouseListener();
        addMouseListener(mouseListener);

        getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
            @Override
            public void valueChanged(TreeSelectionEvent e) {
                // Any selection change marks the selection active again.
                setSelectionActive(true);
            }
        });

        // Vector is used so listeners can be added from other threads without external locking.
        activeSelectionListeners = new Vector<IActiveSelectionListener>();
        nodeResetListeners = new Vector<NodeResetListener>();
    }

    public LazyLoadingTreeController getController() {
        return controller;
    }

    /** removes toggled descendant paths of the given tree path */
    public void removeDescendantToggledPaths(TreePath treePath) {
        Vector<TreePath> treePathes = new Vector<TreePath>();
        treePathes.add(treePath);
        removeDescendantToggledPaths(treePathes.elements());
    }

    /**
     * Selects current tree node.
     * @param node node, that must be taken into consideration
     */
    public void selectNode(TreeNode node) {
        if (node == null) {
            return;
        }

        setSelectionActive(true);

        // The path is built from the model's root down to the node, as setSelectionPath requires.
        TreePath selectionPath = new TreePath(getModel().getPathToRoot(node));

        selectTreePath(selectionPath);
    }

    /**
     * Selects tree path
     * @param treePath tree path selected
     */
    public void selectTreePath(TreePath treePath) {
        // Clears first so only the new path stays selected.
        super.clearSelection();
        setSelectionPath(treePath);
    }

    /** removes the node from the tree and selects its parent */
    public void removeNode(RemoteFileTreeNode remoteFileTreeNode) {
        if (remoteFileTreeNode == null) {
            return;
        }

        RemoteFileTreeNode parent = remoteFileTreeNode.getParent();
        // Keeps the parent's cached children and folder counts in step with the visible tree; a
        // parent whose children are not loaded is left untouched.
        if (parent != null && parent.getChildrenAsUserObjects() != null) {
            parent.getChildrenAsUserObjects().remove(remoteFileTreeNode.getUserObject());
            if (parent.isFolder()) {
                if (remoteFileTreeNode.isFile()) {
                    parent.getRemoteFolderUserObject().decSubfilesCount();
                } else if (remoteFileTreeNode.isFolder()) {
                    parent.getRemoteFolderUserObject().decSubfoldersCount();
                } else {
                    // Only file and folder nodes may be removed from a folder; a version node
                    // throws here after its user object has already been dropped from the list.
                    throw new IllegalArgumentException("Unknown node type " + remoteFileTreeNode);
                }

            }
        }

        // The selection is removed before the node leaves the model, while its path can still be
        // resolved.
        getSelectionModel().removeSelectionPath(getController().getPath(remoteFileTreeNode));

        getModel().removeNodeFromParent(remoteFileTreeNode);

        // A null parent is ignored by selectNode, so removing a top node leaves nothing selected.
        selectNode(parent);
    }

    /** @see javax.swing.JTree#getModel() */
    @Override
    public RemoteFileExplorerTreeModel getModel() {
        return (RemoteFileExplorerTreeModel)super.getModel();
    }

    /** @return first selected node if one exists; null otherwise */
    public RemoteFileTreeNode getFirstSelectedNode() {
        Object selectedNode = getLastSelectedPathComponent();

        if (selectedNode instanceof RemoteFileTreeNode) {
            return (RemoteFileTreeNode)selectedNode;
        }

        return null;
    }

    /**
     * @return first selected {@link AbstractRemoteFile} if one exists; null otherwise
     */
    public AbstractRemoteFile  getFirstSelectedFile() {
        RemoteFileTreeNode firstSelectedNode = getFirstSelectedNode();
        if (firstSelectedNode == null) {
            return null;
        }
        return firstSelectedNode.getUserObject();
    }

    /** inserts the new child as first child of the given node and selects it */
    public void insertNode(RemoteFileTreeNode childNode, RemoteFileTreeNode newChild) {
        // Children must be allowed before insertNodeInto, and the node's user object is assumed to
        // be a folder.
        childNode.setAllowsChildren(true);
        if (newChild.isFile()) {
            childNode.getRemoteFolderUserObject().incSubfilesCount();
        } else if (newChild.isFolder()) {
            childNode.getRemoteFolderUserObject().incSubfoldersCount();
        } else {
            throw new IllegalArgumentException("Unknown node type " + newChild);
        }
        // Inserted at index 0 in the view, but appended at the end of the cached children list.
        getModel().insertNodeInto(newChild, childNode, 0);
        // A node without cached children gets a fresh list so the new child is not lost.
        if (childNode.getChildrenAsUserObjects() == null) {
            List<AbstractRemoteFile> children = new ArrayList<AbstractRemoteFile>();
            children.add(newChild.getUserObject());
            childNode.setChildrenAsUserObjects(children);
        } else {
            childNode.getChildrenAsUserObjects().add(newChild.getUserObject());
        }
        selectNode(newChild);
    }

    /** reload node to visualize its children - if it is folder*/
    public void reloadNode(RemoteFileTreeNode remoteFileTreeNode) {
        if (remoteFileTreeNode.isFolder()) {
            reloadFolderNode(remoteFileTreeNode);
        } else {
            throw new IllegalArgumentException("Can not reload node " + remoteFileTreeNode);
        }
    }

    /**
     * visualize node, that contains remote folder:
     * expanded folders and children
     */
    private void reloadFolderNode(RemoteFileTreeNode remoteFileTreeNode) {
        // Collapse, clear toggled descendants, reset and expand again so the lazy controller
        // reloads the children; listeners bracket the whole sequence.
        if (remoteFileTreeNode.isFolder()) {
            fireBeforeNodeReset(remoteFileTreeNode);
            TreePath treePath = new TreePath(remoteFileTreeNode.getPath());
            collapsePath(treePath);
            removeDescendantToggledPaths(treePath);
            remoteFileTreeNode.reset();
            repaint();

            expandPath(treePath);
            setSelectionActive(true);
            fireAfterNodeReset(remoteFileTreeNode);
        }
    }

    /**
     * Tries to expand specified node in the tree.
     * @param node node, that must be selected and expanded
     */
    public void expandNode(DefaultMutableTreeNode node) {
        if (node == null) {
            return;
        }

        selectNode(node);

        TreePath treePath = new TreePath(node.getPath());
        expandPath(treePath);
    }

    /**
     * Expands node, that contains specified user object.
     * @param userObject user object to look for and expand
     */
    public void expandAppropriateNode(AbstractRemoteFile userObject) {
        RemoteFileTreeNode node = findAppropriateNode(userObject);
        expandNode(node);
    }

    /**
     * Finds appropriate {@link RemoteFileTreeNode}.
     * @return appropriate {@link RemoteFileTreeNode}
     */
    public RemoteFileTreeNode findAppropriateNode(AbstractRemoteFile userObject) {
        RemoteFileRootTreeNode root = getModel().getRoot();
        if (root == null) {
            return null;
        }

        RemoteFileTreeNode result = doFindAppropriateNode(userObject, root);
        return result;
    }

    /**
     * Touches children of specified tree node
     * and tries to find node with specified user object recursively for each child.
     */
    private RemoteFileTreeNode doFindAppropriateNode(AbstractRemoteFile userObject, RemoteFileTreeNode node) {
        // Matches by equals; the root's user object must not be null.
        if (node.getUserObject().equals(userObject)) {
            return node;
        }

        // Only already loaded children are searched, so this never triggers lazy loading and can
        // miss nodes still unloaded.
        if (node.areChildrenLoaded()) {
            for (int i = 0; i < node.getChildCount(); i++) {
                TreeNode treeNode = node.getChildAt(i);
                if (treeNode instanceof RemoteFileTreeNode) {
                    RemoteFileTreeNode result = doFindAppropriateNode(userObject, (RemoteFileTreeNode)treeNode);
                    if (result != null) {
                        return result;
                    }
                }
            }
        }

        return null;
    }

    /** makes current node an active one (true) and does inversion opposite (false) */
    public void setSelectionActive(boolean active) {
        if (active) {
            renderer.setBackgroundSelectionColor(backgroundColor);
        } else {
            // Gray selection background marks the selection as inactive.
            renderer.setBackgroundSelectionColor(Color.GRAY);
        }
        repaint();
        
        // Listeners are told on every call, even when the state did not change.
        for (IActiveSelectionListener l : activeSelectionListeners) {
            l.activeSelectionChanged(active);
        }
    }

    /** adds new {@link IActiveSelectionListener} */
    public void addActiveSelectionListener(IActiveSelectionListener listener) {
        activeSelectionListeners.add(listener);
    }

    /** removes specified {@link IActiveSelectionListener} */
    public boolean removeActiveSelectionListener(IActiveSelectionListener listener) {
        return activeSelectionListeners.remove(listener);
    }

    public void addNodeResetListener(NodeResetListener nodeResetListener) {
        nodeResetListeners.add(nodeResetListener);
    }

    public boolean removeNodeResetListener(NodeResetListener nodeResetListener) {
        return nodeResetListeners.remove(nodeResetListener);
    }

    public void fireAfterNodeReset(TreeNode parent) {
        for (NodeResetListener l : nodeResetListeners) {
            l.afterNodeReset(parent);
        }
    }

    /**
     * @param excludeNode node that is about to be reset
     */
    public void fireBeforeNodeReset(TreeNode excludeNode) {
        for (NodeResetListener l : nodeResetListeners) {
            l.beforeNodeReset(excludeNode);
        }
    }

    /**
     * Select row, that is specifed.
     * @param rowIndex row index to be selected
     */
    public void selectRow(int rowIndex) {
        // An out-of-range index gives a null path, which clears the selection.
        TreePath treePath = getPathForRow(rowIndex);
        selectTreePath(treePath);
    }

    /**
     * @return true if this node is in expanded state;
     *         false otherwise
     */
    public boolean isExpanded(RemoteFileTreeNode node) {
        TreePath treePath = new TreePath(node.getPath());
        return isExpanded(treePath);
    }

    /**
     * Resets current tree node.
     */
    public void resetNode(RemoteFileTreeNode fileTreeNode) {
        // Unlike reloadFolderNode, this leaves the node collapsed and selects it, and works for
        // any node type.
        fireBeforeNodeReset(fileTreeNode);
        TreePath treePath = new TreePath(fileTreeNode.getPath());
        collapsePath(treePath);
        removeDescendantToggledPaths(treePath);
        fileTreeNode.reset();
        selectNode(fileTreeNode);
        repaint();
        fireAfterNodeReset(fileTreeNode);
    }

}
