package com.dalralix.dds2.greed.gui.component.lazytree;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

/**
 * A tree node whose children are loaded only when it is first expanded;
 * LazyLoadingTreeController runs loadChildren off the event thread and hands the result to
 * setChildren.
 */
public abstract class LazyLoadingTreeNode extends DefaultMutableTreeNode {

    private static final long serialVersionUID = 1L;

    /**
     * All child changes go through this model so that trees showing it are notified. It must be
     * set before setChildren or reset is called.
     */
    private DefaultTreeModel model;

    public LazyLoadingTreeNode(Object userObject, DefaultTreeModel model) {
        super(userObject);
        this.model = model;
    }

    public DefaultTreeModel getModel() {
        return model;
    }

    public void setModel(DefaultTreeModel model) {
        this.model = model;
    }

    public abstract boolean areChildrenLoaded();

    /**
     * Loads the children; called off the event thread.
     */
    public abstract MutableTreeNode[] loadChildren(DefaultTreeModel model);

    /**
     * Puts the loaded children in place of the current ones (the loading placeholder).
     */
    public void setChildren(MutableTreeNode... nodes) {
        removeChildren();
        // Index i keeps the array's order. A null array throws here.
        for (int i = 0; i < nodes.length; i++) {
            model.insertNodeInto(nodes[i], this, i);
        }
    }

    /**
     * Forgets the loaded children, so the next expansion loads them again.
     */
    public void reset() {
        removeChildren();
        // Allowing children again undoes the leaf state that a load with no result set.
        setAllowsChildren(true);
    }

    private void removeChildren() {
        while (getChildCount() > 0) {
            model.removeNodeFromParent((MutableTreeNode) getChildAt(0));
        }
    }
}
