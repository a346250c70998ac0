/*
 * Holds one cache file for one thread. The constructor takes a reentrant lock kept per absolute
 * path and shared by all instances. Reads and writes go through a RandomAccessFile opened on first
 * use, at a position the connection keeps itself, and close releases the handle and the lock.
 * Child connections lock the same lock again, so the file stays held until every connection of the
 * thread is closed. ReentrantLock.unlock throws on a thread that does not own the lock, so close
 * must run on the creating thread.
 */
package com.dalralix.charts.data.datacache.core.connection;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A connection to one cache file. It holds the file's lock from its creation to its close; the
 * lock is reentrant, so the thread may open more connections to the same file meanwhile.
 */
public class CacheFileConnection implements ICacheWriteConnection {

    private static final long LOCK_TIMEOUT_SECONDS = 60;
    /**
     * Keyed by absolute path, so two File objects naming one file share a lock.
     */
    private static final Map<String, ReentrantLock> LOCKS = new ConcurrentHashMap<>();

    private final File file;
    private final ReentrantLock lock;
    private RandomAccessFile randomAccessFile;
    private long position;
    private boolean closed;

    public CacheFileConnection(File file) throws TimeoutException {
        // The path is made absolute before the lock is looked up: with working folder /tmp/x,
        // "a.dat" and "/tmp/x/a.dat" get one lock.
        this.file = file.getAbsoluteFile();
        this.lock = LOCKS.computeIfAbsent(this.file.getPath(), path -> new ReentrantLock());
        try {
            // Waits up to 60 seconds. A thread that already holds this path passes at once and
            // raises the hold count.
            if (!lock.tryLock(LOCK_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                throw new TimeoutException("Cache file [" + file + "] is held by another thread");
            }
        } catch (InterruptedException e) {
            // Catching InterruptedException clears the flag, so it is set again before the wait is
            // reported as a timeout.
            Thread.currentThread().interrupt();
            throw new TimeoutException("Interrupted while waiting for cache file [" + file + "]");
        }
    }

    /**
     * Used by getChildWriteConnection with the parent's already-absolute file and its lock. On the
     * parent's thread, lock() returns at once and adds one hold.
     */
    private CacheFileConnection(File file, ReentrantLock lock) {
        this.file = file;
        this.lock = lock;
        lock.lock();
    }

    @Override
    public String getFilePath() {
        return file.getPath();
    }

    @Override
    public boolean isFileExists() {
        return file.exists();
    }

    @Override
    public boolean isFile() {
        return file.isFile();
    }

    @Override
    public long length() throws IOException {
        return file.length();
    }

    @Override
    public void seek(long position) throws IOException {
        // Only records the position; each read or write seeks to it. Seeking past the end is
        // allowed: seek(100) on a 10-byte file, then writing 4 bytes, gives a length of 104.
        this.position = position;
    }

    @Override
    public int read(byte[] buffer, int off, int len) throws IOException {
        // A missing file reads as end of file and is not created by the "rw" open below.
        if (!file.exists()) {
            return -1;
        }
        RandomAccessFile raf = open(false);
        raf.seek(position);
        int read = raf.read(buffer, off, len);
        // Only a positive count moves the position; -1 at the end leaves it where it is.
        if (read > 0) {
            position += read;
        }
        return read;
    }

    @Override
    public ICacheWriteConnection getChildWriteConnection() {
        return new CacheFileConnection(file, lock);
    }

    @Override
    public void createFile() throws IOException {
        open(true);
    }

    @Override
    public void deleteFile() throws IOException {
        // The handle is released before deleting, and the position goes back to 0, so the next
        // write starts a fresh file at its beginning.
        closeFile();
        position = 0;
        if (file.exists() && !file.delete()) {
            throw new IOException("Cannot delete cache file [" + file + "]");
        }
    }

    @Override
    public void setLength(long length) throws IOException {
        open(true).setLength(length);
        // A shorter length pulls the position back: position 100 with setLength(40) gives 40. A
        // longer length leaves the position unchanged.
        position = Math.min(position, length);
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        write(buffer, 0, buffer.length);
    }

    @Override
    public void write(byte[] buffer, int off, int len) throws IOException {
        RandomAccessFile raf = open(true);
        raf.seek(position);
        raf.write(buffer, off, len);
        position += len;
    }

    private RandomAccessFile open(boolean forWriting) throws IOException {
        // If the file was deleted behind this open handle, for example by a child connection's
        // deleteFile, the old handle is dropped so writing reopens the file at its path.
        if (randomAccessFile != null && forWriting && !file.exists()) {
            closeFile();
        }
        if (randomAccessFile == null) {
            if (forWriting) {
                File folder = file.getParentFile();
                // The second isDirectory covers the folder being made by someone else between the
                // first check and mkdirs, which then returns false.
                if (folder != null && !folder.isDirectory() && !folder.mkdirs() && !folder.isDirectory()) {
                    throw new IOException("Cannot create cache folder [" + folder + "]");
                }
            }
            randomAccessFile = new RandomAccessFile(file, "rw");
        }
        return randomAccessFile;
    }

    private void closeFile() {
        if (randomAccessFile != null) {
            try {
                randomAccessFile.close();
            } catch (IOException e) {
                // nothing was buffered, the file is only released
            }
            randomAccessFile = null;
        }
    }

    @Override
    public void close() {
        // A second close must not unlock again. Doing so would release a hold that belongs to
        // another connection of the same thread, or throw.
        if (closed) {
            return;
        }
        closed = true;
        closeFile();
        lock.unlock();
    }
}
