/*
 * Bundles a RemoteFileHeader with a title, description and user version string in a plain mutable
 * bean. TransportSaveChooserSelection carries one as its remote new-version choice.
 */
package com.dalralix.dds2.greed.gui.component.filechooser;

import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFileHeader;

public class RemoteNewVersion {
    private RemoteFileHeader remoteFileHeader;
    private String title;
    private String description;
    private String userVersion;

    /**
     * Leaves all four fields null until the setters run, so readers must allow for null before
     * then.
     */
    public RemoteNewVersion() {
    }

    /**
     * Stores the given references as they are, without copying or checking them.
     */
    public RemoteNewVersion(RemoteFileHeader remoteFileHeader, String title, String description, String userVersion) {
        this.remoteFileHeader = remoteFileHeader;
        this.title = title;
        this.description = description;
        this.userVersion = userVersion;
    }

    public RemoteFileHeader getRemoteFileHeader() {
        return remoteFileHeader;
    }

    public void setRemoteFileHeader(RemoteFileHeader remoteFileHeader) {
        this.remoteFileHeader = remoteFileHeader;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUserVersion() {
        return userVersion;
    }

    public void setUserVersion(String userVersion) {
        this.userVersion = userVersion;
    }

}
