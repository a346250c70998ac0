/*
 * Stand-in for the platform toolkit's tree cell renderer.
 */
package com.dalralix.ui.components.tree;

import javax.swing.tree.DefaultTreeCellRenderer;

public class CommonTreeCellRenderer extends DefaultTreeCellRenderer {

    private static final long serialVersionUID = 1L;
}
