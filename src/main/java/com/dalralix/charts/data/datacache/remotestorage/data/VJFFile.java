package com.dalralix.charts.data.datacache.remotestorage.data;

import com.dalralix.api.IDownloadableStrategy;

/**
 * Remote file header with component metadata; every field is a plain settable value with no
 * validation.
 */
public class VJFFile extends RemoteFileHeader {

    private static final long serialVersionUID = -7785588644207869096L;

    /**
     * False until set.
     */
    private boolean isRequiredFullAcces;
    /**
     * Null until set.
     */
    private IDownloadableStrategy.ComponentType componentType;
    private String publisher;
    /**
     * Kept as a free-form string rather than a RemoteFileAccessType, so any value is stored as
     * given.
     */
    private String accessType;

    /**
     * False until setHasVfs is called; the getter is hasVfs(), not isHasVfs().
     */
    private boolean hasVfs;

    /**
     * @param accessType the accessType to set
     */
    public void setAccessType(String accessType) {
        this.accessType = accessType;
    }

    /**
     * @return the isRequiredFullAcces
     */
    public boolean isRequiredFullAcces() {
        return isRequiredFullAcces;
    }

    /**
     * @param isRequiredFullAcces the isRequiredFullAcces to set
     */
    public void setRequiredFullAcces(boolean isRequiredFullAcces) {
        this.isRequiredFullAcces = isRequiredFullAcces;
    }

    /**
     * @return the componentType
     */
    public IDownloadableStrategy.ComponentType getComponentType() {
        return componentType;
    }

    /**
     * @param componentType the componentType to set
     */
    public void setComponentType(IDownloadableStrategy.ComponentType componentType) {
        this.componentType = componentType;
    }

    /**
     * @return the publisher
     */
    public String getPublisher() {
        return publisher;
    }

    /**
     * @param publisher the publisher to set
     */
    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    /**
     * @return the accessType
     */
    public String getAccessType() {
        return accessType;
    }

    /**
     * @return the hasVfs
     */
    public boolean hasVfs() {
        return hasVfs;
    }

    /**
     * @param hasVfs the hasVfs to set
     */
    public void setHasVfs(boolean hasVfs) {
        this.hasVfs = hasVfs;
    }
}
