/*
 * Stand-in for the storage server's transport message StorageUser (dds3 dfs): a plain bean that the
 * storage server stand-in keeps on disk and the client converts with RemoteStorageUtils.
 */
package com.dalralix.dds3.transport.msg.dfs;

public class StorageUser extends AbstractDFSMessage {

    private static final long serialVersionUID = 1L;
    private String loginName;

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }
}
