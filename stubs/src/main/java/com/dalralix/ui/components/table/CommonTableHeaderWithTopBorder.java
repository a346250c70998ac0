/*
 * Stand-in for the platform toolkit's table header drawn with a line above it.
 */
package com.dalralix.ui.components.table;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public class CommonTableHeaderWithTopBorder extends JTableHeader {

    private static final long serialVersionUID = 1L;

    public CommonTableHeaderWithTopBorder(TableColumnModel columnModel) {
        super(columnModel);
        setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.GRAY));
    }
}
