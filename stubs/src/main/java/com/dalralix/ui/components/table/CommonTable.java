/*
 * Stand-in for the platform toolkit's table.
 */
package com.dalralix.ui.components.table;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class CommonTable extends JTable {

    private static final long serialVersionUID = 1L;

    public CommonTable(TableModel model) {
        super(model);
    }

    public CommonTable(TableModel model, TableColumnModel columnModel) {
        super(model, columnModel);
    }
}
