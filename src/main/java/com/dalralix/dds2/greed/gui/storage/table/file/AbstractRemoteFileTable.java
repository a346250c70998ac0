package com.dalralix.dds2.greed.gui.storage.table.file;

import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFileHeader;
import com.dalralix.dds2.greed.gui.storage.table.AbstractRemoteStorageTable;
import com.dalralix.dds2.greed.gui.storage.table.AccessableTableCellRenderer;
import com.dalralix.dds2.greed.gui.storage.table.RemoteStorageTableCellRenderer;
import com.dalralix.dds2.greed.gui.storage.view.IRemoteStorageActionsController;
import com.dalralix.ui.components.table.ColumnDescriptor;

import javax.swing.Icon;

/**
 * @param <COLUMN_BEAN>
 *            bean representing column (see {@link RemoteFileColumnBean})
 * @param <INFO>
 *            object containing information about a remote file
 * @param <TABLE_MODEL>
 *            model backing this table
 */
public abstract class AbstractRemoteFileTable<COLUMN_BEAN extends Enum<COLUMN_BEAN>, INFO extends RemoteFileHeader, TABLE_MODEL extends AbstractRemoteFileTableModel<COLUMN_BEAN, INFO>>
        extends AbstractRemoteStorageTable<COLUMN_BEAN, INFO> {

    private static final long serialVersionUID = 1L;

    private IconRemoteStorageTableCellRenderer iconRenderer = new IconRemoteStorageTableCellRenderer();

    private AccessableTableCellRenderer accessRenderer = new AccessableTableCellRenderer();

    /**
     * Creates new {@link AbstractRemoteFileTable} and pass given table model to superclass model
     * 
     * @param tableModel
     * @param remoteStorageActionsController
     */
    public AbstractRemoteFileTable(TABLE_MODEL tableModel,
            IRemoteStorageActionsController remoteStorageActionsController) {
        super(tableModel);
        // Icon-typed columns (NAME) get the icon renderer and String-typed columns the access
        // renderer; matched() later looks renderers up by these same content classes.
        setDefaultRenderer(Icon.class, iconRenderer);
        setDefaultRenderer(String.class, accessRenderer);
        addMouseListener(new RemoteFileTableMouseListener(remoteStorageActionsController));

    }

    /**
     * Retrieves the first selected item, at the index corresponding of the first selected row. The selected index may
     * not correspond to the model index if the table is sorted. In such case, the selected index is mapped to the model
     * index.
     * 
     * @return the first selected item.
     */
    public INFO getFirstSelected() {
        int selectedRow = getSelectedRow();
        // Checked in view coordinates first, because convertRowIndexToModel throws
        // IndexOutOfBoundsException for an index outside the view.
        if (selectedRow < 0 || selectedRow >= getModel().getRowCount()) {
            return null;
        }
        // With sorting, view row 0 may be any model row, so the view index is mapped to the model
        // index before the lookup.
        int firstSelectedRow = getRowSorter().convertRowIndexToModel(getSelectedRow());

        if (firstSelectedRow < 0 || firstSelectedRow >= getModel().getRowCount()) {
            return null;
        }

        return getModel().get(firstSelectedRow);
    }

    @Override
    public TABLE_MODEL getModel() {
        return (TABLE_MODEL) super.getModel();
    }

    @Override
    protected boolean matched(INFO data, String quickFilter) {
        // Always iterates RemoteFileColumnBean, whatever COLUMN_BEAN is, and getValue takes a
        // RemoteFileHeader, so this fits models whose columns are those of RemoteFileColumnBean.
        for (RemoteFileColumnBean column : RemoteFileColumnBean.values()) {
            try {
                // The column's annotation is read from the enum constant's field, found by name,
                // to learn its content class and so its renderer.
                ColumnDescriptor columnDescriptor = column.getDeclaringClass().getField(column.name())
                        .getAnnotation(ColumnDescriptor.class);

                // The cast needs every renderer registered for a content class to be a
                // RemoteStorageTableCellRenderer; the text matched is the text shown, not the raw
                // value.
                RemoteStorageTableCellRenderer renderer = (RemoteStorageTableCellRenderer) getDefaultRenderer(columnDescriptor
                        .contentClass());
                Object value = RemoteFileColumnBean.getValue(column, data);
                String str = renderer.getRenderedText(value);
                // Case-insensitive substring match; the first matching column accepts the row. An
                // empty filter matches any row with at least one column.
                if (str.toLowerCase().contains(quickFilter.toLowerCase())) {
                    return true;
                }
            } catch (Throwable e) {
                // Any failure, including a missing annotation, a bad cast or a null rendered text,
                // is rethrown unchecked and stops filtering.
                throw new RuntimeException(e);
            }
        }
        return false;
    }

}
