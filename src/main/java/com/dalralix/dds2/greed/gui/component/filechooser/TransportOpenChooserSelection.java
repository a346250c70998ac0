/*
 * Records what was picked in an open chooser: a Location plus one kind of source chosen by the
 * constructor. The source is either a remote file header, a remote version, or one or more local
 * files handed to the superclass. Constructors that don't set a remote field leave it null, so
 * callers can tell the cases apart by which getter returns non-null. The setters can change that
 * afterwards.
 */
package com.dalralix.dds2.greed.gui.component.filechooser;

import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFileHeader;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteVersion;
import com.dalralix.transport.common.datafeed.Location;

import java.io.File;
import java.util.List;

public class TransportOpenChooserSelection extends AbstractTransportChooserSelection {
    private RemoteFileHeader remoteFileHeader;
    private RemoteVersion remoteVersion;

    public TransportOpenChooserSelection(Location location, RemoteFileHeader remoteFileHeader) {
        super(location);
        this.remoteFileHeader = remoteFileHeader;
    }

    /**
     * Here remoteFileHeader stays null, just as remoteVersion does in the header constructor.
     */
    public TransportOpenChooserSelection(Location location, RemoteVersion remoteVersion) {
        super(location);
        this.remoteVersion = remoteVersion;
    }

    /**
     * Both remote fields stay null; the file is kept by the superclass constructor.
     */
    public TransportOpenChooserSelection(Location location, File localFile) {
        super(location, localFile);
    }
    
    public TransportOpenChooserSelection(Location location, List<File> localFiles) {
        super(location, localFiles);
    }

    public RemoteFileHeader getRemoteFileHeader() {
        return remoteFileHeader;
    }

    public void setRemoteFileHeader(RemoteFileHeader remoteFileHeader) {
        this.remoteFileHeader = remoteFileHeader;
    }

    public RemoteVersion getRemoteVersion() {
        return remoteVersion;
    }

    public void setRemoteVersion(RemoteVersion remoteVersion) {
        this.remoteVersion = remoteVersion;
    }
}
