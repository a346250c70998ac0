package com.dalralix.dds2.greed.gui.storage.tree;

import com.dalralix.charts.data.datacache.remotestorage.data.AbstractRemoteFile;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFileHeader;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFolder;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteVersion;

import java.util.List;

/**
 * Remote jstore tree interface.
 *
 */
public interface IRemoteFileTreeNode {

    /** Returns user object of this tree node. */
    AbstractRemoteFile getUserObject();

    /** is current tree node is folder (but not file and not version) */
    boolean isFolder();
    
    /** is current node is file */
    boolean isFile();
    
    /** is current tree node is version */
    boolean isVersion();
    
    /**
     * Returns user object in type {@link RemoteFileHeader}.
     * @return user object in type {@link RemoteFileHeader}
     */
    RemoteFileHeader getRemoteFileUserObject();

    /**
     * Returns user object in type {@link RemoteFolder}.
     * @return user object in type {@link RemoteFolder}
     */
    RemoteFolder getRemoteFolderUserObject();
    
    /**
     * Returns user object in type {@link RemoteVersion}.
     * @return user object in type {@link RemoteVersion}
     */
    RemoteVersion getRemoteVersion();
    
    /** 
     * Returns children with types extends {@link AbstractRemoteFile}.
     * @return children with types extends {@link AbstractRemoteFile}
     */
    List<AbstractRemoteFile> getChildrenAsUserObjects();
    
    /**
     * Sets children as user objects.
     * @param children children to be set for children collection of this tree node
     */
    void setChildrenAsUserObjects(List<AbstractRemoteFile> children);
    
    /**
     * Returns name. Implementation must choose appropriate name to represent as user object
     * a content type: remote file header, remote folder, ...
     * @return name for this tree node
     */
    String getName();
    
    /** is current tree node is representation of current user */
    boolean isCurrentUserNode();

    /**
     * Sets up not null user object as parent remote file header with appropriate children
     * @param userObject not null user object as parent remote file header
     * @param children children to set up (may be lazy loaded) if not null
     */
    void setUpParentUserObject(AbstractRemoteFile userObject, List<AbstractRemoteFile> children);


}
