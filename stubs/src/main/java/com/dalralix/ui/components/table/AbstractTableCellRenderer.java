/*
 * Stand-in for the platform toolkit's base cell renderer: it gives the selection and focus colours.
 */
package com.dalralix.ui.components.table;

import javax.swing.table.DefaultTableCellRenderer;

public abstract class AbstractTableCellRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 1L;
}
