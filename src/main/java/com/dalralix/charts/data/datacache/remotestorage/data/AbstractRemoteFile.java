/*
 * Holds the fields common to remote storage nodes and defines equality over id, name, description
 * and both times. The parent link is transient, so a deserialized node has no parent until
 * setParent is called again. The parent link also takes no part in equals, hashCode or toString.
 */
package com.dalralix.charts.data.datacache.remotestorage.data;

import java.io.Serializable;
import java.util.Objects;

/**
 * A node of the remote storage: folder, file header or version. The id is null for nodes that
 * the client makes up itself (the tree's root).
 */
public abstract class AbstractRemoteFile implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private String description;
    private long created;
    private long lastModified;
    private transient AbstractRemoteFile parent;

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

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public AbstractRemoteFile getParent() {
        return parent;
    }

    public void setParent(AbstractRemoteFile parent) {
        this.parent = parent;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal nodes share a hash; changing any of them while
        // the node sits in a hash set changes its hash.
        return Objects.hash(id, name, description, created, lastModified);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // The exact class comparison keeps a version and a file header with equal fields from
        // counting as equal.
        if (obj == null || getClass() != obj.getClass())
            return false;
        AbstractRemoteFile other = (AbstractRemoteFile) obj;
        return Objects.equals(id, other.id) && Objects.equals(name, other.name)
                && Objects.equals(description, other.description)
                && created == other.created && lastModified == other.lastModified;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + " " + name + "]";
    }
}
