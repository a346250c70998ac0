/*
 * Lists the columns of the version table and works out each column's value for one version. The
 * ColumnDescriptor annotation on each constant gives its title key and content class.
 */
package com.dalralix.dds2.greed.gui.storage.table;

import com.dalralix.api.util.DateUtils;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteVersion;
import com.dalralix.charts.data.datacache.storage.RemoteStorageUtils;
import com.dalralix.dds2.greed.gui.table.ColumnDescriptor;

public enum RemoteVersionColumnBean {
	@ColumnDescriptor(title = "column.version", contentClass = String.class, sortable = true, resizable = true) VERSION, 
	@ColumnDescriptor(title = "column.created", contentClass = String.class, sortable = true, resizable = true) CREATED,
	@ColumnDescriptor(title = "column.size", contentClass = String.class, sortable = true, resizable = true) FILE_SIZE;
	
	public static Object getValue(RemoteVersionColumnBean column, RemoteVersion version) {
		switch (column) {
		case CREATED:
			return DateUtils.formatToSeconds(version.getCreated());
		case FILE_SIZE:
			// The raw size is turned into a readable caption by RemoteStorageUtils.
			return RemoteStorageUtils.getFileSizeCaption(version.getSize());
		case VERSION:
			return version.getUserVersion();
		// This is reached only if a constant is added without a matching case.
		default:
			throw new IllegalArgumentException("Unsupported column " + column);
		}
	}
}
