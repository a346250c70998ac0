/*
 * Swing table that lists the keys of the selected remote file and is bound to a key table model.
 * The constructor registers an icon renderer for Icon columns and a text renderer for String
 * columns, then narrows the untitled icon column. Quick filtering goes through matched, which
 * checks the text each column would show, and getFirstSelected maps the selected view row back to
 * a model row.
 */
package com.dalralix.dds2.greed.gui.storage.table.key;

import com.dalralix.charts.data.datacache.remotestorage.data.key.RemoteStorageKey;
import com.dalralix.dds2.greed.gui.storage.table.AbstractRemoteStorageTable;
import com.dalralix.dds2.greed.gui.storage.table.AccessableTableCellRenderer;
import com.dalralix.dds2.greed.gui.storage.table.RemoteStorageTableCellRenderer;
import com.dalralix.dds2.greed.gui.storage.table.RemoteStorageTableMouseListener;
import com.dalralix.ui.components.table.ColumnDescriptor;
import com.dalralix.ui.components.table.CommonTableHeaderWithTopBorder;

import javax.swing.Icon;
import javax.swing.table.JTableHeader;

public class RemoteKeyTable extends AbstractRemoteStorageTable<RemoteKeyColumnBean, RemoteStorageKey> {
	private static final long serialVersionUID = 1L;

	public RemoteKeyTable(RemoteKeyTableModel tableModel) {
		super(tableModel);
		setDefaultRenderer(Icon.class, new IconRemoteKeyTableCellRenderer());
		setDefaultRenderer(String.class, new AccessableTableCellRenderer());
		addMouseListener(new RemoteStorageTableMouseListener());
		// Only the TYPE column has an empty title, so this finds the icon column and caps it at 30
		// pixels.
		getColumn("").setMaxWidth(30);
	}
	
	@Override
	protected JTableHeader createDefaultTableHeader() {
		return new CommonTableHeaderWithTopBorder(getColumnModel());
	}
	
	public RemoteStorageKey getFirstSelected() {
		int selectedRow = getSelectedRow();
		// getSelectedRow returns -1 when nothing is selected, so the method then returns null.
		// Both the view index and the converted model index are bounds-checked.
		if (selectedRow >= 0 && selectedRow < getModel().getRowCount()) {
			int firstSelectedRow = getRowSorter().convertRowIndexToModel(getSelectedRow());
			if (firstSelectedRow >= 0 && firstSelectedRow < getModel().getRowCount()) {
				return getModel().get(firstSelectedRow);
			}
		}
		return null;
	}
	
	@Override
	public RemoteKeyTableModel getModel() {
		return (RemoteKeyTableModel) super.getModel();
	}
	
	@Override
	protected boolean matched(RemoteStorageKey data, String quickFilter) {
		for (RemoteKeyColumnBean bean : RemoteKeyColumnBean.values()) {
			try {
				// The annotation sits on the enum constant's field, so it is read by reflection.
				// Any failure, including a renderer that is not a RemoteStorageTableCellRenderer,
				// is rethrown unchecked.
				ColumnDescriptor annotation = bean.getDeclaringClass().getField(bean.name()).getAnnotation(ColumnDescriptor.class);
				RemoteStorageTableCellRenderer renderer = (RemoteStorageTableCellRenderer)getDefaultRenderer(annotation.contentClass());
				Object value = RemoteKeyColumnBean.getValue(bean, data);
				String str = renderer.getRenderedText(value);
				// Both sides are lower-cased, so the filter "pub" matches the text "Public". The
				// first column that matches ends the loop.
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
