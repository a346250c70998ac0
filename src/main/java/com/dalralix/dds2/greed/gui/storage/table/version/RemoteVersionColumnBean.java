/*
 * Defines the three columns of the version table and maps each one to the text shown for a
 * version: its user version, its creation time formatted to seconds, and a size caption. All three
 * columns have String content, so the table's String renderer draws every cell.
 */
package com.dalralix.dds2.greed.gui.storage.table.version;

import com.dalralix.api.util.DateUtils;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteVersion;
import com.dalralix.charts.data.datacache.storage.RemoteStorageUtils;
import com.dalralix.ui.components.table.ColumnDescriptor;

public enum RemoteVersionColumnBean {
	
	@ColumnDescriptor(title = "column.version", contentClass = String.class, sortable = true, resizable = true) VERSION, 
	@ColumnDescriptor(title = "column.created", contentClass = String.class, sortable = true, resizable = true) CREATED, 
	@ColumnDescriptor(title = "column.size", contentClass = String.class, sortable = true, resizable = true) FILE_SIZE;
	
	@ColumnDescriptor.ValueGetter
	public static Object getValue(RemoteVersionColumnBean column, RemoteVersion version) {
		switch (column) {
		case VERSION:
			return version.getUserVersion();
		case CREATED:
			return DateUtils.formatToSeconds(version.getCreated());
		case FILE_SIZE:
			return RemoteStorageUtils.getFileSizeCaption(version.getSize());
		// Reached only if a constant is added without a matching case.
		default:
			throw new IllegalArgumentException("Unsupported column " + column);
		}
	}
}
