/*
 * Stands in for a remote storage manager when JStore is off, so callers can hold an
 * IRemoteStorageManager without reaching any server. Every storage operation ignores its arguments
 * and throws a DataCacheException carrying the message passed to the constructor. Only
 * getJStoreSettings returns normally, handing back the settings object kept from construction. The
 * constructor refuses settings that report JStore as enabled; a null settings object is accepted.
 */
package com.dalralix.charts.data.datacache.storage;

import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.remotestorage.data.AbstractRemoteFile;
import com.dalralix.charts.data.datacache.remotestorage.data.CommunityUser;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFileContentType;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFileHeader;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFolder;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFolderContentType;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteVersion;
import com.dalralix.charts.data.datacache.remotestorage.data.key.RemoteStorageKey;
import com.dalralix.dds2.greed.gui.storage.utils.JStoreSettings;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Dummy IRemoteStorageManager implementation that always throws DataCacheException in any method with error message supplied in constructor.<br/>
 * Must be initialized only if JStore is disabled.
 * 
 * @see JStoreSettings#isJStoreEnabled()
 */
public class DisabledRemoteStorageManager implements IRemoteStorageManager {

    /**
     * Becomes the message of every DataCacheException thrown below. It is stored as given, with no
     * null or empty check.
     */
    private final String errorMessage;
    /**
     * Kept only so getJStoreSettings can return it. It may be null, because the constructor's
     * check skips null.
     */
    private final JStoreSettings jstoreSettings;
    
    public DisabledRemoteStorageManager(String errorMessage, JStoreSettings jstoreSettings) {
        this.errorMessage = errorMessage;
        this.jstoreSettings = jstoreSettings;
        
        // Null settings pass this check. Settings that report JStore as enabled make the
        // constructor throw IllegalArgumentException, so no instance escapes, even though both
        // fields were already assigned.
        if (jstoreSettings != null && jstoreSettings.isJStoreEnabled()) {
            throw new IllegalArgumentException("Unlogical use of " + getClass().getSimpleName() + " because JStore is enabled");
        }
    }
    
    @Override
    public List<AbstractRemoteFile> loadChildren(RemoteFolder parent) throws DataCacheException {
        // The parent is never examined, so a null parent also ends in this exception rather than
        // in the null result the interface describes for that case.
        throw new DataCacheException(errorMessage);
    }

    @Override
    public List<AbstractRemoteFile> filterChildren(RemoteFolder parent, String filterMask) throws DataCacheException {
        throw new DataCacheException(errorMessage);
    }

    @Override
    public List<RemoteFileHeader> filterChildFileHeaders(RemoteFolder parent, String filterMask) throws DataCacheException {
        throw new DataCacheException(errorMessage);
    }

    @Override
    public List<RemoteFolder> filterChildFolders(RemoteFolder parent, String filterMask) throws DataCacheException {
        throw new DataCacheException(errorMessage);
    }
    
    /**
     * The three-argument default createNewFolder in the interface delegates here with false, so
     * that overload throws the same exception.
     */
    @Override
    public RemoteFolder createNewFolder(String folderName, String folderDescription, RemoteFolder parentFolder, boolean grantAccessForCurrentPlatformOnly)
            throws DataCacheException {
        throw new DataCacheException(errorMessage);
    }

    @Override
    public void deleteFolder(RemoteFolder remoteFolder) throws DataCacheException {
        throw new DataCacheException(errorMessage);
    }
    
    @Override
    public RemoteFileHeader createNewRemoteFile(RemoteFolder parentFolder, RemoteFileHeader fileHeader, boolean grantAccessForCurrentPlatformOnly,
            InputStream versionContentInputStream) throws DataCacheException, IOException {
        // The content stream is neither read nor closed here, so closing it stays with the caller.
        // IOException is declared but only DataCacheException is ever thrown.
        throw new DataCacheException(errorMessage);
    }

    @Override
    public List<RemoteVersion> loadVersions(RemoteFileHeader remoteFile) throws DataCacheException {
        throw new DataCacheException(errorMessage);
    }

    @Override
    public void deleteFileHeader(RemoteFileHeader remoteFile) throws DataCacheException {
        throw new DataCacheException(errorMessage);
    }
    
