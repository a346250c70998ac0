/*
 * Callback told which children a lazy tree node has just received.
 */
package com.dalralix.dds2.greed.gui.component.lazytree;

import javax.swing.tree.MutableTreeNode;

public interface LazyLoadingListener {
    void childrenLoaded(LazyLoadingTreeNode targetNode, MutableTreeNode[] newChildren);

}
