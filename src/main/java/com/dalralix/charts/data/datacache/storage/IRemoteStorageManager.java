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
 * Abstraction layer for managing folders, file headers, versions and keys and exchanging those with remote DFS server.
 */
public interface IRemoteStorageManager {

    /**
     * Loads all immediate children (files and/or folders see {@link AbstractRemoteFile#hasChildren()}) for supplied folder.
     * 
     * @param parent
     * @return null if parent is null; empty list if parent has no children
     * @throws DataCacheException
     */
    List<AbstractRemoteFile> loadChildren(RemoteFolder parent) throws DataCacheException;


    /**
     * Same as {@link #loadChildren(RemoteFolder)}, additionally uses provided filter mask.
     * 
     * @param parent
     * @param filterMask
     * @return null if parent is null; empty list if parent has no children
     * @throws DataCacheException
     */
    List<AbstractRemoteFile> filterChildren(RemoteFolder parent, String filterMask) throws DataCacheException;

    /**
     * Same as {@link #loadChildren(RemoteFolder)}, additionally uses provided filter mask. And filters retrieved (@see {@link #loadChildren(RemoteFolder)} ) list, so that only
     * {@link RemoteFileHeader}s are returned.
     * 
     * @param parent
     * @param filterMask
     * @return null if parent is null; empty list if parent has no file headers
     * @throws DataCacheException
     * @see #filterChildFolders(RemoteFolder, String)
     */
    List<RemoteFileHeader> filterChildFileHeaders(RemoteFolder parent, String filterMask) throws DataCacheException;

    /**
     * Same as {@link #loadChildren(RemoteFolder)}, additionally uses provided filter mask. And filters retrieved (@see {@link #loadChildren(RemoteFolder)} ) list, so that only
     * {@link RemoteFolder}s are returned.
     * 
     * @param parent
     * @param filterMask
     * @return null if parent is null; empty list if parent has no child folders
     * @throws DataCacheException
     * @see #filterChildFileHeaders(RemoteFolder, String)
     */
    List<RemoteFolder> filterChildFolders(RemoteFolder parent, String filterMask) throws DataCacheException;

    /**
     * Equivalent to {@link #createNewFolder(String, String, RemoteFolder, boolean)} with grantAccessForCurrentPlatformOnly = false.
     * 
     * @param folderName
     * @param folderDescription
     * @param parentFolder - not null
     * @throws DataCacheException
     * @see #createNewFolder(String, String, RemoteFolder, boolean)
     */
    default RemoteFolder createNewFolder(String folderName, String folderDescription, RemoteFolder parentFolder) throws DataCacheException {
        // Overloads without the flag forward with grantAccessForCurrentPlatformOnly set to false,
        // so access is not limited to the current platform. An implementation that overrides only
        // the four-argument form still gets the correct result here.
        return createNewFolder(folderName, folderDescription, parentFolder, false);
    }
    
    /**
     * Creates new folder with supplied params using in-session user as creator.
     * 
     * @param folderName
     * @param folderDescription
     * @param parentFolder - not null
     * @param grantAccessForCurrentPlatformOnly - if true then only users from current platform will get access. By platform people means clientID from where request is being executed.
     * @throws DataCacheException
     */
    RemoteFolder createNewFolder(String folderName, String folderDescription, RemoteFolder parentFolder, boolean grantAccessForCurrentPlatformOnly) throws DataCacheException;
    
    /**
     * Deletes supplied folder and all its children.
     * 
     * @param remoteFolder
     * @throws DataCacheException
     */
    void deleteFolder(RemoteFolder remoteFolder) throws DataCacheException;
    
    /**
     * Equivalent to {@link #createNewRemoteFile(RemoteFolder, RemoteFileHeader, boolean, InputStream)} with grantAccessForCurrentPlatformOnly = false.
     * 
     * @param parentFolder
     * @param fileHeader
     * @param versionContentInputStream
     * @throws DataCacheException
     * @throws IOException
     * @see #createNewRemoteFile(RemoteFolder, RemoteFileHeader, boolean, InputStream)
     */
    default RemoteFileHeader createNewRemoteFile(RemoteFolder parentFolder, RemoteFileHeader fileHeader, InputStream versionContentInputStream) throws DataCacheException, IOException {
        // Forwards with the platform restriction off; the stream is handed over unchanged, so this
        // default neither reads nor closes it.
        return createNewRemoteFile(parentFolder, fileHeader, false, versionContentInputStream);
    }
    
