/*
 * Stand-in for the storage server's transport message StorageFolder (dds3 dfs): a plain bean that the
 * storage server stand-in keeps on disk and the client converts with RemoteStorageUtils.
 */
package com.dalralix.dds3.transport.msg.dfs;

import java.util.List;

public class StorageFolder extends AbstractStorageFile {

    private static final long serialVersionUID = 1L;
    private Long parentId;
    private Long subfilesCount;
    private Long subfoldersCount;
    private Long contentTypeId;
    private Long ownerId;
    private List<FileContentType> fileContentTypes;

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public Long getSubfilesCount() {
        return subfilesCount;
    }

    public void setSubfilesCount(Long subfilesCount) {
        this.subfilesCount = subfilesCount;
    }

    public Long getSubfoldersCount() {
        return subfoldersCount;
    }

    public void setSubfoldersCount(Long subfoldersCount) {
        this.subfoldersCount = subfoldersCount;
    }

    public Long getContentTypeId() {
        return contentTypeId;
    }

    public void setContentTypeId(Long contentTypeId) {
        this.contentTypeId = contentTypeId;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public List<FileContentType> getFileContentTypes() {
        return fileContentTypes;
    }

    public void setFileContentTypes(List<FileContentType> fileContentTypes) {
        this.fileContentTypes = fileContentTypes;
    }
}
