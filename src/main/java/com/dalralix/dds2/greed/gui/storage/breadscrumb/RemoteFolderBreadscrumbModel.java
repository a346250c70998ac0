/*
 * Builds the breadcrumb bar's items for a remote folder node: the chain of nodes from the
 * explorer's root down to that node, each captioned with its node name.
 */
package com.dalralix.dds2.greed.gui.storage.breadscrumb;

import com.dalralix.dds2.greed.gui.storage.tree.RemoteFileRootTreeNode;
import com.dalralix.dds2.greed.gui.storage.tree.RemoteFileTreeNode;
import com.dalralix.ui.components.breadscrumb.IBreadcrumbBarModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The breadcrumb path of a folder node: its ancestors from the explorer's root down to it.
 */
public class RemoteFolderBreadscrumbModel implements IBreadcrumbBarModel<RemoteFileTreeNode> {

    private final RemoteFileRootTreeNode rootNode;

    public RemoteFolderBreadscrumbModel(RemoteFileRootTreeNode rootNode) {
        this.rootNode = rootNode;
    }

    @Override
    public List<RemoteFileTreeNode> getPath(RemoteFileTreeNode location) {
        // Walks parent links upward from the location, adding each node, and stops right after
        // adding the root or when a node has no parent. For example, C under B under root A
        // collects C, B, A, which is reversed to A, B, C. A null location gives an empty list.
        List<RemoteFileTreeNode> path = new ArrayList<RemoteFileTreeNode>();
        for (RemoteFileTreeNode node = location; node != null; node = node.getParent()) {
            path.add(node);
            if (node == rootNode) {
                break;
            }
        }
        Collections.reverse(path);
        return path;
    }

    @Override
    public String getCaption(RemoteFileTreeNode item) {
        return item.getName();
    }
}
