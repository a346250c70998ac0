/*
 * Table for VJFFile rows whose columns are the VisualJForexFileColumnBean constants; the model and
 * the actions controller are handed to the generic remote-file table base. It changes only the
 * header type and routes cell renderer lookup through the base class.
 */
package com.dalralix.dds2.greed.gui.storage.table.visual;

import com.dalralix.charts.data.datacache.remotestorage.data.VJFFile;
import com.dalralix.dds2.greed.gui.storage.table.file.AbstractRemoteFileTable;
import com.dalralix.dds2.greed.gui.storage.view.IRemoteStorageActionsController;
import com.dalralix.ui.components.table.CommonTableHeaderWithTopBorder;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * Table to display visual jforex files.
 */
public class VisualJForexFileTable extends AbstractRemoteFileTable<VisualJForexFileColumnBean, VJFFile, VisualJForexFileTableModel> {

    /** generated field */
    private static final long serialVersionUID = -7672097903487237705L;

    public VisualJForexFileTable(VisualJForexFileTableModel tableModel, IRemoteStorageActionsController remoteStorageActionsController) {
        super(tableModel, remoteStorageActionsController);
    }

    /* (non-Javadoc)
     * @see javax.swing.JTable#getCellRenderer(int, int) */
    @Override
    public TableCellRenderer getCellRenderer(int row, int col) {
        TableCellRenderer renderer;
        // Renderer choice is left entirely to the base table for every cell.
        renderer = super.getCellRenderer(row, col);
        return renderer;
    }

    @Override
    protected JTableHeader createDefaultTableHeader() {
        // The header is built on this table's column model, so it follows that model's columns.
        return new CommonTableHeaderWithTopBorder(getColumnModel());
    }

}
