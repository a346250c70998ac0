/*
 * Stand-in for the storage server's transport message AbstractStorageFile (dds3 dfs): a plain bean that the
 * storage server stand-in keeps on disk and the client converts with RemoteStorageUtils.
 */
package com.dalralix.dds3.transport.msg.dfs;

public abstract class AbstractStorageFile extends AbstractDFSMessage {

    private static final long serialVersionUID = 1L;
    private Long id;
    private String name;
    private String description;
    private Long created;
    private Long lastModified;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getCreated() {
        return created;
    }

    public void setCreated(Long created) {
        this.created = created;
    }

    public Long getLastModified() {
        return lastModified;
    }

    public void setLastModified(Long lastModified) {
        this.lastModified = lastModified;
    }
}
