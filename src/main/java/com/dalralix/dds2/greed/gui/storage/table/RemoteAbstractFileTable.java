/*
 * Table of remote folders, files and versions that finds the selected item and does the quick
 * filter. A row matches when any column's rendered text contains the filter, ignoring case. For
 * each column, the text is rendered by the default renderer registered for its declared content
 * class.
 */
package com.dalralix.dds2.greed.gui.storage.table;

import com.dalralix.charts.data.datacache.remotestorage.data.AbstractRemoteFile;
import com.dalralix.dds2.greed.gui.table.ColumnDescriptor;

import javax.swing.Icon;

public class RemoteAbstractFileTable extends
		AbstractRemoteStorageTable<RemoteAbstractFileColumnBean, AbstractRemoteFile> {
	private static final long serialVersionUID = 1L;

	public RemoteAbstractFileTable(RemoteAbstractFileTableModel tableModel) {
		super(tableModel);
		// Icon columns get the icon renderer and String columns the plain one. matched() looks
		// renderers up by these same classes.
		setDefaultRenderer(Icon.class, new IconRemoteStorageTableCellRenderer());
        setDefaultRenderer(String.class, new RemoteStorageTableCellRenderer());
	}
	
	public AbstractRemoteFile getFirstSelected(){
		int selectedRow = getSelectedRow();
		// getSelectedRow returns -1 when nothing is selected, so the result is then null.
		if (selectedRow < 0 || selectedRow >= getModel().getRowCount())
			return null;
		// Converting through the row sorter gives the item under the selected view row rather than
		// the one at the same model index.
		int modelRow = getRowSorter().convertRowIndexToModel(getSelectedRow());
		if (modelRow < 0 || modelRow >= getModel().getRowCount())
			return null;
		
		return getModel().get(modelRow);
	}

	@Override
	public RemoteAbstractFileTableModel getModel() {
       return (RemoteAbstractFileTableModel) super.getModel();
   }

	@Override
	protected boolean matched(AbstractRemoteFile data, String quickFilter) {
    	for (RemoteAbstractFileColumnBean columnBean : RemoteAbstractFileColumnBean.values()){
    		try {
				// The annotation sits on the enum constant's field, so it is read via getField
				// with the constant's name.
				ColumnDescriptor columnDescriptor = columnBean.
						getDeclaringClass().getField(columnBean.name()).getAnnotation(ColumnDescriptor.class);
				// The cast holds for both registered renderers, since the icon renderer extends
				// RemoteStorageTableCellRenderer.
				RemoteStorageTableCellRenderer renderer = (RemoteStorageTableCellRenderer)
						getDefaultRenderer(columnDescriptor.contentClass());
				Object value = RemoteAbstractFileColumnBean.getValue(columnBean, data);
				String str = renderer.getRenderedText(value);
				// The check is a case-insensitive substring test, so for example the filter "PDF"
				// matches a rendered name "report.pdf".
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
