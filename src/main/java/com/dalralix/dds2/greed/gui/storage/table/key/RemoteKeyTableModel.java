/*
 * Table model for the keys of one remote file header. Loading a header clears the rows and adds
 * its keys in their given order. It also keeps a reversed copy of the keys in children, which is
 * what getNotFilteredData returns, and remembers the header for later lookup. A null header, or
 * one with no key list, leaves the model empty.
 */
package com.dalralix.dds2.greed.gui.storage.table.key;

import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFileHeader;
import com.dalralix.charts.data.datacache.remotestorage.data.key.RemoteStorageKey;
import com.dalralix.dds2.greed.gui.storage.table.AbstractRemoteStorageTableModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RemoteKeyTableModel extends AbstractRemoteStorageTableModel<RemoteKeyColumnBean, RemoteStorageKey> {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Holds the loaded keys in reverse order and is returned as the unfiltered data.
	 */
	private List<RemoteStorageKey> children;
	private RemoteFileHeader lastSelectedRemoteFileHeader;
	
	public RemoteKeyTableModel() {
		super(RemoteKeyColumnBean.class, RemoteStorageKey.class);
		this.children = new ArrayList<>();
	}

	public void addAllWithRevers(List<RemoteStorageKey> items) {
		addAllWithRevers(items.toArray(new RemoteStorageKey[items.size()]));
	}
	
	public void addAllWithRevers(RemoteStorageKey[] items) {
		// Example: items A, B, C are added as C, B, A. An empty array adds nothing.
		RemoteStorageKey[] reversed = new RemoteStorageKey[items.length];
		for (int i = 0; i < items.length; i++) {
			reversed[i] = items[items.length - i - 1];
		}
		addAll(reversed);
	}	
	
	/**
	 * Performs the same steps as showKeys.
	 */
	public void showChildren(RemoteFileHeader remoteFileHeader) {
		lastSelectedRemoteFileHeader = remoteFileHeader;
		List<RemoteStorageKey> keys = remoteFileHeader == null ? null : remoteFileHeader.getKeys();
		// Both the local copy and the inherited rows are cleared before refilling, so repeated
		// calls do not pile up keys.
		children.clear();
		clear();
		if (keys != null) {
			children.addAll(keys);
			// Only the children copy is reversed; the rows below are added in the header's order.
			Collections.reverse(children);
			addAll(keys);
		}		
	}	
	
	public void showKeys(RemoteFileHeader remoteFileHeader) {
		lastSelectedRemoteFileHeader = remoteFileHeader;
		List<RemoteStorageKey> keys = remoteFileHeader == null ? null : remoteFileHeader.getKeys();
		children.clear();
		clear();
		if (keys != null) {
			children.addAll(keys);
			Collections.reverse(children);
			addAll(keys);
		}		
	}	
	
	@Override
	public List<RemoteStorageKey> getNotFilteredData() {
		return children;
	}

	public RemoteFileHeader getLastSelectedRemoteFileHeader() {
		return lastSelectedRemoteFileHeader;
	}
}
