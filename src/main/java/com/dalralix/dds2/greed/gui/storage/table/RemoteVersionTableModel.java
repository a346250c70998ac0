/*
 * Holds the rows of the version table for one file header and remembers which header is shown.
 * showVersions clears the rows, keeps a reversed copy of the versions as the unfiltered data, and
 * passes the versions to the inherited addAll.
 */
package com.dalralix.dds2.greed.gui.storage.table;

import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFileHeader;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteVersion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RemoteVersionTableModel extends
		AbstractRemoteStorageTableModel<RemoteVersionColumnBean, RemoteVersion> {
	private static final long serialVersionUID = 1L;
	
	/**
	 * getNotFilteredData returns this list directly.
	 */
	private List<RemoteVersion> children = new ArrayList<RemoteVersion>();
	private RemoteFileHeader lastSelectedRemoteFileHeader;

	public RemoteVersionTableModel() {
		super(RemoteVersionColumnBean.class, RemoteVersion.class);
	}
	
	public void addAllWithRevers(List<RemoteVersion> items){
		addAllWithRevers(items.toArray(new RemoteVersion[items.size()]));
	}
	
	/**
	 * This makes a reversed copy before adding. For example, versions [v1, v2, v3] are added as
	 * v3, v2, v1.
	 */
	public void addAllWithRevers(RemoteVersion[] items) {
        RemoteVersion[] reversed = new RemoteVersion[items.length];
        for (int i = 0; i < items.length; i++) {
            reversed[i] = items[items.length - i - 1];
        }
        addAll(reversed);
    }
	
	public void showVersions(RemoteFileHeader remoteFileHeader) {
		// The header is recorded before its versions are read, so it is kept even when it has no
		// versions.
		lastSelectedRemoteFileHeader = remoteFileHeader;
		List<RemoteVersion> versions = remoteFileHeader.getVersions();
        children.clear();
        clear();
		// A null version list leaves both the rows and children empty.
		if (versions != null){
            children.addAll(versions);
            // Only children is reversed here. The versions passed to addAll keep their original
            // order.
            Collections.reverse(children);

			addAll(versions);
		}
	}

	@Override
	public List<RemoteVersion> getNotFilteredData() {
		return children;
	}
	
	public RemoteFileHeader getLastSelectedRemoteFileHeader(){
		return lastSelectedRemoteFileHeader;
	}
}
