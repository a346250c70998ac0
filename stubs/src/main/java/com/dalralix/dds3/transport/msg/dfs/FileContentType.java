/*
 * Stand-in for the storage server's transport message FileContentType (dds3 dfs): a plain bean that the
 * storage server stand-in keeps on disk and the client converts with RemoteStorageUtils.
 */
package com.dalralix.dds3.transport.msg.dfs;

public class FileContentType extends AbstractDFSMessage {

    private static final long serialVersionUID = 1L;
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
