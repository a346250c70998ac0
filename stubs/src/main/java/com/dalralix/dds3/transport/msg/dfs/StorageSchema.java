/*
 * Stand-in for the storage server's transport message StorageSchema (dds3 dfs): a plain bean that the
 * storage server stand-in keeps on disk and the client converts with RemoteStorageUtils.
 */
package com.dalralix.dds3.transport.msg.dfs;

public class StorageSchema extends AbstractDFSMessage {

    private static final long serialVersionUID = 1L;
    private String name;
    private String clientLoginName;
    private String communityLoginName;
    private Long created;
    private Long ownerUserId;
    private Long childrenCount;
    private StorageUser storageUser;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClientLoginName() {
        return clientLoginName;
    }

    public void setClientLoginName(String clientLoginName) {
        this.clientLoginName = clientLoginName;
    }

    public String getCommunityLoginName() {
        return communityLoginName;
    }

    public void setCommunityLoginName(String communityLoginName) {
        this.communityLoginName = communityLoginName;
    }

    public Long getCreated() {
        return created;
    }

    public void setCreated(Long created) {
        this.created = created;
    }

    public Long getOwnerUserId() {
        return ownerUserId;
    }

    public void setOwnerUserId(Long ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

    public Long getChildrenCount() {
        return childrenCount;
    }

    public void setChildrenCount(Long childrenCount) {
        this.childrenCount = childrenCount;
    }

    public StorageUser getStorageUser() {
        return storageUser;
    }

    public void setStorageUser(StorageUser storageUser) {
        this.storageUser = storageUser;
    }
}
