/*
 * Stand-in for the storage server's transport message CommunityAccountLink (dds3 dfs): a plain bean that the
 * storage server stand-in keeps on disk and the client converts with RemoteStorageUtils.
 */
package com.dalralix.dds3.transport.msg.dfs;

public class CommunityAccountLink extends AbstractDFSMessage {

    private static final long serialVersionUID = 1L;
    private Long communityUserId;
    private String communityUserName;

    public Long getCommunityUserId() {
        return communityUserId;
    }

    public void setCommunityUserId(Long communityUserId) {
        this.communityUserId = communityUserId;
    }

    public String getCommunityUserName() {
        return communityUserName;
    }

    public void setCommunityUserName(String communityUserName) {
        this.communityUserName = communityUserName;
    }
}
