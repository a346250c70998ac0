/*
 * Renders the icon column of the key table as a small private-key or public-key icon, centred in a
 * panel. The base renderer runs first so selection and focus colouring are worked out the usual
 * way, and its background colour is then copied onto the panel. One label and one panel are shared
 * by every cell the table paints, so the panel is rebuilt on each call.
 */
package com.dalralix.dds2.greed.gui.storage.table.key;

import com.dalralix.charts.data.datacache.remotestorage.data.key.RemoteStorageKey;
import com.dalralix.charts.data.datacache.remotestorage.data.key.RemoteStorageKeyType;
import com.dalralix.dds2.greed.gui.storage.table.RemoteStorageTableCellRenderer;
import com.dalralix.dds2.greed.gui.storage.utils.JStoreIconUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.LayoutManager;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class IconRemoteKeyTableCellRenderer extends RemoteStorageTableCellRenderer {
	private static final long serialVersionUID = 1L;

	private JLabel label;
	private JComponent panel;

	public IconRemoteKeyTableCellRenderer() {
		label = new JLabel();
		label.setHorizontalAlignment(SwingConstants.CENTER);
		panel = new JPanel();
		LayoutManager layout = new BorderLayout();
		panel.setLayout(layout);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// The cast relies on the base renderer returning a text field; only its background colour
		// is used.
		JTextField textField = (JTextField) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (table.getModel() instanceof RemoteKeyTableModel) {
			// Once the table is sorted or filtered, the view row can differ from the model row, so
			// the row sorter maps it back before the key is read.
			int rowIndex = table.getRowSorter().convertRowIndexToModel(row);
			RemoteStorageKey key = ((RemoteKeyTableModel) table.getModel()).get(rowIndex);
			if (RemoteStorageKeyType.PRIVATE.equals(key.getType())) {
				label.setIcon(JStoreIconUtils.getPrivateKeySmallIcon());
			} else if (RemoteStorageKeyType.PUBLIC.equals(key.getType())) {
				label.setIcon(JStoreIconUtils.getPublicKeySmallIcon());
			}
		}
		// Emptying the reused panel before adding the label back keeps exactly one child in it.
		panel.removeAll();
		panel.add(label, BorderLayout.CENTER);
		// Copying the colour makes selected rows look highlighted in this column as in the text
		// columns.
		panel.setBackground(textField.getBackground());
		return panel;
	}
}
