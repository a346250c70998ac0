package com.dalralix.charts.data.datacache;

import com.dalralix.api.Instrument;
import com.dalralix.api.Period;
import com.dalralix.api.OfferSide;
import com.dalralix.charts.data.datacache.core.ICacheCore;
import com.dalralix.charts.data.datacache.core.IViaConnectionFileWriter;
import com.dalralix.charts.data.datacache.core.connection.ICacheReadConnection;
import com.dalralix.charts.data.datacache.core.connection.ICacheWriteConnection;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A cache kept in the folder named by the schema inside the core's folder: one folder per
 * instrument, the files of the day in progress in its intraperiod folder, and a version file
 * whose mismatch can purge the cache.
 */
public class LocalCacheManager extends CacheManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(LocalCacheManager.class);

    protected static final String INTRAPERIOD_DIRECTORY_NAME = "intraperiod";

    private final ICacheCore cacheCore;
    private final String cacheDirectory;
    private final boolean purgeOnWrongVersion;
    /**
     * Set by init.
     */
    protected int version;
    protected int intraperiodNum;

    public LocalCacheManager(ICacheCore cacheCore, String schema, boolean purgeOnWrongVersion) {
        this.cacheCore = cacheCore;
        // The cache folder is the schema's folder inside the core's cache folder.
        this.cacheDirectory = new File(cacheCore.getCacheDirectory(), schema).getPath();
        this.purgeOnWrongVersion = purgeOnWrongVersion;
    }

    /**
     * Creates the cache folder, purges it when it holds another version (and purging is on) or
     * when clearCache is set, and writes the version file.
     */
    protected void init(File cacheDir, File versionFile, int version, boolean clearCache, boolean writeVersionFile) throws IOException {
        this.version = version;
        // Only an existing folder is purged. With purgeOnWrongVersion off, a version mismatch
        // leaves the files and clearCache alone purges.
        if (cacheDir.isDirectory() && (clearCache || (purgeOnWrongVersion && !isVersion(versionFile, version)))) {
            LOGGER.info("Purging cache folder [{}]", cacheDir);
            deleteRecursively(cacheDir);
        }
        // Recreates the folder after a purge; an existing folder is not an error.
        Files.createDirectories(cacheDir.toPath());
        if (writeVersionFile) {
            // Written after the folder exists, as ASCII decimal, e.g. version 7 as "7".
            Files.write(versionFile.toPath(), String.valueOf(version).getBytes(StandardCharsets.US_ASCII));
        }
    }

    private static boolean isVersion(File versionFile, int version) throws IOException {
        // A missing version file counts as a match, so such a cache is not purged. The content is
        // trimmed, so a trailing newline still matches.
        return !versionFile.exists()
                || String.valueOf(version).equals(new String(Files.readAllBytes(versionFile.toPath()), StandardCharsets.US_ASCII).trim());
    }

    private static void deleteRecursively(File file) throws IOException {
        // listFiles gives null for a plain file or an unreadable folder; then only the path itself
        // is deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        // Children go first because a folder that is not empty cannot be deleted.
        Files.deleteIfExists(file.toPath());
    }

    public String getCacheDirectory() {
        return cacheDirectory;
    }

    public ICacheCore getCacheCore() {
        return cacheCore;
    }

    /**
     * Reads the candles of the period that start from one time to the other into the listener,
     * as far as the cache holds them, with the feed's commission; this cache holds no candles,
     * so the read ends at once with all there is.
     */
    public void readLastAvailableData(Instrument instrument, Period period, OfferSide side, long from, long to,
            CurvesDataLoader.IntraperiodExistsPolicy intraperiodExistsPolicy, LiveFeedListener listener,
            ILoadingProgressListener loadingProgress, FeedCommissionManager feedCommissionManager) throws DataCacheException {
        // Reports a finished read with the position at to and nothing sent to the listener.
        loadingProgress.loadingFinished(true, from, to, to, null);
    }

    public int getIntraperiodNum() {
        return intraperiodNum;
    }

    /**
     * The folder of the instrument's files of the day in progress.
     */
    public File getIntraperiodDirectory(File cacheDir, Instrument instrument) {
        // Layout: the cache folder, then the instrument's folder, then intraperiod.
        return new File(new File(cacheDir, DataCacheUtils.getCfgInstrumentFolderName(instrument)), INTRAPERIOD_DIRECTORY_NAME);
    }

    /**
     * Deletes the files of the day in progress of the instruments, so they are built again; their
     * folders stay.
     */
    public void clearIntraperiodCacheFolderAndKeepIt(Instrument[] instruments) {
        for (Instrument instrument : instruments) {
            // The instruments' intraperiod folders are looked up under this manager's cache
            // folder.
            File[] files = getIntraperiodDirectory(new File(cacheDirectory), instrument).listFiles();
            try {
                // A missing folder gives null and is treated as empty.
                for (File file : files == null ? new File[0] : files) {
                    deleteRecursively(file);
                }
            } catch (IOException e) {
                // A failure is logged and the next instrument still goes. That instrument's
                // deletion stops at the first file that fails.
                LOGGER.error("Cannot clear the intraperiod cache of " + instrument + ": " + e, e);
            }
        }
    }

    /**
     * Writes the file through the connection.
     */
    protected void saveFile(File file, IViaConnectionFileWriter writer, ICacheWriteConnection connection) throws DataCacheException, IOException {
        try {
            writer.write(connection);
        } catch (IOException | DataCacheException e) {
            // Known failures are logged and rethrown unchanged.
            validateIOExceptionMessage(e, file);
            throw e;
        } catch (Throwable e) {
            // Any other throwable, errors included, is wrapped with the file's name.
            throw new DataCacheException("Cannot write cache file [" + file + "]", e);
        }
    }

    /**
     * Deletes the file of the connection, logging a failure.
     */
    protected void safeDeleteFile(ICacheReadConnection connection) {
        // try-with-resources closes the write connection even when the delete fails. Only
        // IOException is caught and logged.
        try (ICacheWriteConnection writeConnection = connection.getChildWriteConnection()) {
            writeConnection.deleteFile();
        } catch (IOException e) {
            LOGGER.error("Cannot delete cache file [" + connection.getFilePath() + "]: " + e.getMessage(), e);
        }
    }

    /**
     * Logs a failed access to a cache file.
     */
    protected void validateIOExceptionMessage(Exception e, File file) {
        LOGGER.error("Cache file [" + file + "] failed: " + e.getMessage());
    }
}