    /**
     * Creates new file header in parentFolder with supplied fileHeader params using in-session user as creator.<br/>
     * As result new file header with version is created.
     * 
     * @param parentFolder
     * @param fileHeader - a) ID must be null; b) version ID must be null; 3) fileType, fileName, fileDescription must be present
     * @param grantAccessForCurrentPlatformOnly - if true then only users from current platform will get access. By platform people means clientID from where request is being executed.
     * @param versionContentInputStream
     * @return fileHeader's required fields are populated from supplied fileHeader and its corresponding version. Note version itself is not present, just its ID is populated
     * @throws DataCacheException
     * @throws IOException
     * @see #createNewRemoteFile(RemoteFolder, RemoteFileHeader, InputStream)
     */
    RemoteFileHeader createNewRemoteFile(RemoteFolder parentFolder, RemoteFileHeader fileHeader, boolean grantAccessForCurrentPlatformOnly, InputStream versionContentInputStream) throws DataCacheException, IOException;
    
    /**
     * Loads all versions belonging to supplied file header
     * 
     * @param remoteFile
     * @return null if remoteFile is null; empty list if remoteFile has no versions
     * @throws DataCacheException
     */
    List<RemoteVersion> loadVersions(RemoteFileHeader remoteFile) throws DataCacheException;
    
    /**
     * Deletes supplied file header and all its versions. 
     * 
     * @param remoteFile
     * @throws DataCacheException
     */
    void deleteFileHeader(RemoteFileHeader remoteFile) throws DataCacheException;
    
    /**
     * Equivalent to {@link #createNewVersion(RemoteFileHeader, RemoteVersion, boolean, InputStream)} with grantAccessForCurrentPlatformOnly = false.
     * 
     * @param remoteFile
     * @param remoteVersion
     * @param versionContentInputStream
     * @throws DataCacheException
     * @throws IOException
     * @see #createNewVersion(RemoteFileHeader, RemoteVersion, boolean, InputStream)
     */
    default RemoteVersion createNewVersion(RemoteFileHeader remoteFile, RemoteVersion remoteVersion, InputStream versionContentInputStream) throws DataCacheException, IOException {
        // Forwards with the platform restriction off; a null stream is passed through, which the
        // full overload allows for creating a version without content.
        return createNewVersion(remoteFile, remoteVersion, false, versionContentInputStream);
    }
    
    /**
     * Creates new version under supplied file header; if versionContentInputStream is supplied then content is uploaded to DFS as such too.
     * 
     * @param remoteFile
     * @param remoteVersion - a) ID must be null; b) remotFileHeader.id must be present; 3) description, userVersion, fileName must be present
     * @param grantAccessForCurrentPlatformOnly - if true then only users from current platform will get access. By platform people means clientID from where request is being executed.
     * @param versionContentInputStream can be null
     * @return saved version - its populated based on remoteVersion and its DFS server's response
     * @throws DataCacheException
     * @throws IOException
     */
    RemoteVersion createNewVersion(RemoteFileHeader remoteFile, RemoteVersion remoteVersion, boolean grantAccessForCurrentPlatformOnly, InputStream versionContentInputStream) throws DataCacheException, IOException;
    
    /**
     * Loads byte-array of remoteVersion's content, and feeds it to byteArrayListener.
     * 
     * @param remoteVersion if local-storage enabled, then just gets file from local-storage associated to version
     * @param byteArrayListener
     * @throws DataCacheException
     * @throws IOException 
     */
    void loadVersionContent(RemoteVersion remoteVersion, IByteArrayListener byteArrayListener) throws DataCacheException, IOException;
    
    /**
     * Deletes supplied version.
     * 
     * @param remoteVersion
     * @throws DataCacheException
     */
    void deleteVersion(RemoteVersion remoteVersion) throws DataCacheException;
    
