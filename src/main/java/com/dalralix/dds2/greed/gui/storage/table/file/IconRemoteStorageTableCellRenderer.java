/*
 * Renders a table cell as a horizontal panel holding a type icon followed by the text field
 * produced by the parent renderer. The icon is picked from the row's remote object (folder, file
 * by content type, or version), looked up through the model after mapping the view row to a model
 * row. One label and one panel are reused for every cell, so each call rebuilds the panel.
 */
package com.dalralix.dds2.greed.gui.storage.table.file;

import com.dalralix.charts.data.datacache.remotestorage.data.AbstractRemoteFile;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFileHeader;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFolder;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteVersion;
import com.dalralix.dds2.greed.gui.storage.table.AccessableTableCellRenderer;
import com.dalralix.dds2.greed.gui.storage.utils.JStoreIconUtils;

import java.awt.Component;
import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;

public class IconRemoteStorageTableCellRenderer extends AccessableTableCellRenderer {
    
    private static final long serialVersionUID = 1L;
    
    private JLabel label = new JLabel();
    
    private JComponent panel;
    
    public IconRemoteStorageTableCellRenderer() {
        // A three-pixel left inset keeps the icon off the cell's left edge.
        label.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
        panel = new JPanel();
        // LINE_AXIS lays the icon and text side by side, left to right.
        LayoutManager layout = new BoxLayout(panel, BoxLayout.LINE_AXIS);
        panel.setLayout(layout);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,boolean hasFocus, int row, int column) {
        // The parent renderer supplies the text, colours and access styling; the cast relies on it
        // returning a JTextField.
        JTextField textField =(JTextField) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                
        // An icon is set only for this model type; otherwise the label keeps whatever icon the
        // previous call gave it.
        if(table.getModel() instanceof RemoteFileTableModel){
            // The row index is a view index and the table may be sorted, so it is mapped to the
            // model before lookup; a row sorter must be installed.
            int rowIndex = table.getRowSorter().convertRowIndexToModel(row);
            AbstractRemoteFile file = ((RemoteFileTableModel)table.getModel()).get(rowIndex);
            // Folders are tested first, and the first matching branch decides the icon.
            if (file instanceof RemoteFolder) {
                label.setIcon(JStoreIconUtils.getSmallFolderIcon());
            } else if (file instanceof RemoteFileHeader) {
                RemoteFileHeader remoteFileHeader = (RemoteFileHeader) file;
                label.setIcon(JStoreIconUtils.getSmallFileIcon(remoteFileHeader.getContentType()));
            } else if (file instanceof RemoteVersion) {
                label.setIcon(JStoreIconUtils.getSmallVersionIcon());
            }
        }
        // The shared panel still holds the previous cell's components, so it is emptied before the
        // label and text field are added again.
        panel.removeAll();
        panel.add(label);
        panel.add(textField);
        // Copying the text field's background keeps selection highlighting across the whole cell,
        // icon included.
        panel.setBackground(textField.getBackground());
        return panel;
    }

}