    @Override
    public RemoteVersion createNewVersion(RemoteFileHeader remoteFile, RemoteVersion remoteVersion, boolean grantAccessForCurrentPlatformOnly,
            InputStream versionContentInputStream) throws DataCacheException, IOException {
        // As with createNewRemoteFile, the stream is left untouched, and the default overload
        // without the access flag also lands here.
        throw new DataCacheException(errorMessage);
    }

    @Override
    public void loadVersionContent(RemoteVersion remoteVersion, IByteArrayListener byteArrayListener) throws DataCacheException, IOException {
        // The listener's onByteArray is never called, so a caller waiting for bytes gets only this
        // exception.
        throw new DataCacheException(errorMessage);
    }

    @Override
    public void deleteVersion(RemoteVersion remoteVersion) throws DataCacheException {
        throw new DataCacheException(errorMessage);
    }
    
    @Override
    public RemoteFolder saveFolder(RemoteFolder remoteFolder, String newName, String newDescription, boolean grantAccessForCurrentPlatformOnly)
            throws DataCacheException {
        // The default saveFolder overload without the access flag delegates here, so renaming a
        // folder fails the same way.
        throw new DataCacheException(errorMessage);
    }

    @Override
    public RemoteFileHeader saveFileHeader(RemoteFileHeader remoteFileHeader, String newTitle, String newDescription, boolean grantAccessForCurrentPlatformOnly)
            throws DataCacheException {
        // Throws instead of returning the null that the interface uses for a failed save, so
        // callers see the failure as an exception.
        throw new DataCacheException(errorMessage);
    }

    @Override
    public RemoteVersion saveVersion(RemoteVersion remoteVersion, String newDescription, String newUserVersion, boolean grantAccessForCurrentPlatformOnly)
            throws DataCacheException {
        throw new DataCacheException(errorMessage);
    }

    @Override
    public RemoteFileHeader loadByKeyHash(String keyHash) throws DataCacheException {
        // A caller cannot tell "not found" from "storage disabled" by a null result, because this
        // method always throws.
        throw new DataCacheException(errorMessage);
    }

    @Override
    public List<RemoteStorageKey> loadKeys(RemoteFileHeader remoteFile) throws DataCacheException {
        throw new DataCacheException(errorMessage);
    }

    @Override
    public RemoteStorageKey createNewKey(RemoteStorageKey key, RemoteFileHeader remoteFile) throws DataCacheException {
        throw new DataCacheException(errorMessage);
    }

    @Override
    public RemoteStorageKey saveKey(RemoteStorageKey key) throws DataCacheException {
        throw new DataCacheException(errorMessage);
    }

    @Override
    public void deleteKey(RemoteStorageKey key) throws DataCacheException {
        throw new DataCacheException(errorMessage);
    }

    @Override
    public RemoteVersion updateVersionContent(RemoteVersion version, boolean grantAccessForCurrentPlatformOnly, InputStream versionContentInputStream) throws DataCacheException,
            IOException {
        // Reached both directly and through the interface's default overload, which passes false
        // for the access flag. The stream stays unread.
        throw new DataCacheException(errorMessage);
    }

    @Override
    public List<RemoteFileHeader> loadKeyedFileHeaders(List<RemoteFileContentType> fileContentTypes, RemoteFolderContentType folderContentType) throws DataCacheException {
        throw new DataCacheException(errorMessage);
    }

    @Override
    public List<RemoteFolder> loadSchemas() throws DataCacheException {
        // Schema loading fails like every other query, so no RemoteFolder list is produced in this
        // mode.
        throw new DataCacheException(errorMessage);
    }

    @Override
    public RemoteFolder loadSystemFolder() throws DataCacheException {
        throw new DataCacheException(errorMessage);
    }

    @Override
    public CommunityUser loadCommunityUser() throws DataCacheException {
        throw new DataCacheException(errorMessage);
    }

    @Override
    public JStoreSettings getJStoreSettings() {
        // The only method that does not throw. It returns the object given to the constructor,
        // which may be null, and which reported JStore as disabled when this instance was created.
        return jstoreSettings;
    }

}
