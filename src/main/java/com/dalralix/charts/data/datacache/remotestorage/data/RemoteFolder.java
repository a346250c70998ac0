/*
 * Holds the metadata of a remote folder on top of the AbstractRemoteFile base: its content type,
 * owner id, whether it belongs to the current user, the list of file content types, and separate
 * counts of subfolders and subfiles. The two counts are kept apart so each can be adjusted by one
 * as children of that kind are added or removed. Their sum is the child count that hasChildren
 * tests. equals and hashCode extend the base class versions with all six fields declared here, so
 * two folders with the same base data but different counts are not equal.
 */
package com.dalralix.charts.data.datacache.remotestorage.data;

import java.util.List;

public class RemoteFolder extends AbstractRemoteFile {

    private static final long serialVersionUID = -667214329137528219L;

    private RemoteFolderContentType contentType;
    private long subfoldersCount;
    private long subfilesCount;
    private List<RemoteFileContentType> contentTypes;
    private boolean belongsToCurrentUser;
    private long ownerId;

    public long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public RemoteFolderContentType getContentType() {
        return contentType;
    }

    public void setContentType(RemoteFolderContentType contentType) {
        this.contentType = contentType;
    }

    /**
     * Sums the two counters; for example, 2 subfolders and 3 subfiles give 5.
     */
    public long getChildrenCount() {
        return subfoldersCount + subfilesCount;
    }

    /**
     * True only when the sum is positive, so a sum of zero or below reads as having no children.
     */
    public boolean hasChildren() {
        return getChildrenCount() > 0;
    }

    public void incSubfoldersCount() {
        subfoldersCount++;
    }

    /**
     * Nothing here checks for zero, so callers must keep the count from going below zero.
     */
    public void decSubfoldersCount() {
        subfoldersCount--;
    }

    public void incSubfilesCount() {
        subfilesCount++;
    }

    public void decSubfilesCount() {
        subfilesCount--;
    }

    public List<RemoteFileContentType> getContentTypes() {
        return contentTypes;
    }

    public void setContentTypes(List<RemoteFileContentType> contentTypes) {
        this.contentTypes = contentTypes;
    }

    public boolean isBelongsToCurrentUser() {
        return belongsToCurrentUser;
    }

    public void setBelongsToCurrentUser(boolean belongsToCurrentUser) {
        this.belongsToCurrentUser = belongsToCurrentUser;
    }

    public long getSubfoldersCount() {
        return subfoldersCount;
    }

    public void setSubfoldersCount(long subfoldersCount) {
        this.subfoldersCount = subfoldersCount;
    }

    public long getSubfilesCount() {
        return subfilesCount;
    }

    public void setSubfilesCount(long subfilesCount) {
        this.subfilesCount = subfilesCount;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        // Starts from the base class hash so that inherited fields also take part.
        int result = super.hashCode();
        // 1231 and 1237 are the constants Boolean.hashCode uses for true and false.
        result = prime * result + (belongsToCurrentUser ? 1231 : 1237);
        result = prime * result + ((contentType == null) ? 0 : contentType.hashCode());
        result = prime * result + ((contentTypes == null) ? 0 : contentTypes.hashCode());
        // Folds the high 32 bits of the long into the low ones, as Long.hashCode does.
        result = prime * result + (int) (ownerId ^ (ownerId >>> 32));
        result = prime * result + (int) (subfilesCount ^ (subfilesCount >>> 32));
        result = prime * result + (int) (subfoldersCount ^ (subfoldersCount >>> 32));
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // The base class comparison runs first, so inherited fields must match before the fields
        // below are checked.
        if (!super.equals(obj))
            return false;
        // Compares exact classes, so an instance of a subclass never equals a plain RemoteFolder.
        if (getClass() != obj.getClass())
            return false;
        RemoteFolder other = (RemoteFolder) obj;
        if (belongsToCurrentUser != other.belongsToCurrentUser)
            return false;
        // Enum constants are singletons, so comparing references is enough.
        if (contentType != other.contentType)
            return false;
        // Two null lists match, and two non-null lists match only if they hold equal elements in
        // the same order.
        if (contentTypes == null) {
            if (other.contentTypes != null)
                return false;
        } else if (!contentTypes.equals(other.contentTypes))
            return false;
        if (ownerId != other.ownerId)
            return false;
        if (subfilesCount != other.subfilesCount)
            return false;
        if (subfoldersCount != other.subfoldersCount)
            return false;
        return true;
    }

}
