/*
 * Stand-in for the platform toolkit's row sorter.
 */
package com.dalralix.ui.components.table;

import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class CommonTableRowSorter<M extends TableModel> extends TableRowSorter<M> {

    public CommonTableRowSorter(M model) {
        super(model);
    }
}
