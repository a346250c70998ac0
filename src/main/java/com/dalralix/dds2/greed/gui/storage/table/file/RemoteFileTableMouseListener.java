/*
 * Mouse handling for the file table, specialised for remote file headers. All action behaviour
 * comes from the version-table listener with the same controller; only the lookup of a selected
 * file's parent folder is supplied here.
 */
package com.dalralix.dds2.greed.gui.storage.table.file;

import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFileHeader;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFolder;
import com.dalralix.dds2.greed.gui.storage.table.RemoteFileVersionTableMouseListener;
import com.dalralix.dds2.greed.gui.storage.view.IRemoteStorageActionsController;

public class RemoteFileTableMouseListener extends RemoteFileVersionTableMouseListener<RemoteFileHeader> {

    public RemoteFileTableMouseListener(IRemoteStorageActionsController remoteStorageActionsController) {
        super(remoteStorageActionsController);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dalralix.dds2.greed.gui.storage.table.RemoteFileVersionTableMouseListener#getParentFolderByRowIndex(com
     * .dalralix.charts.data.datacache.remotestorage.data. RemoteFileHeader)
     */
    @Override
    protected RemoteFolder getParentFolderByRowIndex(RemoteFileHeader selectedRemoteFile) {

        // The parent is cast to RemoteFolder, so a parent of any other type throws
        // ClassCastException.
        RemoteFolder parent = (RemoteFolder) selectedRemoteFile.getParent();

        return parent;
    }

}
