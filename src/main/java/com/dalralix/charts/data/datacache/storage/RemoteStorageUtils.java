/*
 * Converts transport-layer storage messages (folders, schemas, file headers, versions, keys,
 * community account links) into the remote-storage model objects of the chart data cache. It also
 * offers small helpers for size captions, version numbering, content-type matching and titles,
 * unzipping, and byte concatenation. List converters accept a null list as empty, skip null
 * elements and delegate to single-item converters. Shared fields are copied by
 * convertAbstractRemoteFile, and nullable Long values become 0 through convert. Numeric key codes
 * go through private lookups that keep null as null but throw IllegalArgumentException on unknown
 * codes. All methods are static and the class keeps no state.
 */
package com.dalralix.charts.data.datacache.storage;

import com.dalralix.charts.data.datacache.remotestorage.data.AbstractRemoteFile;
import com.dalralix.charts.data.datacache.remotestorage.data.CommunityUser;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFileContentType;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFileHeader;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFolder;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFolderContentType;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteVersion;
import com.dalralix.charts.data.datacache.remotestorage.data.key.RemoteStorageKey;
import com.dalralix.charts.data.datacache.remotestorage.data.key.RemoteStorageKeyDistributionType;
import com.dalralix.charts.data.datacache.remotestorage.data.key.RemoteStorageKeyExecutionPlace;
import com.dalralix.charts.data.datacache.remotestorage.data.key.RemoteStorageKeyExecutionPlatform;
import com.dalralix.charts.data.datacache.remotestorage.data.key.RemoteStorageKeyStatus;
import com.dalralix.charts.data.datacache.remotestorage.data.key.RemoteStorageKeyType;
import com.dalralix.dds3.transport.msg.dfs.AbstractStorageFile;
import com.dalralix.dds3.transport.msg.dfs.CommunityAccountLink;
import com.dalralix.dds3.transport.msg.dfs.FileContentType;
import com.dalralix.dds3.transport.msg.dfs.StorageFileHeader;
import com.dalralix.dds3.transport.msg.dfs.StorageFileVersion;
import com.dalralix.dds3.transport.msg.dfs.StorageFolder;
import com.dalralix.dds3.transport.msg.dfs.StorageKey;
import com.dalralix.dds3.transport.msg.dfs.StorageSchema;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class RemoteStorageUtils {

    /**
     * A null code means the field is absent and yields null. A non-null code that fromCode does
     * not recognise throws instead of passing null on, so convertKey fails for the whole key on
     * any unknown code.
     */
    private static RemoteStorageKeyDistributionType getDistributionType(Long code) {
        if(code == null) {
            return null;
        }

        RemoteStorageKeyDistributionType result = RemoteStorageKeyDistributionType.fromCode(code);
        if(result == null) {
            throw new IllegalArgumentException("Unsupported code for " + RemoteStorageKeyDistributionType.class.getName() + " " + code);
        }
        return result;
    }

    /**
     * Same rule as getDistributionType, applied to the key status code: null passes through as
     * null, and an unknown code throws.
     */
    private static RemoteStorageKeyStatus getStatus(Long code) {
        if(code == null) {
            return null;
        }

        RemoteStorageKeyStatus result = RemoteStorageKeyStatus.fromCode(code);
        if(result == null) {
            throw new IllegalArgumentException("Unsupported code for " + RemoteStorageKeyStatus.class.getName() + " " + code);
        }
        return result;
    }

    /**
     * Same rule for the key type code.
     */
    private static RemoteStorageKeyType getType(Long code) {
        if(code == null) {
            return null;
        }

        RemoteStorageKeyType result = RemoteStorageKeyType.fromCode(code);
        if(result == null) {
            throw new IllegalArgumentException("Unsupported code for " + RemoteStorageKeyType.class.getName() + " " + code);
        }
        return result;
    }

    /**
     * Same rule for the execution place code; only the exception message wording differs from the
     * lookups above.
     */
    private static RemoteStorageKeyExecutionPlace getExecutionPlace(Long code) {
        if(code == null) {
            return null;
        }

        RemoteStorageKeyExecutionPlace result = RemoteStorageKeyExecutionPlace.fromCode(code);
        if(result == null) {
            throw new IllegalArgumentException("Unsupported convention key for " + RemoteStorageKeyExecutionPlace.class.getName() + " " + code);
        }
        return result;
    }

    /**
     * Same rule for the execution platform code.
     */
    private static RemoteStorageKeyExecutionPlatform getExecutionPlatform(Long code) {
        if(code == null) {
            return null;
        }

        RemoteStorageKeyExecutionPlatform result = RemoteStorageKeyExecutionPlatform.fromCode(code);
        if(result == null) {
            throw new IllegalArgumentException("Unsupported convention key for " + RemoteStorageKeyExecutionPlatform.class.getName() + " " + code);
        }
        return result;
    }


    /**
     * Units step by 1024, and integer division truncates. For example, 1536 gives "1 Kb", 1048575
     * gives "1023 Kb" and 5500000 gives "5 Mb". Negative sizes fall into the bytes branch.
     */
    public static String getFileSizeCaption(long size) {
        String sizeLbl = "";

        if(size < 1024) {
            sizeLbl = size + " bytes";
        } else if(size < 1024 * 1024) {
            sizeLbl = size / (1024) + " Kb";
        } else {
            sizeLbl = size / (1024) / (1024) + " Mb";
        }
        return sizeLbl;
    }

    /**
     * Returns one past the highest loaded version number, not one past the count, so gaps are
     * respected. For example, versions 1 and 3 give 4. An empty but non-null list gives 1 whatever
     * the stored count.
     */
    public static long getNextVersion(RemoteFileHeader fileHeader) {
        List<RemoteVersion> versions = fileHeader.getVersions();
        long nextVersion = 1;
        if(versions != null) {
            for(RemoteVersion v: versions) {
                // Uses >= so that an unordered list still ends at the maximum plus one.
                if(v.getVersion() >= nextVersion) {
                    nextVersion = v.getVersion() + 1;
                }
            }
        } else {
            // versions not loaded: derive from the count
            nextVersion = fileHeader.getVersionsCount() + 1;
        }

        return nextVersion;
    }


    /**
     * The first match in list order wins. An any-file type matches every name, so placed early it
     * shadows later entries. Only the file name is lower-cased before the suffix test. fileName
     * must be non-null whenever the list is non-empty.
     */
    public static RemoteFileContentType getMatchedContentType(List<RemoteFileContentType> contentTypes, String fileName) {

        if(contentTypes == null || contentTypes.isEmpty()) {
            return null;
        }

        for(final RemoteFileContentType type: contentTypes) {
            if(type.isAnyFile() || fileName.toLowerCase().endsWith("." + type.getExtension())) {
                return type;
            }
        }
        return null;
    }

    /**
     * For example, comment "Text" and extension "txt" give "Text (*.txt)".
     */
    public static String getTitle(RemoteFileContentType type) {
        return type.getComment() + " (*." + type.getExtension() + ")";
    }

    public static String getTitle(RemoteFileContentType[] contentTypes) {
        return getTitle(Arrays.asList(contentTypes));
    }
    /**
     * Titles are joined with ", " and no trailing separator. An empty list gives an empty string.
     */
    public static String getTitle(List<RemoteFileContentType> contentTypes) {
        final StringBuilder builder = new StringBuilder();

        int i = 0;
        for(final RemoteFileContentType contentType : contentTypes) {
            if (i > 0) {
                builder.append(", ");
            }
            builder.append(getTitle(contentType));
            i ++;
        }

        return builder.toString();
    }
    /**
     * Only the first entry of the archive is read. ZipInputStream.read returns -1 at the end of
     * the current entry, so any later entries are ignored.
     */
    public static byte[] unzipBytes(final byte[] compressedData) throws IOException {
        final ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(compressedData));

        try {
            final ZipEntry zipEntry = zip.getNextEntry();
            // getSize reports -1 when the entry header carries no size. That case falls back to a
            // growable buffer with default capacity instead of presizing it.
            final int size = (int)zipEntry.getSize();

            final ByteArrayOutputStream output;
            if (size == -1) {
                output = new ByteArrayOutputStream();
            } else {
                output = new ByteArrayOutputStream(size);
            }

            final byte[] buffer = new byte[512];
            int i;
            while ((i = zip.read(buffer)) > -1) {
                output.write(buffer, 0, i);
            }

            return output.toByteArray();
        } finally {
            // Closing the zip stream in finally also closes the wrapped byte stream, including
            // when reading throws.
            zip.close();
        }
    }

    /**
     * Concatenates chunks in list order. A null list gives null and an empty list gives a
     * zero-length array; elements must be non-null.
     */
    public static byte[] pasteTogether(List<byte[]> bytes) {
        if (bytes == null) {
            return null;
        }

        if (bytes.isEmpty()) {
            return new byte[0];
        }

        // The first pass sums the lengths so the result is allocated once. For example, chunks of
        // 3 and 2 bytes give 5 bytes, with the second chunk copied at offset 3.
        int size = 0;
        for (int i = 0; i < bytes.size(); i++) {
            final byte[] chunk = bytes.get(i);
            size += chunk.length;
        }

        final byte[] result = new byte[size];

        int pointer = 0;
        for (final byte[] chunk : bytes) {
            System.arraycopy(chunk, 0,
                    result, pointer,
                    chunk.length);
            pointer += chunk.length;
        }

        return result;
    }


    /**
     * Unboxes with null mapped to 0, so missing timestamps and counts in messages become 0 rather
     * than causing a NullPointerException.
     */
    public static long convert(Long l) {
        return l == null ? 0 : l;
    }


    /**
     * Copies the fields shared by folders, file headers and versions. Created and last-modified
     * timestamps become 0 when absent.
     */
    public static void convertAbstractRemoteFile(final AbstractStorageFile source, final AbstractRemoteFile target) {
        target.setId(source.getId());
        target.setName(source.getName());
        target.setDescription(source.getDescription());
        target.setCreated(convert(source.getCreated()));
        target.setLastModified(convert(source.getLastModified()));
    }


    /**
     * The folder content type is resolved by id through RemoteFolderContentType.fromId. The file
     * content-type list is never null: it is empty when the source has none.
     */
    public static RemoteFolder convertFolder(StorageFolder folder) {
        RemoteFolder result = new RemoteFolder();
        convertAbstractRemoteFile(folder, result);

        result.setSubfilesCount(convert(folder.getSubfilesCount()));
        result.setSubfoldersCount(convert(folder.getSubfoldersCount()));
        result.setContentType(RemoteFolderContentType.fromId(folder.getContentTypeId()));
        result.setOwnerId(convert(folder.getOwnerId()));
        result.setContentTypes(convertContentTypes(folder.getFileContentTypes()));

        return result;
    }
    /**
     * Null elements are dropped, but an id that getById does not resolve is added as whatever
     * getById returns.
     */
    private static List<RemoteFileContentType> convertContentTypes(List<FileContentType> fileContentTypes) {
        List<RemoteFileContentType> result = new ArrayList<RemoteFileContentType>();
        if(fileContentTypes == null) {
            return result;
        }
        for(final FileContentType type: fileContentTypes) {
            if(type == null) continue;
            RemoteFileContentType contentType = convertContentType(type);
            result.add(contentType);
        }
        return result;
    }

    /**
     * Resolves the type by id against RemoteFileContentType.getById instead of copying the
     * message's fields.
     */
    private static RemoteFileContentType convertContentType(FileContentType fileContentType) {
        if(fileContentType == null) {
            return null;
        }
        return RemoteFileContentType.getById(fileContentType.getId());
    }


    /**
     * Builds the header, then links the converted last version and key back to it, so both point
     * to the returned object.
     */
    public static RemoteFileHeader convertFile(StorageFileHeader file) {

        RemoteFileHeader result = new RemoteFileHeader();
        convertAbstractRemoteFile(file, result);

        result.setTitle(file.getTitle());
        result.setVersionsCount(convert(file.getVersionsCount()));
        result.setKeysCount(convert(file.getKeysCount()));
        RemoteVersion lastVersion = convertVersion(file.getLastVersion());
        result.setLastVersion(lastVersion);

        result.setContentType(convertContentType(file.getContentType()));
        result.setOwnerId(convert(file.getOwnerId()));


        // convertKey returns null when the message carries no key; the header's key then stays
        // null and no keys list is set.
        RemoteStorageKey key = convertKey(file.getKey());
        result.setKey(key);


        if(lastVersion != null) {
            lastVersion.setParent(result);
        }
        // The key is exposed both as the single key and as a one-element keys list.
        // Collections.singletonList is immutable, so callers cannot add to that list.
        if(key != null) {
            key.setOwner(result);
            result.setKey(key);
            result.setKeys(Collections.singletonList(key));
        }
        return result;
    }


    /**
     * Copies the base fields by hand because the key is not passed through
     * convertAbstractRemoteFile. Each enum code goes through the lookups above, so an unknown
     * type, status, platform, place or distribution code throws IllegalArgumentException.
     */
    public static RemoteStorageKey convertKey(StorageKey key) {
        if(key == null) {
            return null;
        }
        RemoteStorageKey result = new RemoteStorageKey();

        result.setId(key.getId());
        result.setName(key.getName());
        result.setDescription(key.getDescription());
        result.setCreated(convert(key.getCreated()));
        result.setLastModified(convert(key.getLastModified()));

        result.setHash(key.getHash());
        result.setType(getType(key.getType()));
        result.setStatus(getStatus(key.getStatus()));

        result.setExecutionPlatform(getExecutionPlatform(key.getPlatform()));
        result.setExecutionPlace(getExecutionPlace(key.getExecutionPlace()));
        result.setDistributionType(getDistributionType(key.getDistributionType()));
        // Price, currency, dates and counters are copied as-is, without the null-to-zero mapping
        // used for created and last-modified.
        result.setPrice(key.getPrice());
        result.setCurrency(key.getCurrency());

        result.setStatusComment(key.getStatusComment());
        result.setStatusChangeDate(key.getStatusChangeDate());
        result.setFrom(key.getFrom());
        result.setTo(key.getTo());
        result.setSessionCount(key.getSessionCount());
        result.setUsageCount(key.getUsageCount());

        return result;
    }


    /**
     * The version number, size and stored size default to 0 when absent. userVersion is copied
     * unchanged.
     */
    public static RemoteVersion convertVersion(StorageFileVersion version) {
        RemoteVersion result = new RemoteVersion();
        convertAbstractRemoteFile(version, result);

        result.setVersion(convert(version.getVersion()));
        result.setSize(convert(version.getSize()));
        result.setStoredSize(convert(version.getStoredSize()));
        result.setUserVersion(version.getUserVersion());

        return result;
    }


    /**
     * A null list gives an empty list, and null versions are skipped.
     */
    public static List<RemoteVersion> convertVersions(List<StorageFileVersion> versions) {
        List<RemoteVersion> result = new ArrayList<RemoteVersion>();
        if(versions == null) {
            return result;
        }
        for(final StorageFileVersion version: versions) {
            if(version == null) continue;
            result.add(convertVersion(version));
        }
        return result;
    }

    /**
     * Same policy for keys; an unknown enum code in any key makes the whole call throw.
     */
    public static List<RemoteStorageKey> convertKeys(List<StorageKey> keys) {
        List<RemoteStorageKey> result = new ArrayList<RemoteStorageKey>();
        if(keys == null) {
            return result;
        }
        for(final StorageKey key: keys) {
            if(key == null) continue;
            result.add(convertKey(key));
        }
        return result;
    }


    /**
     * Each header is converted independently, so every header gets its own back-linked version and
     * key objects.
     */
    public static List<RemoteFileHeader> convertFiles(List<StorageFileHeader> files) {
        List<RemoteFileHeader> result = new ArrayList<RemoteFileHeader>();
        if(files == null) {
            return result;
        }
        for(final StorageFileHeader file: files) {
            if(file == null) continue;
            RemoteFileHeader theFile = convertFile(file);
            result.add(theFile);
        }
        return result;
    }


    /**
     * The name is the schema name when useSchemaName is set. Otherwise it is the first non-empty
     * value of client login, then community login, then schema name. For example, with
     * useSchemaName false, an empty client login and community login "x", the name is "x".
     */
    public static RemoteFolder convertSchemaToFolder(StorageSchema schema, boolean useSchemaName) {
        if(schema == null) {
            return null;
        }
        RemoteFolder result = new RemoteFolder();
        String name;
        if (useSchemaName) {
            name = schema.getName();
        } else if (schema.getClientLoginName() != null && !schema.getClientLoginName().isEmpty()) {
            name = schema.getClientLoginName();
        } else if (schema.getCommunityLoginName() != null && !schema.getCommunityLoginName().isEmpty()) {
            name = schema.getCommunityLoginName();
        } else {
            name = schema.getName();
        }
        result.setName(name);
        result.setDescription("");
        result.setCreated(convert(schema.getCreated()));
        // The created time is used for both timestamps.
        result.setLastModified(convert(schema.getCreated()));

        result.setOwnerId(convert(schema.getOwnerUserId()));
        result.setSubfoldersCount(convert(schema.getChildrenCount()));
        // A schema-backed folder reports children only as subfolders, with zero files and no
        // content types.
        result.setSubfilesCount(0L);
        result.setContentTypes(new ArrayList<RemoteFileContentType>());
        result.setBelongsToCurrentUser(isSchemaBelongsToCurrentUser(schema));

        return result;
    }

    /**
     * True only when the client login is non-null and equals the storage user's login name. The
     * storage user must be non-null.
     */
    public static boolean isSchemaBelongsToCurrentUser(StorageSchema schema) {
        final boolean result =
                schema.getClientLoginName() != null &&
                        schema.getClientLoginName().equals(schema.getStorageUser().getLoginName());

        return result;
    }

    /**
     * Null schemas are skipped, and useSchemaName applies to every element.
     */
    public static List<RemoteFolder> convertSchemasToFolders(List<StorageSchema> schemas, boolean useSchemaName) {
        List<RemoteFolder> result = new ArrayList<RemoteFolder>();
        if(schemas == null) {
            return result;
        }
        for(final StorageSchema schema: schemas) {
            if(schema == null) continue;
            RemoteFolder folder = convertSchemaToFolder(schema, useSchemaName);
            result.add(folder);
        }
        return result;
    }


    /**
     * A null list gives an empty list, and null folders are skipped.
     */
    public static List<RemoteFolder> convertFolders(List<StorageFolder> folders) {
        List<RemoteFolder> result = new ArrayList<RemoteFolder>();
        if(folders == null) {
            return result;
        }
        for(final StorageFolder folder: folders) {
            if(folder == null) continue;
            RemoteFolder theFolder = convertFolder(folder);
            result.add(theFolder);
        }
        return result;
    }


    public static CommunityUser convertCommunityUser(CommunityAccountLink communityAccountLink) {
        if(communityAccountLink == null) return null;

        CommunityUser result = new CommunityUser();
        // A missing community user id becomes -1, unlike convert, which maps missing values to 0.
        result.setId(communityAccountLink.getCommunityUserId() == null ? -1 : communityAccountLink.getCommunityUserId());
        result.setName(communityAccountLink.getCommunityUserName());

        return result;
    }



}
