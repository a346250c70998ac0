/*
 * Holds a reference to a file that lives on local disk, in remote storage, or both, as one
 * serializable value. The single-argument constructors set one side and leave the other null, and
 * isLocal and isRemote just test those fields for null. equals and hashCode use both references,
 * so two holders match only when their local and remote parts both match, nulls included.
 */
package com.dalralix.dds2.greed.file;

import com.dalralix.charts.data.datacache.remotestorage.data.AbstractRemoteFile;

import java.io.File;
import java.io.Serializable;

public class FileHolder implements Serializable {
    private static final long serialVersionUID = -4438636596554317762L;
    private File localFile;
    private AbstractRemoteFile remoteFile;

    public FileHolder() {
    }

    public FileHolder(final File localFile) {
        this(localFile, null);
    }

    public FileHolder(final AbstractRemoteFile remoteFile) {
        this(null, remoteFile);
    }

    public FileHolder(final File localFile, final AbstractRemoteFile remoteFile) {
        this.localFile = localFile;
        this.remoteFile = remoteFile;
    }

    public File getLocalFile() {
        return localFile;
    }

    public void setLocalFile(final File localFile) {
        this.localFile = localFile;
    }

    public AbstractRemoteFile getRemoteFile() {
        return remoteFile;
    }

    public void setRemoteFile(final AbstractRemoteFile remoteFile) {
        this.remoteFile = remoteFile;
    }

    public boolean isLocal() {
        return localFile != null;
    }

    public boolean isRemote() {
        return remoteFile != null;
    }

    @Override
    public String toString() {
        // Prefers the local side: a holder with both references set prints as "Local ...", and one
        // with neither set prints "Remote null".
        return isLocal() ? "Local " + localFile : "Remote " + remoteFile;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((localFile == null) ? 0 : localFile.hashCode());
        result = prime * result + ((remoteFile == null) ? 0 : remoteFile.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // FileHolder, even with identical fields.
        if (getClass() != obj.getClass())
            return false;
        FileHolder other = (FileHolder) obj;
        if (localFile == null) {
            if (other.localFile != null)
                return false;
        } else if (!localFile.equals(other.localFile))
            return false;
        if (remoteFile == null) {
            if (other.remoteFile != null)
                return false;
        } else if (!remoteFile.equals(other.remoteFile))
            return false;
        return true;
    }

}
