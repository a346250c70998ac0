/*
 * Records what was picked in a save chooser: a Location plus either a RemoteNewFile, a
 * RemoteNewVersion, or one or more local files passed to the superclass. Each constructor sets
 * only its own source and leaves the other remote field null. The remote constructors take the
 * remote object first and the location second, while the local ones take the location first.
 */
package com.dalralix.dds2.greed.gui.component.filechooser;

import com.dalralix.transport.common.datafeed.Location;

import java.io.File;
import java.util.List;

public class TransportSaveChooserSelection extends AbstractTransportChooserSelection {

    private RemoteNewFile remoteNewFile;
    private RemoteNewVersion remoteNewVersion;

    public TransportSaveChooserSelection(RemoteNewFile remoteNewFileSavingSelection, Location location) {
        super(location);
        this.remoteNewFile = remoteNewFileSavingSelection;
    }

    public TransportSaveChooserSelection(RemoteNewVersion remoteNewVersion, Location location) {
        super(location);
        this.remoteNewVersion = remoteNewVersion;
    }

    /**
     * Both remote fields stay null when saving to local files.
     */
    public TransportSaveChooserSelection(Location location, File localFile) {
        super(location, localFile);
    }

    public TransportSaveChooserSelection(Location location, List<File> localFiles) {
        super(location, localFiles);
    }
    
    public RemoteNewFile getRemoteNewFile() {
        return remoteNewFile;
    }

    public void setRemoteNewFile(RemoteNewFile remoteNewFile) {
        this.remoteNewFile = remoteNewFile;
    }

    public RemoteNewVersion getRemoteNewVersion() {
        return remoteNewVersion;
    }

    public void setRemoteNewVersion(RemoteNewVersion remoteNewVersion) {
        this.remoteNewVersion = remoteNewVersion;
    }

}
