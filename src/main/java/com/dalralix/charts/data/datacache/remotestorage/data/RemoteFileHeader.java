package com.dalralix.charts.data.datacache.remotestorage.data;

import com.dalralix.charts.data.datacache.remotestorage.data.key.RemoteStorageKey;

import java.util.List;

/**
 * A stored file: its title, content type, the last of its versions and its access keys. The
 * versions and keys lists stay null until they are loaded.
 */
public class RemoteFileHeader extends AbstractRemoteFile {

    private static final long serialVersionUID = 1L;

    private String title;
    /**
     * Kept apart from the lists: the counts can be set while versions and keys are still null.
     */
    private long versionsCount;
    private long keysCount;
    private RemoteVersion lastVersion;
    private RemoteFileContentType contentType;
    private long ownerId;
    /**
     * Distinct from keys: this is the one key the file was attached by, and it alone decides
     * isReadOnly.
     */
    private RemoteStorageKey key;
    private List<RemoteStorageKey> keys;
    private List<RemoteVersion> versions;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getVersionsCount() {
        return versionsCount;
    }

    public void setVersionsCount(long versionsCount) {
        this.versionsCount = versionsCount;
    }

    /**
     * Only the counter moves; the versions list and lastVersion are left as they are.
     */
    public void incVersionsCount() {
        versionsCount++;
    }

    public long getKeysCount() {
        return keysCount;
    }

    public void setKeysCount(long keysCount) {
        this.keysCount = keysCount;
    }

    public void incKeysCount() {
        keysCount++;
    }

    /**
     * Only the counter moves; the keys list is not changed, so the two can drift apart unless both
     * are updated.
     */
    public void decKeysCount() {
        keysCount--;
    }

    public RemoteVersion getLastVersion() {
        return lastVersion;
    }

    public void setLastVersion(RemoteVersion lastVersion) {
        this.lastVersion = lastVersion;
    }

    public RemoteFileContentType getContentType() {
        return contentType;
    }

    public void setContentType(RemoteFileContentType contentType) {
        this.contentType = contentType;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    /**
     * The key through which a shared file was attached; null for the user's own files.
     */
    public RemoteStorageKey getKey() {
        return key;
    }

    public void setKey(RemoteStorageKey key) {
        this.key = key;
    }

    /**
     * A file attached by a key belongs to another user and is read-only here.
     */
    public boolean isReadOnly() {
        return key != null;
    }

    public List<RemoteStorageKey> getKeys() {
        return keys;
    }

    public void setKeys(List<RemoteStorageKey> keys) {
        this.keys = keys;
    }

    public List<RemoteVersion> getVersions() {
        return versions;
    }

    public void setVersions(List<RemoteVersion> versions) {
        this.versions = versions;
    }
}