    /**
     * Equivalent to {@link #saveFolder(RemoteFolder, String, String, boolean)} with grantAccessForCurrentPlatformOnly = false.
     * 
     * @param remoteFolder
     * @param newName
     * @param newDescription
     * @throws DataCacheException
     * @see #saveFolder(RemoteFolder, String, String, boolean)
     */
    default RemoteFolder saveFolder(RemoteFolder remoteFolder, String newName, String newDescription) throws DataCacheException {
        // Forwards with the platform restriction off; null name or description still mean that
        // field is left unchanged.
        return saveFolder(remoteFolder, newName, newDescription, false);
    }

    /**
     * Modifies remoteFolder name or description or both and saves changes to DFS server
     * 
     * @param remoteFolder
     * @param newName null if we don't want to update
     * @param newDescription null if we don't want to update
     * @param grantAccessForCurrentPlatformOnly - if true then only users from current platform will get access. By platform people means clientID from where request is being executed.
     * @return remoteFolder with modified values. and updated version
     * @throws DataCacheException
     */
    RemoteFolder saveFolder(RemoteFolder remoteFolder, String newName, String newDescription, boolean grantAccessForCurrentPlatformOnly) throws DataCacheException;
    
    /**
     * Equivalent to {@link #saveFileHeader(RemoteFileHeader, String, String, boolean)} with grantAccessForCurrentPlatformOnly = false.
     * 
     * @param remoteFileHeader
     * @param newTitle
     * @param newDescription
     * @throws DataCacheException
     * @see #saveFileHeader(RemoteFileHeader, String, String, boolean)
     */
    default RemoteFileHeader saveFileHeader(RemoteFileHeader remoteFileHeader, String newTitle, String newDescription) throws DataCacheException {
        // Forwards with the platform restriction off; as in the full overload, a null result means
        // the save failed rather than that an exception was thrown.
        return saveFileHeader(remoteFileHeader, newTitle, newDescription, false);
    }

    /**
     * Modifies remoteFileHeader name or description or both and saves changes to DFS server.
     * 
     * @param remoteFileHeader
     * @param newTitle null if we don't want to update
     * @param newDescription null if we don't want to update
     * @param grantAccessForCurrentPlatformOnly - if true then only users from current platform will get access. By platform people means clientID from where request is being executed.
     * @return null if failed to save remoteFileHeader modified with supplied params. Not null if saved.
     * @throws DataCacheException
     */
    RemoteFileHeader saveFileHeader(RemoteFileHeader remoteFileHeader, String newTitle, String newDescription, boolean grantAccessForCurrentPlatformOnly) throws DataCacheException;
    
    /**
     * Equivalent to {@link #saveVersion(RemoteVersion, String, String, boolean)} with grantAccessForCurrentPlatformOnly = false.
     * 
     * @param remoteVersion
     * @param newDescription
     * @param newUserVersion
     * @throws DataCacheException
     */
    default RemoteVersion saveVersion(RemoteVersion remoteVersion, String newDescription, String newUserVersion) throws DataCacheException {
        // Forwards with the platform restriction off; null description or user version still mean
        // that field is left unchanged, and a null result means the save failed.
        return saveVersion(remoteVersion, newDescription, newUserVersion, false);
    }
    
    /**
     * Modifies remoteVersion description or user version or both and saves changes to DFS server.
     * 
     * @param remoteVersion
     * @param newDescription null if we don't want to update
     * @param newUserVersion null if we don't want to update
     * @param grantAccessForCurrentPlatformOnly - if true then only users from current platform will get access. By platform people means clientID from where request is being executed.
     * @return null if failed to save remoteVersion modified with supplied params. Not null if saved.
     * @throws DataCacheException
     */
    RemoteVersion saveVersion(RemoteVersion remoteVersion, String newDescription, String newUserVersion, boolean grantAccessForCurrentPlatformOnly) throws DataCacheException;
    
    /**
     * Loads file header by supplied key hash.
     * 
     * @param keyHash
     * @return null if not found
     * @throws DataCacheException
     */
    RemoteFileHeader loadByKeyHash(String keyHash) throws DataCacheException;

