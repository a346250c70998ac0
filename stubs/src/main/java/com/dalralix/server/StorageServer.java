/*
 * Stand-in for the Dalralix remote storage server and the platform's storage facade. It keeps one
 * user's storage on disk under <storage folder>: the folders, file headers, versions and keys as
 * the server's dfs messages in storage.ser, and each version's content in content/<version id>,
 * so what is uploaded is there at the next start. The client side is the program's own: the
 * messages reach it converted by RemoteStorageUtils, as from the real server.
 *
 * The user's schema holds one top folder for each folder content type but System. A name or title
 * that is empty is refused, as the dialogs refuse it. A key's hash attaches its file, read-only,
 * to the top folder of its content type; deleting an attached file detaches it.
 */
package com.dalralix.server;

import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.remotestorage.data.AbstractRemoteFile;
import com.dalralix.charts.data.datacache.remotestorage.data.CommunityUser;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFileContentType;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFileHeader;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFolder;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFolderContentType;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteVersion;
import com.dalralix.charts.data.datacache.remotestorage.data.key.RemoteStorageKey;
import com.dalralix.charts.data.datacache.storage.IJForexRemoteStorageManager;
import com.dalralix.charts.data.datacache.storage.IRemoteStorageManager;
import com.dalralix.charts.data.datacache.storage.RemoteStorageUtils;
import com.dalralix.dds2.greed.gui.storage.utils.ICallBackableWithError;
import com.dalralix.dds2.greed.gui.storage.utils.JStoreSettings;
import com.dalralix.dds3.transport.msg.dfs.CommunityAccountLink;
import com.dalralix.dds3.transport.msg.dfs.FileContentType;
import com.dalralix.dds3.transport.msg.dfs.StorageFileHeader;
import com.dalralix.dds3.transport.msg.dfs.StorageFileVersion;
import com.dalralix.dds3.transport.msg.dfs.StorageFolder;
import com.dalralix.dds3.transport.msg.dfs.StorageKey;
import com.dalralix.dds3.transport.msg.dfs.StorageSchema;
import com.dalralix.dds3.transport.msg.dfs.StorageUser;

import java.awt.Component;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

public class StorageServer implements IRemoteStorageManager, IJForexRemoteStorageManager {

    public static final String NAME_ABSENT = "jstore.error.name.is.absent";
    public static final String NOT_FOUND = "jstore.error.not.found";
    public static final String READ_ONLY = "jstore.error.read.only";
    public static final String WRONG_TYPE = "jstore.error.wrong.file.type";

    private static final int CHUNK_SIZE = 64 * 1024;
    private static final long OWNER_ID = 1;

    private static final class State implements Serializable {
        private static final long serialVersionUID = 1L;
        long nextId = 1;
        StorageSchema schema;
        CommunityAccountLink communityAccount;
        final Map<Long, StorageFolder> folders = new LinkedHashMap<>();
        final Map<Long, StorageFileHeader> files = new LinkedHashMap<>();
        final Map<Long, StorageFileVersion> versions = new LinkedHashMap<>();
        final Map<Long, StorageKey> keys = new LinkedHashMap<>();
        /** ids of the keys through which files are attached */
        final List<Long> attachedKeyIds = new ArrayList<>();
    }

    private final File folder;
    private final File stateFile;
    private final JStoreSettings jstoreSettings = new JStoreSettings(true);
    private final State state;

