/*
 * Stand-in for the platform toolkit's header renderer: the Swing header look, with the sort
 * direction of the column after its title.
 */
package com.dalralix.ui.components.table.renderers;

import java.awt.Component;
import java.util.List;

import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public class TableHeaderSortCellRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 1L;

    public TableHeaderSortCellRenderer(boolean a, boolean b, boolean c, boolean d) {
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        String text = value == null ? "" : value.toString();
        if (table != null && table.getRowSorter() != null) {
            List<? extends RowSorter.SortKey> keys = table.getRowSorter().getSortKeys();
            if (!keys.isEmpty() && keys.get(0).getColumn() == table.convertColumnIndexToModel(column)) {
                text += keys.get(0).getSortOrder() == SortOrder.ASCENDING ? " \u25b2" : " \u25bc";
            }
        }
        setText(text);
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        return this;
    }
}
