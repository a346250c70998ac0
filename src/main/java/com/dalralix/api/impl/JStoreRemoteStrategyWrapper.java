package com.dalralix.api.impl;

import com.dalralix.charts.data.datacache.remotestorage.data.RemoteVersion;
import com.dalralix.charts.data.datacache.remotestorage.data.key.RemoteStorageKey;

/**
 * A strategy of the remote storage: the version of its file and the key it was attached by.
 */
public class JStoreRemoteStrategyWrapper extends StrategyWrapper {
    /**
     * Both stay null until set, and the setters do not check that they belong together.
     */
    private RemoteVersion remoteVersion;
    private RemoteStorageKey remoteKey;

    public RemoteVersion getRemoteVersion() {
        return remoteVersion;
    }

    public void setRemoteVersion(RemoteVersion remoteVersion) {
        this.remoteVersion = remoteVersion;
    }

    public RemoteStorageKey getRemoteKey() {
        return remoteKey;
    }

    public void setRemoteKey(RemoteStorageKey remoteKey) {
        this.remoteKey = remoteKey;
    }
}
