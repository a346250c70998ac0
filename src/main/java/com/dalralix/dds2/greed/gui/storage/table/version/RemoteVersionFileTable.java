/*
 * Swing table that lists the versions of a remote file and is bound to a version table model.
 * Every column has String content, so one text renderer covers the whole table. The mouse listener
 * is built with the given storage actions controller. Quick filtering in matched checks the text
 * each column would show against the filter, ignoring case. getFirstSelected maps the selected
 * view row back to the model row.
 */
package com.dalralix.dds2.greed.gui.storage.table.version;

import com.dalralix.charts.data.datacache.remotestorage.data.RemoteVersion;
import com.dalralix.dds2.greed.gui.storage.table.AbstractRemoteStorageTable;
import com.dalralix.dds2.greed.gui.storage.table.AccessableTableCellRenderer;
import com.dalralix.dds2.greed.gui.storage.table.RemoteStorageTableCellRenderer;
import com.dalralix.dds2.greed.gui.storage.view.IRemoteStorageActionsController;
import com.dalralix.ui.components.table.ColumnDescriptor;
import com.dalralix.ui.components.table.CommonTableHeaderWithTopBorder;

import javax.swing.table.JTableHeader;

public class RemoteVersionFileTable extends AbstractRemoteStorageTable<RemoteVersionColumnBean, RemoteVersion> {
	private static final long serialVersionUID = 1L;

	public RemoteVersionFileTable(RemoteVersionTableModel tableModel, IRemoteStorageActionsController remoteStorageActionsController) {
		super(tableModel);
		setDefaultRenderer(String.class, new AccessableTableCellRenderer());
		addMouseListener(new RemoteVersionTableMouseListener(remoteStorageActionsController));
	}

	public RemoteVersion getFirstSelected() {
		int selectedRow = getSelectedRow();
		// getSelectedRow returns -1 when nothing is selected, so the method then returns null.
		if (selectedRow >= 0 && selectedRow < getModel().getRowCount()) {
			// Sorting can reorder the rows, so the view index is converted to the model index and
			// checked again.
			int firstSelectedRow = getRowSorter().convertRowIndexToModel(getSelectedRow());
			if (firstSelectedRow >= 0 && firstSelectedRow < getModel().getRowCount()) {
				return getModel().get(firstSelectedRow);
			}
		}
		return null;
	}
	
	@Override
	public RemoteVersionTableModel getModel() {
		return (RemoteVersionTableModel) super.getModel();
	}
	
	@Override
	protected JTableHeader createDefaultTableHeader() {
		return new CommonTableHeaderWithTopBorder(getColumnModel());
	}
	
	@Override
	protected boolean matched(RemoteVersion data, String quickFilter) {
		for (RemoteVersionColumnBean bean : RemoteVersionColumnBean.values()) {
			try {
				// The column's annotation is read from the enum constant's field by reflection.
				// Its content class picks the renderer, and any failure is rethrown unchecked.
				ColumnDescriptor annotation = bean.getDeclaringClass().getField(bean.name()).getAnnotation(ColumnDescriptor.class);
				RemoteStorageTableCellRenderer renderer = (RemoteStorageTableCellRenderer)getDefaultRenderer(annotation.contentClass());
				Object value = RemoteVersionColumnBean.getValue(bean, data);
				String str = renderer.getRenderedText(value);
				// Example: the filter "KB" matches a size caption containing "kb", because both
				// sides are lower-cased.
				if (str.toLowerCase().contains(quickFilter.toLowerCase())) {
					return true;
				}
			} catch (Throwable e) {
				throw new RuntimeException(e);
			}
		}
		return false;
	}
}
