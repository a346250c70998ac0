/*
 * Tree model rooted at a RemoteFileRootTreeNode, built with asksAllowsChildren set to true so that
 * leaf status comes from each node's allowsChildren flag rather than its child count.
 */
package com.dalralix.dds2.greed.gui.storage.tree;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Tree model of remote jstore files.
 *
 */
public class RemoteFileExplorerTreeModel extends DefaultTreeModel {

    private static final long serialVersionUID = 1L;

    public RemoteFileExplorerTreeModel(RemoteFileRootTreeNode root) {
        super(root, true);
    }

    /** @see javax.swing.tree.DefaultTreeModel#valueForPathChanged(javax.swing.tree.TreePath, java.lang.Object) */
    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {
        // A String edit renames the node's remote file and fires nodeChanged; any other value gets
        // the default handling.
        if (newValue instanceof String) {
            RemoteFileTreeNode node = (RemoteFileTreeNode)path.getLastPathComponent();
            node.getUserObject().setName((String)newValue);
            nodeChanged(node);
        } else {
            super.valueForPathChanged(path, newValue);
        }
    }

    @Override
    public RemoteFileRootTreeNode getRoot() {
        return (RemoteFileRootTreeNode)super.getRoot();
    }
}
