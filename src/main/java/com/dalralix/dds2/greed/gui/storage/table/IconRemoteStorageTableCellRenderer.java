/*
 * Draws a table cell as a type icon followed by the text component from the base renderer. The
 * row's item is read from a RemoteAbstractFileTableModel and picks a folder, file or version icon.
 * For a file, the icon depends on its content type. A single label and panel are reused for every
 * cell.
 */
package com.dalralix.dds2.greed.gui.storage.table;

import com.dalralix.charts.data.datacache.remotestorage.data.AbstractRemoteFile;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFileHeader;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFolder;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteVersion;
import com.dalralix.dds2.greed.gui.storage.utils.JStoreIconUtils;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;

public class IconRemoteStorageTableCellRenderer extends RemoteStorageTableCellRenderer {
    private static final long serialVersionUID = 1L;
    private JLabel label;
    private JPanel panel;

    public IconRemoteStorageTableCellRenderer() {
        label = new JLabel();

        // A left-aligned FlowLayout with zero gaps puts the icon right up against the text.
        panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        // The cast relies on the base renderer returning a JTextField.
        JTextField textField = (JTextField) super.getTableCellRendererComponent(table, value, isSelected,
                hasFocus, row, column);
        if (table.getModel() instanceof RemoteAbstractFileTableModel) {
            // The view row is mapped through the row sorter, because sorting or filtering can
            // reorder rows. For example, view row 0 can be model row 4.
            int rowIndex = table.getRowSorter().convertRowIndexToModel(row);
            AbstractRemoteFile file = ((RemoteAbstractFileTableModel) table.getModel()).get(rowIndex);
            if (file instanceof RemoteFolder) {
                label.setIcon(JStoreIconUtils.getSmallFolderIcon());
            } else if (file instanceof RemoteFileHeader) {
                RemoteFileHeader remoteFileHeader = ((RemoteFileHeader) file);
                label.setIcon(JStoreIconUtils.getSmallFileIcon(remoteFileHeader.getContentType()));
            } else if (file instanceof RemoteVersion) {
                label.setIcon(JStoreIconUtils.getSmallVersionIcon());
            }
        }

        // The shared panel is emptied before each cell so that children don't pile up across
        // calls.
        panel.removeAll();
        panel.add(label);
        panel.add(textField);
        // The background is copied from the text field, so selection colouring also spans the icon
        // area.
        panel.setBackground(textField.getBackground());

        return panel;
    }
}
