/*
 * Table model for the versions of one remote file header, filled by showVersions. Loading clears
 * both stores, adds the header's versions to the rows in their given order, and keeps a reversed
 * copy as the unfiltered data. A null header, or one with no version list, leaves the model empty.
 * The header is remembered for later lookup.
 */
package com.dalralix.dds2.greed.gui.storage.table.version;

import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFileHeader;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteVersion;
import com.dalralix.dds2.greed.gui.storage.table.AbstractRemoteStorageTableModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RemoteVersionTableModel extends AbstractRemoteStorageTableModel<RemoteVersionColumnBean, RemoteVersion> {
	private static final long serialVersionUID = 1L;

	/**
	 * Holds the loaded versions in reverse order and is returned as the unfiltered data.
	 */
	private List<RemoteVersion> children;
	private RemoteFileHeader lastSelectedRemoteFileHeader;
	
	public RemoteVersionTableModel() {
		super(RemoteVersionColumnBean.class, RemoteVersion.class);
		this.children = new ArrayList<>();
	}

	public void addAllWithRevers(List<RemoteVersion> items) {
		addAllWithRevers(items.toArray(new RemoteVersion[items.size()]));
	}
	
	public void addAllWithRevers(RemoteVersion[] items) {
		// Example: versions v1, v2, v3 are added as v3, v2, v1. An empty array adds nothing.
		RemoteVersion[] reversed = new RemoteVersion[items.length];
		for (int i = 0; i < items.length; i++) {
			reversed[i] = items[items.length - i - 1];
		}
		addAll(reversed);
	}	
	
	public void showVersions(RemoteFileHeader remoteFileHeader) {
		lastSelectedRemoteFileHeader = remoteFileHeader;
		List<RemoteVersion> keys = remoteFileHeader == null ? null : remoteFileHeader.getVersions();
		children.clear();
		// Clearing first stops versions from an earlier header from remaining.
		clear();
		if (keys != null) {
			children.addAll(keys);
			Collections.reverse(children);
			addAll(keys);
		}		
	}	
	
	@Override
	public List<RemoteVersion> getNotFilteredData() {
		return children;
	}
	
	public RemoteFileHeader getLastSelectedRemoteFileHeader() {
		return lastSelectedRemoteFileHeader;
	}
}
