/*
 * Draws cells like its parent renderer, including the quick-filter highlight, but switches to
 * italics when the row's file, version or key fails its KeyRules.canEdit check.
 */
package com.dalralix.dds2.greed.gui.storage.table;

import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFileHeader;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteVersion;
import com.dalralix.charts.data.datacache.remotestorage.data.key.RemoteStorageKey;
import com.dalralix.dds2.greed.gui.storage.business.KeyRules;
import com.dalralix.service.UICoreServiceProvider;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.JTextField;

public class AccessableTableCellRenderer extends RemoteStorageTableCellRenderer {

    private static final long serialVersionUID = 1L;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        JTextField textField = (JTextField)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // The font is reset on every call because the text field is shared by all cells. Without
        // this, an italic font set for an earlier non-editable row would carry over to later rows.
        textField.setFont(initialTextFieldFont);
        textField.setFont(initialTextFieldFont);

        if (table.getModel() instanceof AbstractRemoteStorageTableModel) {
            // The view row is converted through the row sorter, so this requires the table to have
            // a sorter installed.
            int rowIndex = table.getRowSorter().convertRowIndexToModel(row);
            Object file = ((AbstractRemoteStorageTableModel)table.getModel()).get(rowIndex);
            // Row objects of any other type are treated as editable and stay upright.
            boolean canEdit = true;
            if (file instanceof RemoteFileHeader) {
                canEdit = KeyRules.canEdit((RemoteFileHeader)file);
            } else if (file instanceof RemoteVersion) {
                canEdit = KeyRules.canEdit((RemoteVersion)file);
            } else if (file instanceof RemoteStorageKey) {
                canEdit = KeyRules.canEdit((RemoteStorageKey)file);
            }
            if (!canEdit) {
                textField.setFont(getItalic(textField.getFont()));
            }
        }

        return textField;
    }

    protected Font getItalic(Font font) {
        // The italic font is taken from the theme manager's cache, keeping the same font name and
        // size.
        return UICoreServiceProvider.getAppearanceThemeManager().getCachedFont(font.getName(), Font.ITALIC, font.getSize());
    }

}
