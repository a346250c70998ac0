/*
 * Static helpers for remote storage entries, which come as RemoteFolder, RemoteFileHeader or
 * RemoteVersion. The is/cast pairs test and narrow an AbstractRemoteFile, and other helpers build
 * on them to read a content type, pick the version to use or sort a listing. Further helpers wrap
 * local or remote files in FileHolder and trim or add file name extensions.
 */
package com.dalralix.dds2.greed.file;

import com.dalralix.charts.data.datacache.remotestorage.data.AbstractRemoteFile;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFileContentType;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFileHeader;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFolder;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFolderContentType;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteVersion;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RemoteFileUtils {

    /**
     * Produces one local-only holder per file, in input order; the input list must not be null.
     */
    public static List<FileHolder> locaFilesToFileHolders(final List<File> files) {
        final List<FileHolder> result = new ArrayList<FileHolder>();
        for (File file : files) {
            result.add(new FileHolder(file));
        }
        return result;
    }

    public static List<FileHolder> remoteFilesToFileHolders(final List<AbstractRemoteFile> files) {
        final List<FileHolder> result = new ArrayList<FileHolder>();
        for (AbstractRemoteFile file : files) {
            result.add(new FileHolder(file));
        }
        return result;
    }

    public static List<FileHolder> toFileHolders(final AbstractRemoteFile file) {
        return remoteFilesToFileHolders(Collections.singletonList(file));
    }

    public static FileHolder toFileHolder(final AbstractRemoteFile file) {
        return remoteFilesToFileHolders(Collections.singletonList(file)).get(0);
    }

    public static boolean isFolder(final AbstractRemoteFile remoteFile) {
        return remoteFile instanceof RemoteFolder;
    }

    /**
     * Casts without checking, so it should follow a passing isFolder test; any other entry throws
     * ClassCastException. The same holds for castToFile and castToVersion.
     */
    public static RemoteFolder castToFolder(final AbstractRemoteFile remoteFile) {
        return (RemoteFolder) remoteFile;
    }

    public static boolean isFile(final AbstractRemoteFile remoteFile) {
        return remoteFile instanceof RemoteFileHeader;
    }

    public static RemoteFileHeader castToFile(final AbstractRemoteFile remoteFile) {
        return (RemoteFileHeader) remoteFile;
    }

    public static boolean isVersion(final AbstractRemoteFile remoteFile) {
        return remoteFile instanceof RemoteVersion;
    }

    public static RemoteVersion castToVersion(final AbstractRemoteFile remoteFile) {
        return (RemoteVersion) remoteFile;
    }

    /**
     * Folders have no content type and give null. A version takes the content type of its parent,
     * which is cast to RemoteFileHeader. Any other kind of entry raises IllegalArgumentException.
     */
    public static RemoteFileContentType getRemoteFileContentType(final AbstractRemoteFile remoteFile) {
        if (isFolder(remoteFile)) {
            return null;
        } else if (isFile(remoteFile)) {
            return castToFile(remoteFile).getContentType();
        } else if (isVersion(remoteFile)) {
            return castToFile(castToVersion(remoteFile).getParent()).getContentType();
        } else {
            throw new IllegalArgumentException("Unsupported file type " + remoteFile);
        }
    }

    /**
     * Maps a file content type to the folder category that holds it, testing strategy, workspace,
     * template, indicator and plugin kinds in that order. A type matching none gives null, and a
     * workspace template lands in TEMPLATES rather than WORKSPACES.
     */
    public static RemoteFolderContentType getFolderContentType(final RemoteFileContentType contentType) {
        if (contentType.isStrategyBinary() || contentType.isStrategySource() || contentType.isStrategyPreset()) {
            return RemoteFolderContentType.STRATEGIES;
        } else if (contentType.isWorkspace()) {
            return RemoteFolderContentType.WORKSPACES;
        } else if (contentType.isTemplate() || contentType.isWorkspaceTemplate()) {
            return RemoteFolderContentType.TEMPLATES;
        } else if (contentType.isIndicatorBinary() || contentType.isIndicatorSource()) {
            return RemoteFolderContentType.INDICATORS;
        } else if (contentType.isPluginJar() || contentType.isPluginJfx() || contentType.isPluginSource()) {
            return RemoteFolderContentType.PLUGIN;
        }
        return null;
    }

    public static String cutExtension(final String fileName) {
        if (fileName == null || fileName.isEmpty()) {
            return fileName;
        }
        // Removes everything from the last dot on, so "a.b.txt" becomes "a.b" and ".hidden"
        // becomes an empty string; a name with no dot comes back unchanged.
        int dotIndex = fileName.lastIndexOf(".");
        if ((dotIndex >= 0) && (dotIndex < fileName.length())) {
            String newFileName = fileName.substring(0, dotIndex);
            return newFileName;
        }
        return fileName;
    }

    /**
     * Sorts in place with folders first, ordered by name ignoring case, then file headers ordered
     * by title ignoring case; versions are ordered by ascending version number.
     */
    public static <T extends AbstractRemoteFile> void defaultAlphabeticalSort(final List<T> files) {
        Collections.sort(files, new Comparator<T>() {
            @Override
            public int compare(T o1, T o2) {
                boolean firstIsFolder = o1 instanceof RemoteFolder;
                boolean secondIsFolder = o2 instanceof RemoteFolder;

                boolean firstIsFile = o1 instanceof RemoteFileHeader;
                boolean secondIsFile = o2 instanceof RemoteFileHeader;

                boolean firstIsVeriosn = o1 instanceof RemoteVersion;
                boolean secondIsVersion = o2 instanceof RemoteVersion;
                if (firstIsFolder && !secondIsFolder) {
                    return -1;
                } else if (!firstIsFolder && secondIsFolder) {
                    return 1;
                } else if (firstIsFolder && secondIsFolder) {
                    return o1.getName().compareToIgnoreCase(o2.getName());
                } else if (firstIsFile && secondIsFile) {
                    return ((RemoteFileHeader) o1).getTitle().compareToIgnoreCase(((RemoteFileHeader) o2).getTitle());
                } else if (firstIsVeriosn && secondIsVersion) {
                    RemoteVersion v1 = (RemoteVersion) o1;
                    RemoteVersion v2 = (RemoteVersion) o2;
                    if (v1.getVersion() > v2.getVersion()) {
                        return 1;
                    } else if (v1.getVersion() < v2.getVersion()) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
                // Entries of two different non-folder kinds, such as a file header and a version,
                // compare as equal, so the stable Collections.sort keeps their input order.
                return 0;
            }
        });
    }

    /**
     * A file header resolves to its last version and a version to itself; folders and any other
     * kind raise IllegalArgumentException.
     */
    public static RemoteVersion getVersion(final AbstractRemoteFile remoteFile) {
        RemoteVersion version;
        if (isFile(remoteFile)) {
            RemoteFileHeader file = castToFile(remoteFile);
            version = file.getLastVersion();
        } else if (isVersion(remoteFile)) {
            version = castToVersion(remoteFile);
        } else {
            throw new IllegalArgumentException("Unsupported file type " + remoteFile);
        }
        return version;
    }

    /**
     * Appends "." plus the extension unless the name already ends with it: ("report", "txt") gives
     * "report.txt", "report.txt" stays as is, and a null or empty name gives just ".txt". The test
     * is case-sensitive, so "REPORT.TXT" becomes "REPORT.TXT.txt".
     */
    public static String addExtensionIfNeeded(final String fileName, final String extension) {
        String dotWithExtension = "." + extension;
        if (fileName == null || fileName.isEmpty()) {
            return dotWithExtension;
        }
        if (fileName.endsWith(dotWithExtension)) {
            return fileName;
        }
        return fileName + dotWithExtension;
    }
}
