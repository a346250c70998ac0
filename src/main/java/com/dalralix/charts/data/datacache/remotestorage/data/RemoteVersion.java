package com.dalralix.charts.data.datacache.remotestorage.data;

/**
 * One uploaded content of a file. The version number is the server's; the user version is the
 * user's own label for it.
 */
public class RemoteVersion extends AbstractRemoteFile {

    private static final long serialVersionUID = 1L;

    private long version;
    private long size;
    private long storedSize;
    /**
     * Free text, unlike the numeric version.
     */
    private String userVersion;

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getStoredSize() {
        return storedSize;
    }

    public void setStoredSize(long storedSize) {
        this.storedSize = storedSize;
    }

    public String getUserVersion() {
        return userVersion;
    }

    public void setUserVersion(String userVersion) {
        this.userVersion = userVersion;
    }

    @Override
    public RemoteFileHeader getParent() {
        // setParent accepts any node, so a parent that is not a RemoteFileHeader makes this cast
        // throw ClassCastException.
        return (RemoteFileHeader) super.getParent();
    }
}
