/*
 * Stand-in for the visual strategy builder's storage: the storage server stand-in over its own
 * folder, whose files come as visual builder files: the builder's own strategies and indicators,
 * private to the user.
 */
package com.dalralix.charts.data.datacache.storage;

import com.dalralix.api.IDownloadableStrategy;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.remotestorage.data.AbstractRemoteFile;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFileAccessType;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFileHeader;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFolder;
import com.dalralix.charts.data.datacache.remotestorage.data.VJFFile;
import com.dalralix.server.StorageServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class VisualJForexStorageManager extends StorageServer {

    private final String userName;

    public VisualJForexStorageManager(File folder, String userName) throws IOException {
        super(folder, userName);
        this.userName = userName;
    }

    @Override
    public synchronized List<AbstractRemoteFile> loadChildren(RemoteFolder parent) throws DataCacheException {
        List<AbstractRemoteFile> result = new ArrayList<>();
        for (AbstractRemoteFile child : super.loadChildren(parent)) {
            result.add(child instanceof RemoteFileHeader ? toVisual((RemoteFileHeader) child) : child);
        }
        return result;
    }

    @Override
    public synchronized RemoteFileHeader createNewRemoteFile(RemoteFolder parentFolder, RemoteFileHeader fileHeader,
            boolean grantAccessForCurrentPlatformOnly, InputStream versionContentInputStream) throws DataCacheException, IOException {
        return toVisual(super.createNewRemoteFile(parentFolder, fileHeader, grantAccessForCurrentPlatformOnly, versionContentInputStream));
    }

    private VJFFile toVisual(RemoteFileHeader file) {
        VJFFile result = new VJFFile();
        result.setId(file.getId());
        result.setName(file.getName());
        result.setDescription(file.getDescription());
        result.setCreated(file.getCreated());
        result.setLastModified(file.getLastModified());
        result.setTitle(file.getTitle());
        result.setVersionsCount(file.getVersionsCount());
        result.setKeysCount(file.getKeysCount());
        result.setLastVersion(file.getLastVersion());
        result.getLastVersion().setParent(result);
        result.setContentType(file.getContentType());
        result.setOwnerId(file.getOwnerId());
        result.setKey(file.getKey());
        result.setPublisher(userName);
        result.setAccessType(RemoteFileAccessType.PRIVATE.name());
        result.setComponentType(file.getContentType().isIndicatorBinary() || file.getContentType().isIndicatorSource()
                ? IDownloadableStrategy.ComponentType.BLOCK_INDICATOR : IDownloadableStrategy.ComponentType.BLOCK_OWN_STRATEGY);
        return result;
    }
}
