/*
 * Callbacks for adding a newly created remote file to the tree and for checking whether one or
 * several selected remote files may be deleted.
 */
package com.dalralix.dds2.greed.gui.storage.view;

import com.dalralix.charts.data.datacache.remotestorage.data.AbstractRemoteFile;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFileHeader;

import java.util.List;

public interface IRemoteStorageActionsController {
    
    /**
     * Method for notifying on new file creation upload/copy etc.
     */
    void addRemoteFileToTree(AbstractRemoteFile newFile);
    
    boolean canDeleteRemoteFiles(List<RemoteFileHeader> selectedFiles);
    boolean canDeleteRemoteFile(RemoteFileHeader selectedFile);
}
