package com.dalralix.dds2.greed.gui.storage.view;

/**
 * Implemented by components that may belong to a remote files explorer.
 */
public interface RemoteFileViewable {

    /***
     * @return associated files explorer or <b>null</b>
     */
    AbstractRemoteFilesExplorerView getRemoteFilesExplorerView();
}
