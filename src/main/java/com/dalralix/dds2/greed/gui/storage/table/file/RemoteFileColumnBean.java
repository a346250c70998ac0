/*
 * Defines the four file-table columns and how each cell value is taken from a remote file header.
 * Each constant's ColumnDescriptor gives a title key, sortability, resizability and a content
 * class, which picks the table's default renderer for that column.
 */
package com.dalralix.dds2.greed.gui.storage.table.file;

import com.dalralix.api.util.DateUtils;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFileHeader;
import com.dalralix.ui.components.table.ColumnDescriptor;

import javax.swing.Icon;

public enum RemoteFileColumnBean {
    /**
     * Icon.class routes the name column to the icon renderer; the others use the String renderer.
     */
    @ColumnDescriptor(title = "column.name", contentClass = Icon.class, sortable = true, resizable = true) NAME,
    @ColumnDescriptor(title = "column.created", contentClass = String.class, sortable = true, resizable = true) CREATED,
    @ColumnDescriptor(title = "column.versions", contentClass = String.class, sortable = true, resizable = true) VERSIONS,
    @ColumnDescriptor(title = "label.permissions", contentClass = String.class, sortable = true, resizable = true) PERMISSIONS;

    /**
     * Returns the displayed text for every column, so quick filtering and display read the same
     * values.
     */
    @ColumnDescriptor.ValueGetter
    public static Object getValue(RemoteFileColumnBean column, RemoteFileHeader file) {
        switch (column) {
        case NAME:
            return file.getName();
        case CREATED:
            return DateUtils.formatToSeconds(file.getCreated());
        case PERMISSIONS:
            // The permissions column shows the count of keys, not the keys themselves.
            return String.valueOf(file.getKeysCount());
        case VERSIONS:
            return String.valueOf(file.getVersionsCount());
        default:
            // Reached only if a new constant is added without a case here.
            throw new IllegalArgumentException("Unsupported column " + column);
        }
    }

}
