/*
 * Root node of the remote file tree. It loads the top level by asking the storage manager for the
 * children of null. When that yields exactly one folder, it loads that folder's children instead,
 * so a single wrapping folder is skipped. Every returned entry is then linked to the root's own
 * object as its parent.
 */
package com.dalralix.dds2.greed.gui.storage.tree;

import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.remotestorage.data.AbstractRemoteFile;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFolder;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFolderContentType;
import com.dalralix.charts.data.datacache.storage.IRemoteStorageManager;
import com.dalralix.charts.data.datacache.storage.VisualJForexStorageManager;
import com.dalralix.dds2.greed.gui.storage.utils.JStoreSettings;

import java.util.List;

public class RemoteFileRootTreeNode extends RemoteFileTreeNode {

	private static final long serialVersionUID = 1L;

	public RemoteFileRootTreeNode(RemoteFolder rootRemoteFile, IRemoteStorageManager remoteStorageManager, RemoteFolderContentType remoteFolderContentType, JStoreSettings jstoreSettings) {
		super(rootRemoteFile, remoteStorageManager, remoteFolderContentType, jstoreSettings);
	}

	protected List<AbstractRemoteFile> performChildrenLoad() throws DataCacheException {
		List<AbstractRemoteFile> result = remoteStorageManager.loadChildren(null);

		// Example: a result holding one RemoteFolder triggers a second load of that folder's
		// children. A result of two entries, or of one file, is kept as returned.
		if (result != null && result.size() == 1 && result.get(0) instanceof RemoteFolder) {
			result = remoteStorageManager.loadChildren((RemoteFolder) result.get(0));
		}
		setUpParentUserObject(getUserObject(), result);

		return result;
	}

	public boolean isVisualJForexRootNode() {
		return remoteStorageManager instanceof VisualJForexStorageManager;
	}
}