    /**
     * Loads all immediate keys that are for supplied remote-file-header.
     * 
     * @param remoteFile
     * @return null if parent is null; empty list if parent has no children
     * @throws DataCacheException
     */
    List<RemoteStorageKey> loadKeys(RemoteFileHeader remoteFile) throws DataCacheException;
    
    /**
     * Creates new key under supplied fileHeader.
     * 
     * @param key
     * @param remoteFile
     * @throws DataCacheException
     * @see #saveKey(RemoteStorageKey)
     */
    RemoteStorageKey createNewKey(RemoteStorageKey key, RemoteFileHeader remoteFile) throws DataCacheException;
    
    /**
     * Updates supplied key and returns changes stored in supplied key.<br/>
     * NOTE: key type cannot be changed this way.
     * 
     * @param key
     * @return modified key that is saved
     * @throws DataCacheException
     * @see #createNewKey(RemoteStorageKey, RemoteFileHeader)
     */
    RemoteStorageKey saveKey(RemoteStorageKey key) throws DataCacheException;
    
    /**
     * Removes supplied key.
     * 
     * @param key
     * @throws DataCacheException
     */
    void deleteKey(RemoteStorageKey key) throws DataCacheException;
    
    /**
     * Updates specific version's content on DFS server and saves updated version locally.<br/>
     * Equivalent to {@link #updateVersionContent(RemoteVersion, boolean, InputStream)} with grantAccessForCurrentPlatformOnly = false.
     * 
     * @param version
     * @param versionContentInputStream
     * @return new saved version (whose size and creationTime are changed by saved)
     * @throws DataCacheException
     * @throws IOException
     * @see #updateVersionContent(RemoteVersion, boolean, InputStream)
     */
    default RemoteVersion updateVersionContent(RemoteVersion version, InputStream versionContentInputStream) throws DataCacheException, IOException {
        // Forwards with the platform restriction off; the returned version carries the new size
        // and creation time, so callers should use it instead of the object they passed in.
        return updateVersionContent(version, false, versionContentInputStream);
    }

    /**
     * Updates specific version's content on DFS server and saves updated version locally.
     * 
     * @param version
     * @param grantAccessForCurrentPlatformOnly - if true then only users from current platform will get access. By platform people means clientID from where request is being executed.
     * @param versionContentInputStream
     * @return new saved version (whose size and creationTime are changed by saved)
     * @throws DataCacheException
     * @throws IOException
     */
    RemoteVersion updateVersionContent(RemoteVersion version, boolean grantAccessForCurrentPlatformOnly, InputStream versionContentInputStream) throws DataCacheException, IOException;
    
    /**
     * Loads all {@link RemoteFileHeader}s that are for supplied fileContentTypes and are only under supplied folderContentType
     * 
     * @param fileContentTypes
     * @param folderContentType may be null - then no file header's folder type is checked
     * @throws DataCacheException
     */
    List<RemoteFileHeader> loadKeyedFileHeaders(List<RemoteFileContentType> fileContentTypes, RemoteFolderContentType folderContentType) throws DataCacheException;
    
    /**
     * Loads {@link RemoteFolder}s that represent schemas of UCs (User categories).
     * 
     * @throws DataCacheException
     */
    List<RemoteFolder> loadSchemas() throws DataCacheException;
    
    /**
     * Loads system folder of current user.
     * 
     * @return null if not found
     * @throws DataCacheException
     */
    RemoteFolder loadSystemFolder() throws DataCacheException;
    
    /**
     * Loads remote storage user of current user.
     * 
     * @throws DataCacheException
     */
    CommunityUser loadCommunityUser() throws DataCacheException;
    
    /**
     * @return current jstore settings
     */
    JStoreSettings getJStoreSettings();
    
    /**
     * Used by {@link IRemoteStorageManager#loadVersionContent(RemoteVersion, IByteArrayListener)} to process byte array.
     */
    public interface IByteArrayListener {
        
        /**
         * May throw IOException while handling the bytes; loadVersionContent declares IOException,
         * so such a failure can reach its caller.
         */
        public void onByteArray(byte[] byteArray) throws IOException;
    }
    
}
