/*
 * Table of a file's versions that finds the selected version and does the quick filter. A version
 * matches when the rendered text of any column contains the filter, ignoring case. Renderers are
 * chosen by each column's declared content class.
 */
package com.dalralix.dds2.greed.gui.storage.table;

import com.dalralix.charts.data.datacache.remotestorage.data.RemoteVersion;
import com.dalralix.dds2.greed.gui.table.ColumnDescriptor;

import javax.swing.Icon;

public class RemoteVersionFileTable extends
		AbstractRemoteStorageTable<RemoteVersionColumnBean, RemoteVersion> {
	private static final long serialVersionUID = 1L;

	public RemoteVersionFileTable(RemoteVersionTableModel tableModel) {
		super(tableModel);
		setDefaultRenderer(Icon.class, new IconRemoteStorageTableCellRenderer());
        setDefaultRenderer(String.class, new RemoteStorageTableCellRenderer());
	}

	public RemoteVersion getFirstSelected(){
		int selectedRow = getSelectedRow();
		// getSelectedRow returns -1 when nothing is selected, so the result is then null.
		if (selectedRow < 0 || selectedRow >= getModel().getRowCount())
			return null;
		// The selected view row is mapped through the row sorter to find the version it shows
		// after sorting or filtering.
		int modelRow = getRowSorter().convertRowIndexToModel(getSelectedRow());
		if (modelRow < 0 || modelRow >= getModel().getRowCount())
			return null;
		
		return getModel().get(modelRow);
	}

	@Override
	public RemoteVersionTableModel getModel() {
		return (RemoteVersionTableModel) super.getModel();
	}

	@Override
	protected boolean matched(RemoteVersion data, String quickFilter) {
		for (RemoteVersionColumnBean columnBean : RemoteVersionColumnBean.values()) {
			try {
				// Each constant's ColumnDescriptor is read from its enum field to find the content
				// class, and with it the renderer.
				ColumnDescriptor columnDescriptor = columnBean.getDeclaringClass().
						getField(columnBean.name()).getAnnotation(ColumnDescriptor.class);
				RemoteStorageTableCellRenderer renderer = (RemoteStorageTableCellRenderer)
						getDefaultRenderer(columnDescriptor.contentClass());
				Object value = RemoteVersionColumnBean.getValue(columnBean,	data);
				String str = renderer.getRenderedText(value);
				if (str.toLowerCase().contains(quickFilter.toLowerCase())) {
					return true;
				}
			} catch (Throwable e) {
				// Failures are rethrown unchecked instead of counting as a non-match.
				throw new RuntimeException(e);
			}
		}
		return false;
	}

}
