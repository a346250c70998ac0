/*
 * Stand-in for the storage server's transport message StorageFileHeader (dds3 dfs): a plain bean that the
 * storage server stand-in keeps on disk and the client converts with RemoteStorageUtils.
 */
package com.dalralix.dds3.transport.msg.dfs;

public class StorageFileHeader extends AbstractStorageFile {

    private static final long serialVersionUID = 1L;
    private Long folderId;
    private String title;
    private Long versionsCount;
    private Long keysCount;
    private StorageFileVersion lastVersion;
    private FileContentType contentType;
    private Long ownerId;
    private StorageKey key;

    public Long getFolderId() {
        return folderId;
    }

    public void setFolderId(Long folderId) {
        this.folderId = folderId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getVersionsCount() {
        return versionsCount;
    }

    public void setVersionsCount(Long versionsCount) {
        this.versionsCount = versionsCount;
    }

    public Long getKeysCount() {
        return keysCount;
    }

    public void setKeysCount(Long keysCount) {
        this.keysCount = keysCount;
    }

    public StorageFileVersion getLastVersion() {
        return lastVersion;
    }

    public void setLastVersion(StorageFileVersion lastVersion) {
        this.lastVersion = lastVersion;
    }

    public FileContentType getContentType() {
        return contentType;
    }

    public void setContentType(FileContentType contentType) {
        this.contentType = contentType;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public StorageKey getKey() {
        return key;
    }

    public void setKey(StorageKey key) {
        this.key = key;
    }
}
