/*
 * Stand-in for the storage server's transport message AbstractDFSMessage (dds3 dfs): a plain bean that the
 * storage server stand-in keeps on disk and the client converts with RemoteStorageUtils.
 */
package com.dalralix.dds3.transport.msg.dfs;

import java.io.Serializable;

public abstract class AbstractDFSMessage implements Serializable {

    private static final long serialVersionUID = 1L;
}
