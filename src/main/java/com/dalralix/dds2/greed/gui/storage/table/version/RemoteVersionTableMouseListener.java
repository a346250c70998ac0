/*
 * Gives the generic file and version mouse listener the folder that holds a clicked version. It
 * finds the folder by stepping from the version to its file header, then from the header to that
 * header's parent.
 */
package com.dalralix.dds2.greed.gui.storage.table.version;

import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFileHeader;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFolder;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteVersion;
import com.dalralix.dds2.greed.gui.storage.table.RemoteFileVersionTableMouseListener;
import com.dalralix.dds2.greed.gui.storage.view.IRemoteStorageActionsController;

public class RemoteVersionTableMouseListener extends RemoteFileVersionTableMouseListener<RemoteVersion> {
	
	public RemoteVersionTableMouseListener(IRemoteStorageActionsController remoteStorageActionsController) {
		super(remoteStorageActionsController);
	}

	@Override
	protected RemoteFolder getParentFolderByRowIndex(RemoteVersion selectedRemoteFile) { 
		RemoteFileHeader parentFile = selectedRemoteFile.getParent();
		// The header's parent is cast to RemoteFolder, so that parent must be a folder.
		RemoteFolder parent = (RemoteFolder)parentFile.getParent();
		return parent;
	}

}
