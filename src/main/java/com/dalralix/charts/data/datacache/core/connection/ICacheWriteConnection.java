package com.dalralix.charts.data.datacache.core.connection;

import java.io.IOException;

/**
 * Reads and writes one cache file while holding it; writing creates the file and its folders.
 */
public interface ICacheWriteConnection extends ICacheReadConnection {

    void createFile() throws IOException;

    void deleteFile() throws IOException;

    void setLength(long length) throws IOException;

    void write(byte[] buffer) throws IOException;

    void write(byte[] buffer, int off, int len) throws IOException;

    /**
     * Declared without IOException, so try-with-resources needs no catch for closing.
     */
    @Override
    void close();
}
