package com.dalralix.dds2.greed.gui.component.filechooser;

import com.dalralix.transport.common.datafeed.Location;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * What a file chooser returned: where it was chosen and, for a local choice, the files.
 */
public abstract class AbstractTransportChooserSelection {

    private final Location location;
    private final List<File> localFiles;

    protected AbstractTransportChooserSelection(Location location) {
        // An empty list, so getLocalFile returns null and getLocalFiles returns an empty list,
        // never null.
        this(location, Collections.<File>emptyList());
    }

    protected AbstractTransportChooserSelection(Location location, File localFile) {
        // A one-element list. A null file gives a list holding null, so getLocalFile then returns
        // null.
        this(location, Collections.singletonList(localFile));
    }

    protected AbstractTransportChooserSelection(Location location, List<File> localFiles) {
        this.location = location;
        // The list is kept as given without copying, so whoever passed it shares it with this
        // selection.
        this.localFiles = localFiles;
    }

    public Location getLocation() {
        return location;
    }

    /**
     * @return the first local file, or null when none was chosen
     */
    public File getLocalFile() {
        return localFiles.isEmpty() ? null : localFiles.get(0);
    }

    public List<File> getLocalFiles() {
        return localFiles;
    }
}
