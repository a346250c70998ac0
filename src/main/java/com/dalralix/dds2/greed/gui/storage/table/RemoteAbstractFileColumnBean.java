/*
 * Lists the columns of the remote file table and works out each column's value for a file, folder
 * or version. Each constant's ColumnDescriptor annotation gives its title key, content class and
 * flags. Tables read it by reflection to choose a renderer.
 */
package com.dalralix.dds2.greed.gui.storage.table;

import com.dalralix.api.util.DateUtils;
import com.dalralix.charts.data.datacache.remotestorage.data.AbstractRemoteFile;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFileHeader;
import com.dalralix.charts.data.datacache.storage.RemoteStorageUtils;
import com.dalralix.dds2.greed.gui.table.ColumnDescriptor;

import javax.swing.Icon;

public enum RemoteAbstractFileColumnBean {
	
	/**
	 * NAME declares Icon as its content class so the icon renderer draws it, while getValue gives
	 * the name from RemoteStorageUtils.
	 */
	@ColumnDescriptor(title = "column.name", contentClass = Icon.class, sortable = true, resizable = true) NAME,
	@ColumnDescriptor(title = "column.created", contentClass = String.class, sortable = true, resizable = true) CREATED,
	@ColumnDescriptor(title = "column.versions", contentClass = String.class, sortable = true, resizable = true) VERSIONS,
	@ColumnDescriptor(title = "label.permissions", contentClass = String.class, sortable = true, resizable = true) PERMISSIONS;
	
	public static Object getValue(RemoteAbstractFileColumnBean column, AbstractRemoteFile file) {
		switch (column) {
		case NAME:
			return RemoteStorageUtils.getName(file);
		case CREATED:
			return DateUtils.formatToSeconds(file.getCreated());
		case PERMISSIONS:
			// Only file headers carry counts. Folders and versions get an empty string, so for
			// example a header with 3 permissions shows "3".
			if(file instanceof RemoteFileHeader){
				return String.valueOf(((RemoteFileHeader)file).getPermissionsCount());
			} else {
				return "";
			}
		case VERSIONS:
			if(file instanceof RemoteFileHeader){
				return String.valueOf(((RemoteFileHeader)file).getVersionsCount());
			} else {
				return "";
			}
		// This is reached only if a constant is added without a matching case.
		default:
			throw new IllegalArgumentException("Unsupported column " + column);
		}
	}
}
