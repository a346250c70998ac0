/*
 * Defines the four columns of the key table and, through the annotated getter, the value each
 * column shows for a key. The annotations give each column a title key, a content class and sort
 * and resize flags. The Icon content class on TYPE sends that column to the icon renderer that the
 * key table registers.
 */
package com.dalralix.dds2.greed.gui.storage.table.key;

import com.dalralix.api.util.DateUtils;
import com.dalralix.charts.data.datacache.remotestorage.data.key.RemoteStorageKey;
import com.dalralix.dds2.greed.gui.storage.utils.JStoreUIUtils;
import com.dalralix.ui.components.table.ColumnDescriptor;

import javax.swing.Icon;

public enum RemoteKeyColumnBean {
	
	/**
	 * The empty title is what the key table uses to find this column and narrow it.
	 */
	@ColumnDescriptor(title = "", contentClass = Icon.class, sortable = true, resizable = true) TYPE, 
	@ColumnDescriptor(title = "column.name", contentClass = String.class, sortable = true, resizable = true) NAME, 
	@ColumnDescriptor(title = "column.created", contentClass = String.class, sortable = true, resizable = true) CREATED,
	@ColumnDescriptor(title = "column.status", contentClass = String.class, sortable = true, resizable = true) STATUS;
	
	@ColumnDescriptor.ValueGetter
	public static Object getValue(RemoteKeyColumnBean column, RemoteStorageKey key) {
		switch (column) {
		case TYPE:
			return key.getType();
		case NAME:
			return key.getName();
		case CREATED:
			return DateUtils.formatToSeconds(key.getCreated()); 
		case STATUS:
			// A key without a status shows an empty cell, and no title lookup is made for null.
			if (key.getStatus() != null) {
				return JStoreUIUtils.getStatusTitle(key.getStatus());
			} else {
				return "";
			}
		// Reached only if a constant is added without a matching case.
		default:
			throw new IllegalArgumentException("Unsupported column " + column);
		}
	}
}
