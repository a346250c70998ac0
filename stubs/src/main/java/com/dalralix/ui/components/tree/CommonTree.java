/*
 * Stand-in for the platform toolkit's tree.
 */
package com.dalralix.ui.components.tree;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;

public class CommonTree extends JTree {

    private static final long serialVersionUID = 1L;

    public CommonTree(TreeModel model) {
        super(model);
    }
}
