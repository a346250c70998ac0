/*
 * Stand-in for the platform's workspace tree: a tree of the strategies of the workspace.
 */
package com.dalralix.dds2.greed.gui.component.tree;

import com.dalralix.dds2.greed.gui.component.tree.nodes.StrategyTreeNode;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class WorkspaceJTree extends JTree {
    private final DefaultMutableTreeNode strategies = new DefaultMutableTreeNode("Strategies");

    public WorkspaceJTree() {
        setModel(new DefaultTreeModel(strategies));
    }

    public void addStrategyTreeNode(StrategyTreeNode node) {
        ((DefaultTreeModel) getModel()).insertNodeInto(node, strategies, strategies.getChildCount());
    }

    public void selectNode(DefaultMutableTreeNode node) {
        TreePath path = new TreePath(node.getPath());
        scrollPathToVisible(path);
        setSelectionPath(path);
    }

    public DefaultMutableTreeNode getStrategiesNode() {
        return strategies;
    }
}
