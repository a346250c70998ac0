/*
 * Notified before and after a tree node is reset, receiving that node.
 */
package com.dalralix.dds2.greed.gui.storage.tree;

import javax.swing.tree.TreeNode;

public interface NodeResetListener {

    void beforeNodeReset(TreeNode parent);
    
    void afterNodeReset(TreeNode parent);
}
