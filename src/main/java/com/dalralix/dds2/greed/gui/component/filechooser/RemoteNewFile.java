package com.dalralix.dds2.greed.gui.component.filechooser;

import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFolder;

/**
 * Title, description and user version entered for a new remote file, together with the folder
 * it goes to.
 */
public class RemoteNewFile {
    private final RemoteFolder folder;
    private final String title;
    private final String description;
    private final String userVersion;

    /**
     * The values are stored as given. No field is checked for null or blank, so a missing title
     * reaches callers unchanged.
     */
    public RemoteNewFile(RemoteFolder folder, String title, String description, String userVersion) {
        this.folder = folder;
        this.title = title;
        this.description = description;
        this.userVersion = userVersion;
    }

    public RemoteFolder getFolder() {
        return folder;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUserVersion() {
        return userVersion;
    }
}