    public StorageServer(File folder, String userName) throws IOException {
        this.folder = folder;
        this.stateFile = new File(folder, "storage.ser");
        if (stateFile.isFile()) {
            try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(stateFile.toPath()))) {
                state = (State) in.readObject();
            } catch (ClassNotFoundException e) {
                throw new IOException(e);
            }
        } else {
            state = new State();
            createSchema(userName);
            save();
        }
    }

    private void createSchema(String userName) {
        StorageUser user = new StorageUser();
        user.setLoginName(userName);
        StorageSchema schema = new StorageSchema();
        schema.setName(userName);
        schema.setClientLoginName(userName);
        schema.setStorageUser(user);
        schema.setCreated(System.currentTimeMillis());
        schema.setOwnerUserId(OWNER_ID);
        state.schema = schema;
        CommunityAccountLink link = new CommunityAccountLink();
        link.setCommunityUserId(OWNER_ID);
        link.setCommunityUserName(userName);
        state.communityAccount = link;
        addTopFolder(RemoteFolderContentType.STRATEGIES, RemoteFileContentType.STRATEGY_BINARY, RemoteFileContentType.STRATEGY_SOURCE, RemoteFileContentType.STRATEGY_PRESET);
        addTopFolder(RemoteFolderContentType.INDICATORS, RemoteFileContentType.INDICATOR_BINARY, RemoteFileContentType.INDICATOR_SOURCE);
        addTopFolder(RemoteFolderContentType.TEMPLATES, RemoteFileContentType.TEMPLATE, RemoteFileContentType.WORKSPACE_TEMPLATE);
        addTopFolder(RemoteFolderContentType.WORKSPACES, RemoteFileContentType.WORKSPACE);
        addTopFolder(RemoteFolderContentType.PLUGIN, RemoteFileContentType.PLUGIN_JAR, RemoteFileContentType.PLUGIN_JFX, RemoteFileContentType.PLUGIN_SOURCE);
        addTopFolder(RemoteFolderContentType.SYSTEM, RemoteFileContentType.ANY_FILE);
    }

    private void addTopFolder(RemoteFolderContentType type, RemoteFileContentType... fileTypes) {
        List<FileContentType> contentTypes = new ArrayList<>();
        for (RemoteFileContentType fileType : fileTypes) {
            FileContentType contentType = new FileContentType();
            contentType.setId(fileType.getId());
            contentTypes.add(contentType);
        }
        StorageFolder top = newFolder(type.getFolderName(), "", null);
        top.setContentTypeId(type.getId());
        top.setFileContentTypes(contentTypes);
    }

    private StorageFolder newFolder(String name, String description, Long parentId) {
        StorageFolder result = new StorageFolder();
        stamp(result, name, description);
        result.setParentId(parentId);
        result.setOwnerId(OWNER_ID);
        state.folders.put(result.getId(), result);
        return result;
    }

    private void stamp(com.dalralix.dds3.transport.msg.dfs.AbstractStorageFile file, String name, String description) {
        long now = System.currentTimeMillis();
        file.setId(state.nextId++);
        file.setName(name);
        file.setDescription(description);
        file.setCreated(now);
        file.setLastModified(now);
    }

    private void save() throws IOException {
        Files.createDirectories(folder.toPath());
        File temp = new File(folder, "storage.ser.new");
        try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(temp.toPath()))) {
            out.writeObject(state);
        }
        Files.move(temp.toPath(), stateFile.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    private void commit() throws DataCacheException {
        try {
            save();
        } catch (IOException e) {
            throw new DataCacheException(e);
        }
    }

    private File contentFile(long versionId) {
        return new File(new File(folder, "content"), String.valueOf(versionId));
    }

    private static void checkName(String name) throws DataCacheException {
        if (name == null || name.trim().isEmpty()) {
            throw new DataCacheException(NAME_ABSENT);
        }
    }

    private static <T> T found(T value) throws DataCacheException {
        if (value == null) {
            throw new DataCacheException(NOT_FOUND);
        }
        return value;
    }

    private boolean isTop(StorageFolder storageFolder) {
        return storageFolder.getParentId() == null;
    }

    private StorageFolder topOf(StorageFolder storageFolder) {
        StorageFolder top = storageFolder;
        while (!isTop(top)) {
            top = state.folders.get(top.getParentId());
        }
        return top;
    }

    /* ------------------------------ messages as the server sends them ------------------------------ */

    private StorageFolder folderMessage(StorageFolder storageFolder) {
        long subfolders = state.folders.values().stream().filter(f -> storageFolder.getId().equals(f.getParentId())).count();
        storageFolder.setSubfoldersCount(subfolders);
        storageFolder.setSubfilesCount((long) filesOf(storageFolder).size());
        StorageFolder top = topOf(storageFolder);
        storageFolder.setContentTypeId(top.getContentTypeId());
        storageFolder.setFileContentTypes(top.getFileContentTypes());
        return storageFolder;
    }

    private List<StorageFileHeader> filesOf(StorageFolder storageFolder) {
        List<StorageFileHeader> result = new ArrayList<>();
        for (StorageFileHeader file : state.files.values()) {
            if (storageFolder.getId().equals(file.getFolderId())) {
                result.add(fileMessage(file, null));
            }
        }
        if (isTop(storageFolder)) {
            for (Long keyId : state.attachedKeyIds) {
                StorageKey key = state.keys.get(keyId);
                StorageFileHeader file = state.files.get(key.getFileId());
                RemoteFolderContentType type = folderType(RemoteFileContentType.getById(file.getContentType().getId()));
                if (type != null && type.getId() == storageFolder.getContentTypeId()) {
                    result.add(fileMessage(file, key));
                }
            }
        }
        return result;
    }

    private static RemoteFolderContentType folderType(RemoteFileContentType type) {
        return com.dalralix.dds2.greed.file.RemoteFileUtils.getFolderContentType(type);
    }

    /**
     * A copy of the file's header as sent: with its counts, last version and, for an attached
     * file, the key it is attached through.
     */
    private StorageFileHeader fileMessage(StorageFileHeader file, StorageKey key) {
        List<StorageFileVersion> versions = versionsOf(file);
        StorageFileHeader result = new StorageFileHeader();
        result.setId(file.getId());
        result.setName(file.getName());
        result.setDescription(file.getDescription());
        result.setCreated(file.getCreated());
        result.setLastModified(file.getLastModified());
        result.setFolderId(file.getFolderId());
        result.setTitle(file.getTitle());
        result.setContentType(file.getContentType());
        result.setOwnerId(file.getOwnerId());
        result.setVersionsCount((long) versions.size());
        result.setLastVersion(versions.isEmpty() ? new StorageFileVersion() : versions.get(versions.size() - 1));
        result.setKeysCount(state.keys.values().stream().filter(k -> file.getId().equals(k.getFileId())).count());
        result.setKey(key);
        return result;
    }

    private List<StorageFileVersion> versionsOf(StorageFileHeader file) {
        List<StorageFileVersion> result = new ArrayList<>();
        for (StorageFileVersion version : state.versions.values()) {
            if (file.getId().equals(version.getFileId())) {
                result.add(version);
            }
        }
        result.sort(Comparator.comparing(StorageFileVersion::getVersion));
        return result;
    }

    private List<StorageFolder> subfolders(Long parentId) {
        List<StorageFolder> result = new ArrayList<>();
        for (StorageFolder storageFolder : state.folders.values()) {
            if (parentId == null ? storageFolder.getParentId() == null
                    && storageFolder.getContentTypeId() != RemoteFolderContentType.SYSTEM.getId()
                    : parentId.equals(storageFolder.getParentId())) {
                result.add(folderMessage(storageFolder));
            }
        }
        return result;
    }

    /* ------------------------------ IRemoteStorageManager ------------------------------ */

    @Override
    public synchronized List<AbstractRemoteFile> loadChildren(RemoteFolder parent) throws DataCacheException {
        List<AbstractRemoteFile> result = new ArrayList<>();
        if (parent == null) {
            state.schema.setChildrenCount((long) subfolders(null).size());
            result.addAll(RemoteStorageUtils.convertSchemasToFolders(Arrays.asList(state.schema), false));
        } else if (parent.getId() == null) {
            result.addAll(RemoteStorageUtils.convertFolders(subfolders(null)));
        } else {
            StorageFolder storageFolder = found(state.folders.get(parent.getId()));
            result.addAll(RemoteStorageUtils.convertFolders(subfolders(storageFolder.getId())));
            result.addAll(RemoteStorageUtils.convertFiles(filesOf(storageFolder)));
        }
        return result;
    }

    @Override
    public List<AbstractRemoteFile> filterChildren(RemoteFolder parent, String filterMask) throws DataCacheException {
        List<AbstractRemoteFile> result = new ArrayList<>();
        for (AbstractRemoteFile child : loadChildren(parent)) {
            String caption = child instanceof RemoteFileHeader ? ((RemoteFileHeader) child).getTitle() : child.getName();
            if (filterMask == null || caption.toLowerCase().contains(filterMask.toLowerCase())) {
                result.add(child);
            }
        }
        return result;
    }

    @Override
    public List<RemoteFileHeader> filterChildFileHeaders(RemoteFolder parent, String filterMask) throws DataCacheException {
        List<RemoteFileHeader> result = new ArrayList<>();
        for (AbstractRemoteFile child : filterChildren(parent, filterMask)) {
            if (child instanceof RemoteFileHeader) {
                result.add((RemoteFileHeader) child);
            }
        }
        return result;
    }

    @Override
    public List<RemoteFolder> filterChildFolders(RemoteFolder parent, String filterMask) throws DataCacheException {
        List<RemoteFolder> result = new ArrayList<>();
        for (AbstractRemoteFile child : filterChildren(parent, filterMask)) {
            if (child instanceof RemoteFolder) {
                result.add((RemoteFolder) child);
            }
        }
        return result;
    }

    @Override
    public synchronized RemoteFolder createNewFolder(String folderName, String folderDescription, RemoteFolder parentFolder,
            boolean grantAccessForCurrentPlatformOnly) throws DataCacheException {
        // The grantAccessForCurrentPlatformOnly argument is ignored here and in every other method
        // of this stub that takes it, and nothing stored records it.
        checkName(folderName);
        StorageFolder parent = found(parentFolder == null || parentFolder.getId() == null ? null : state.folders.get(parentFolder.getId()));
        StorageFolder result = newFolder(folderName.trim(), folderDescription, parent.getId());
        commit();
        return RemoteStorageUtils.convertFolder(folderMessage(result));
    }

    @Override
    public synchronized void deleteFolder(RemoteFolder remoteFolder) throws DataCacheException {
        StorageFolder storageFolder = found(state.folders.get(remoteFolder.getId()));
        if (isTop(storageFolder)) {
            throw new DataCacheException(READ_ONLY);
        }
        deleteTree(storageFolder);
        commit();
    }

    private void deleteTree(StorageFolder storageFolder) {
        for (StorageFolder child : new ArrayList<>(state.folders.values())) {
            if (storageFolder.getId().equals(child.getParentId())) {
                deleteTree(child);
            }
        }
        for (StorageFileHeader file : new ArrayList<>(state.files.values())) {
            if (storageFolder.getId().equals(file.getFolderId())) {
                deleteFile(file);
            }
        }
        state.folders.remove(storageFolder.getId());
    }

    private void deleteFile(StorageFileHeader file) {
        for (StorageFileVersion version : versionsOf(file)) {
            state.versions.remove(version.getId());
            contentFile(version.getId()).delete();
        }
        state.keys.values().removeIf(key -> {
            boolean remove = file.getId().equals(key.getFileId());
            if (remove) {
                state.attachedKeyIds.remove(key.getId());
            }
            return remove;
        });
        state.files.remove(file.getId());
    }

    @Override
    public synchronized RemoteFileHeader createNewRemoteFile(RemoteFolder parentFolder, RemoteFileHeader fileHeader,
            boolean grantAccessForCurrentPlatformOnly, InputStream versionContentInputStream) throws DataCacheException, IOException {
        try (InputStream in = versionContentInputStream) {
            checkName(fileHeader.getTitle());
            StorageFolder parent = folderMessage(found(state.folders.get(parentFolder.getId())));
            RemoteFileContentType type = RemoteStorageUtils.getMatchedContentType(
                    RemoteStorageUtils.convertFolder(parent).getContentTypes(), fileHeader.getName());
            if (type == null) {
                throw new DataCacheException(WRONG_TYPE);
            }
            FileContentType contentType = new FileContentType();
            contentType.setId(type.getId());
            StorageFileHeader file = new StorageFileHeader();
            stamp(file, fileHeader.getName(), fileHeader.getDescription());
            file.setTitle(fileHeader.getTitle().trim());
            file.setFolderId(parent.getId());
            file.setContentType(contentType);
            file.setOwnerId(OWNER_ID);
            RemoteVersion first = fileHeader.getLastVersion();
            addVersion(file, first == null ? null : first.getUserVersion(), first == null ? "" : first.getDescription(), in);
            state.files.put(file.getId(), file);
            commit();
            return RemoteStorageUtils.convertFile(fileMessage(file, null));
        }
    }

    private StorageFileVersion addVersion(StorageFileHeader file, String userVersion, String description, InputStream in) throws IOException {
        List<StorageFileVersion> versions = versionsOf(file);
        StorageFileVersion version = new StorageFileVersion();
        stamp(version, file.getName(), description);
        version.setFileId(file.getId());
        version.setVersion(versions.isEmpty() ? 1L : versions.get(versions.size() - 1).getVersion() + 1);
        version.setUserVersion(userVersion == null ? String.valueOf(version.getVersion()) : userVersion);
        writeContent(version, in);
        state.versions.put(version.getId(), version);
        file.setLastModified(version.getCreated());
        return version;
    }

    private void writeContent(StorageFileVersion version, InputStream in) throws IOException {
        byte[] content = in == null ? new byte[0] : in.readAllBytes();
        File file = contentFile(version.getId());
        Files.createDirectories(file.getParentFile().toPath());
        Files.write(file.toPath(), content);
        version.setSize((long) content.length);
        version.setStoredSize((long) content.length);
    }

    private StorageFileHeader ownFile(RemoteFileHeader remoteFile) throws DataCacheException {
        if (remoteFile.isReadOnly()) {
            throw new DataCacheException(READ_ONLY);
        }
        return found(state.files.get(remoteFile.getId()));
    }

    @Override
    public synchronized List<RemoteVersion> loadVersions(RemoteFileHeader remoteFile) throws DataCacheException {
        return RemoteStorageUtils.convertVersions(versionsOf(found(state.files.get(remoteFile.getId()))));
    }

    @Override
    public synchronized void deleteFileHeader(RemoteFileHeader remoteFile) throws DataCacheException {
        if (remoteFile.isReadOnly()) {
            state.attachedKeyIds.remove(remoteFile.getKey().getId());
        } else {
            deleteFile(found(state.files.get(remoteFile.getId())));
        }
        commit();
    }

    @Override
    public synchronized RemoteVersion createNewVersion(RemoteFileHeader remoteFile, RemoteVersion remoteVersion,
            boolean grantAccessForCurrentPlatformOnly, InputStream versionContentInputStream) throws DataCacheException, IOException {
        try (InputStream in = versionContentInputStream) {
            StorageFileHeader file = ownFile(remoteFile);
            StorageFileVersion version = addVersion(file, remoteVersion.getUserVersion(), remoteVersion.getDescription(), in);
            commit();
            return RemoteStorageUtils.convertVersion(version);
        }
    }

    @Override
    public void loadVersionContent(RemoteVersion remoteVersion, IByteArrayListener byteArrayListener) throws DataCacheException, IOException {
        // The whole content is read into memory under the lock before the listener gets anything.
        // It is then handed over in 64 KiB pieces, so an empty version gives the listener no call
        // at all.
        byte[] content;
        synchronized (this) {
            found(state.versions.get(remoteVersion.getId()));
            content = Files.readAllBytes(contentFile(remoteVersion.getId()).toPath());
        }
        for (int from = 0; from < content.length; from += CHUNK_SIZE) {
            byteArrayListener.onByteArray(Arrays.copyOfRange(content, from, Math.min(content.length, from + CHUNK_SIZE)));
        }
    }

    @Override
    public synchronized void deleteVersion(RemoteVersion remoteVersion) throws DataCacheException {
        StorageFileVersion version = found(state.versions.get(remoteVersion.getId()));
        if (remoteVersion.getParent() != null) {
            ownFile(remoteVersion.getParent());
        }
        state.versions.remove(version.getId());
        contentFile(version.getId()).delete();
        commit();
    }

    @Override
    public synchronized RemoteFolder saveFolder(RemoteFolder remoteFolder, String newName, String newDescription,
            boolean grantAccessForCurrentPlatformOnly) throws DataCacheException {
        StorageFolder storageFolder = found(state.folders.get(remoteFolder.getId()));
        if (newName != null) {
            checkName(newName);
            storageFolder.setName(newName.trim());
        }
        if (newDescription != null) {
            storageFolder.setDescription(newDescription);
        }
        storageFolder.setLastModified(System.currentTimeMillis());
        commit();
        return RemoteStorageUtils.convertFolder(folderMessage(storageFolder));
    }

    @Override
    public synchronized RemoteFileHeader saveFileHeader(RemoteFileHeader remoteFileHeader, String newTitle, String newDescription,
            boolean grantAccessForCurrentPlatformOnly) throws DataCacheException {
        StorageFileHeader file = ownFile(remoteFileHeader);
        if (newTitle != null) {
            checkName(newTitle);
            file.setTitle(newTitle.trim());
        }
        if (newDescription != null) {
            file.setDescription(newDescription);
        }
        file.setLastModified(System.currentTimeMillis());
        commit();
        return RemoteStorageUtils.convertFile(fileMessage(file, null));
    }

    @Override
    public synchronized RemoteVersion saveVersion(RemoteVersion remoteVersion, String newDescription, String newUserVersion,
            boolean grantAccessForCurrentPlatformOnly) throws DataCacheException {
        StorageFileVersion version = found(state.versions.get(remoteVersion.getId()));
        if (newUserVersion != null) {
            checkName(newUserVersion);
            version.setUserVersion(newUserVersion.trim());
        }
        if (newDescription != null) {
            version.setDescription(newDescription);
        }
        version.setLastModified(System.currentTimeMillis());
        commit();
        return RemoteStorageUtils.convertVersion(version);
    }

    @Override
    public synchronized RemoteFileHeader loadByKeyHash(String keyHash) throws DataCacheException {
        for (StorageKey key : state.keys.values()) {
            if (key.getHash().equals(keyHash)) {
                if (!state.attachedKeyIds.contains(key.getId())) {
                    state.attachedKeyIds.add(key.getId());
                    key.setUsageCount(key.getUsageCount() + 1);
                    commit();
                }
                return RemoteStorageUtils.convertFile(fileMessage(state.files.get(key.getFileId()), key));
            }
        }
        return null;
    }

    @Override
    public synchronized List<RemoteStorageKey> loadKeys(RemoteFileHeader remoteFile) throws DataCacheException {
        List<StorageKey> result = new ArrayList<>();
        if (!remoteFile.isReadOnly()) {
            for (StorageKey key : state.keys.values()) {
                if (remoteFile.getId().equals(key.getFileId())) {
                    result.add(key);
                }
            }
        }
        return RemoteStorageUtils.convertKeys(result);
    }

    @Override
    public synchronized RemoteStorageKey createNewKey(RemoteStorageKey key, RemoteFileHeader remoteFile) throws DataCacheException {
        checkName(key.getName());
        StorageFileHeader file = ownFile(remoteFile);
        StorageKey result = new StorageKey();
        stamp(result, key.getName(), key.getDescription());
        result.setFileId(file.getId());
        result.setHash(newHash());
        result.setStatus(com.dalralix.charts.data.datacache.remotestorage.data.key.RemoteStorageKeyStatus.ACCEPTED.getCode());
        result.setStatusChangeDate(result.getCreated());
        result.setUsageCount(0L);
        copyKey(key, result);
        state.keys.put(result.getId(), result);
        commit();
        return RemoteStorageUtils.convertKey(result);
    }

    private static String newHash() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    private static void copyKey(RemoteStorageKey source, StorageKey target) {
        target.setName(source.getName().trim());
        target.setDescription(source.getDescription());
        target.setLastModified(System.currentTimeMillis());
        target.setType(source.getType() == null ? null : source.getType().getCode());
        target.setPlatform(source.getExecutionPlatform() == null ? null : source.getExecutionPlatform().getCode());
        target.setExecutionPlace(source.getExecutionPlace() == null ? null : source.getExecutionPlace().getCode());
        target.setDistributionType(source.getDistributionType() == null ? null : source.getDistributionType().getCode());
        target.setPrice(source.getPrice());
        target.setCurrency(source.getCurrency());
        target.setFrom(source.getFrom());
        target.setTo(source.getTo());
        target.setSessionCount(source.getSessionCount());
    }

    @Override
    public synchronized RemoteStorageKey saveKey(RemoteStorageKey key) throws DataCacheException {
        checkName(key.getName());
        StorageKey stored = found(state.keys.get(key.getId()));
        copyKey(key, stored);
        commit();
        return RemoteStorageUtils.convertKey(stored);
    }

    @Override
    public synchronized void deleteKey(RemoteStorageKey key) throws DataCacheException {
        found(state.keys.remove(key.getId()));
        state.attachedKeyIds.remove(key.getId());
        commit();
    }

    @Override
    public synchronized RemoteVersion updateVersionContent(RemoteVersion version, boolean grantAccessForCurrentPlatformOnly,
            InputStream versionContentInputStream) throws DataCacheException, IOException {
        try (InputStream in = versionContentInputStream) {
            StorageFileVersion stored = found(state.versions.get(version.getId()));
            writeContent(stored, in);
            stored.setCreated(System.currentTimeMillis());
            stored.setLastModified(stored.getCreated());
            commit();
            return RemoteStorageUtils.convertVersion(stored);
        }
    }

    @Override
    public synchronized List<RemoteFileHeader> loadKeyedFileHeaders(List<RemoteFileContentType> fileContentTypes,
            RemoteFolderContentType folderContentType) throws DataCacheException {
        List<RemoteFileHeader> result = new ArrayList<>();
        for (Long keyId : state.attachedKeyIds) {
            StorageKey key = state.keys.get(keyId);
            StorageFileHeader file = state.files.get(key.getFileId());
            RemoteFileContentType type = RemoteFileContentType.getById(file.getContentType().getId());
            if ((fileContentTypes == null || fileContentTypes.contains(type))
                    && (folderContentType == null || folderContentType == folderType(type))) {
                result.add(RemoteStorageUtils.convertFile(fileMessage(file, key)));
            }
        }
        return result;
    }

    @Override
    public synchronized List<RemoteFolder> loadSchemas() throws DataCacheException {
        return RemoteStorageUtils.convertSchemasToFolders(Arrays.asList(state.schema), true);
    }

    @Override
    public synchronized RemoteFolder loadSystemFolder() throws DataCacheException {
        for (StorageFolder storageFolder : state.folders.values()) {
            if (isTop(storageFolder) && storageFolder.getContentTypeId() == RemoteFolderContentType.SYSTEM.getId()) {
                return RemoteStorageUtils.convertFolder(folderMessage(storageFolder));
            }
        }
        throw new DataCacheException(NOT_FOUND);
    }

    @Override
    public synchronized CommunityUser loadCommunityUser() throws DataCacheException {
        return RemoteStorageUtils.convertCommunityUser(state.communityAccount);
    }

    @Override
    public JStoreSettings getJStoreSettings() {
        return jstoreSettings;
    }

    /* ------------------------------ IJForexRemoteStorageManager ------------------------------ */

    private RemoteVersion versionToLoad(AbstractRemoteFile remoteFile) {
        return remoteFile instanceof RemoteFileHeader ? ((RemoteFileHeader) remoteFile).getLastVersion() : (RemoteVersion) remoteFile;
    }

    private byte[] download(AbstractRemoteFile remoteFile) throws DataCacheException, IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        loadVersionContent(versionToLoad(remoteFile), out::write);
        return out.toByteArray();
    }

    @Override
    public File downloadRemoteFileAndSaveToLocal(Component parent, AbstractRemoteFile remoteFile) {
        File target = com.dalralix.ui.l10n.components.JLocalizableFileChooser.saveFileWithReplacementConfirmation(
                parent, null, new File(versionToLoad(remoteFile).getName()), null);
        if (target == null) {
            return null;
        }
        try {
            Files.write(target.toPath(), download(remoteFile));
            return target;
        } catch (DataCacheException | IOException e) {
            return null;
        }
    }

    @Override
    public String getDefaultPathForFileType(RemoteFileContentType fileType) {
        return fileType == null ? null : "/" + fileType.name();
    }

    @Override
    public String getDefaultPathForFilesType(List<RemoteFileContentType> fileTypes) {
        if (fileTypes == null) {
            return null;
        }
        return fileTypes.isEmpty() ? "" : getDefaultPathForFileType(fileTypes.get(0));
    }

    @Override
    public void downloadRemoteFile(AbstractRemoteFile remoteFile, IByteArrayListener byteArrayListener) {
        try {
            loadVersionContent(versionToLoad(remoteFile), byteArrayListener);
        } catch (DataCacheException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public <T> void saveRemoteFileAsynch(Window parent, AbstractRemoteFile remoteFolder, AbstractRemoteFile remoteFileHeader,
            T objectToSerialize, IToByteArrayInputStreamParser<T> parser) {
        saveRemoteFileAsynch(parent, remoteFolder, remoteFileHeader, objectToSerialize, parser, null);
    }

    /**
     * Uploads the object as a new file of the folder, or as a new version of the file when it
     * exists already.
     */
    @Override
    public <T> void saveRemoteFileAsynch(Window parent, AbstractRemoteFile remoteFolder, AbstractRemoteFile remoteFileHeader,
            T objectToSerialize, IToByteArrayInputStreamParser<T> parser, ICallBackableWithError<AbstractRemoteFile> callback) {
        // The parent window is not used, so no dialog or progress is shown. The work runs on a new
        // daemon thread, and the callback, when given, is called on that thread.
        runAsynch(callback, () -> {
            ByteArrayInputStream in = parser.toByteArrayInputStream(objectToSerialize);
            RemoteFileHeader header = (RemoteFileHeader) remoteFileHeader;
            if (header.getId() != null) {
                RemoteVersion version = new RemoteVersion();
                version.setDescription("");
                return createNewVersion(header, version, in);
            }
            return createNewRemoteFile((RemoteFolder) remoteFolder, header, in);
        });
    }

    @Override
    public <T> void saveRemoteFileAsynch(Window parent, AbstractRemoteFile remoteFileHeader, T objectToSerialize,
            IToByteArrayInputStreamParser<T> parser) {
        saveRemoteFileAsynch(parent, remoteFileHeader.getParent(), remoteFileHeader, objectToSerialize, parser, null);
    }

    @Override
    public <T> void saveRemoteFileAsynch(Window parent, AbstractRemoteFile remoteFileHeader, T objectToSerialize,
            IToByteArrayInputStreamParser<T> parser, ICallBackableWithError<AbstractRemoteFile> callback) {
        saveRemoteFileAsynch(parent, remoteFileHeader.getParent(), remoteFileHeader, objectToSerialize, parser, callback);
    }

    @Override
    public <T> void loadRemoteFileAsynch(Window parent, AbstractRemoteFile remoteFileHeader, IFromByteArrayParser<T> parser,
            ICallBackableWithError<T> doneCallback) {
        runAsynch(doneCallback, () -> parser.fromByteArray(download(remoteFileHeader)));
    }

    @Override
    public <T> T loadRemoteFile(Window parent, AbstractRemoteFile remoteFileHeader, IFromByteArrayParser<T> parser) throws TimeoutException {
        try {
            return parser.fromByteArray(download(remoteFileHeader));
        } catch (DataCacheException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private interface Call<T> {
        T call() throws Exception;
    }

    private static <T> void runAsynch(ICallBackableWithError<? super T> callback, Call<T> call) {
        Thread thread = new Thread(() -> {
            try {
                T result = call.call();
                if (callback != null) {
                    callback.callBack(result);
                }
            } catch (Exception e) {
                if (callback != null) {
                    callback.handleException(e);
                }
            }
        }, "Storage server");
        thread.setDaemon(true);
        thread.start();
    }
}
