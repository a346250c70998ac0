package com.dalralix.charts.data.datacache.core.connection;

import java.io.IOException;

/**
 * Reads one cache file while holding it. Reads past the end return -1.
 */
public interface ICacheReadConnection extends AutoCloseable {

    String getFilePath();

    boolean isFileExists();

    boolean isFile();

    /**
     * In CacheFileConnection this is File.length, zero for a missing file.
     */
    long length() throws IOException;

    /**
     * Sets where the next read or write starts; a position past the end is allowed.
     */
    void seek(long position) throws IOException;

    /**
     * Reads up to len bytes into the buffer at off; -1 at the end of the file.
     */
    int read(byte[] buffer, int off, int len) throws IOException;

    /**
     * A write connection to the same file, held by the same thread; closing it keeps this one.
     */
    ICacheWriteConnection getChildWriteConnection();

    /**
     * Releases the file.
     */
    @Override
    void close() throws IOException;
}
