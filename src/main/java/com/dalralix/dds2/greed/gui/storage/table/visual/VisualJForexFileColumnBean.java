/*
 * Defines the four columns of the visual file table, each annotated with a ColumnDescriptor that
 * gives its localization key, content class, sorting and sizing, and maps each column to a value
 * read from a VJFFile through the static method marked as the value getter.
 */
package com.dalralix.dds2.greed.gui.storage.table.visual;

import com.dalralix.api.util.DateUtils;
import com.dalralix.charts.data.datacache.remotestorage.data.VJFFile;
import com.dalralix.ui.components.table.ColumnDescriptor;

import javax.swing.Icon;

public enum VisualJForexFileColumnBean {

@ColumnDescriptor(title = "column.name", contentClass = Icon.class, sortable = true, resizable = true)
NAME,
@ColumnDescriptor(title = "column.modified", contentClass = String.class, sortable = true, resizable = true)
MODIFIED,
@ColumnDescriptor(title = "label.permissions", contentClass = String.class, sortable = true, resizable = true, width = 65, maxWidth = 100)
PERMISSIONS,

@ColumnDescriptor(title = "label.publisher", contentClass = String.class, sortable = true, resizable = true, width = 65, maxWidth = 100)
PUBLISHER;

    /**
     * Returns the value shown in the given column for the given file.
     */
    @ColumnDescriptor.ValueGetter
    public static Object getValue(VisualJForexFileColumnBean col, VJFFile bean) {
        switch (col) {
        case NAME:
            return bean.getName();
        case MODIFIED:
            // The last-modified value is turned into display text by DateUtils.formatToSeconds
            // rather than passed through as is.
            return DateUtils.formatToSeconds(bean.getLastModified());
        case PERMISSIONS:
            return bean.getAccessType();
        case PUBLISHER:
            return bean.getPublisher();

        default:
            // Reached only if a constant is added to the enum without a matching case here.
            throw new IllegalArgumentException("Unsupported column " + col);
        }
    }

}
