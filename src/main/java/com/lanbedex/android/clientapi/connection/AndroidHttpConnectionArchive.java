/*
 * Wraps one java.io.File behind the FileConnection, CachedFile, FileSink and DataStore interfaces,
 * each of which maps onto the same few file operations. No stream is kept in this object, so close
 * has nothing to release, and every stream returned must be closed on its own.
 */
package com.lanbedex.android.clientapi.connection;

import compat.microedition.io.file.FileSink;
import jme.compat.io.file.FileConnection;
import platform.io.file.store.DataStore;
import store.io.file.cache.CachedFile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file of the device: as a file connection, a cache entry, a download sink or a data store.
 */
public final class AndroidHttpConnectionArchive implements FileConnection, CachedFile, FileSink, DataStore {
    private final File file;

    private AndroidHttpConnectionArchive(File file) {
        this.file = file;
    }

    public static AndroidHttpConnectionArchive open(File file) {
        return new AndroidHttpConnectionArchive(file);
    }

    @Override
    public final boolean exists() {
        return file.exists();
    }

    @Override
    public final boolean canRead() {
        return file.canRead();
    }

    @Override
    public final InputStream openInputStream() throws IOException {
        return new FileInputStream(file);
    }

    @Override
    public final OutputStream openOutputStream(long offset) throws IOException {
        File dir = file.getParentFile();
        if (dir != null) {
            // The result of mkdirs is ignored; if the directory can't be made, the
            // FileOutputStream constructor throws instead.
            dir.mkdirs();
        }
        // A positive offset opens in append mode and then truncates to the offset, so writing
        // resumes there: a 1000-byte file opened at 600 is cut to 600 bytes. truncate does nothing
        // when the offset is at least the file's size, and an offset of 0 or less empties the
        // file.
        FileOutputStream out = new FileOutputStream(file, offset > 0);
        if (offset > 0) {
            out.getChannel().truncate(offset);
        }
        return out;
    }

    @Override
    public final OutputStream openOutputStream() throws IOException {
        return openOutputStream(0);
    }

    @Override
    public final void delete() {
        file.delete();
    }

    @Override
    public final boolean isFresh() {
        // A missing file, a directory or an empty file all report false.
        return file.isFile() && file.length() > 0;
    }

    @Override
    public final long getTime() {
        // A missing file reports 0.
        return file.lastModified();
    }

    @Override
    public final void evict() {
        delete();
    }

    @Override
    public final void discard() {
        delete();
    }

    @Override
    public final InputStream openStream() throws IOException {
        return openInputStream();
    }

    @Override
    public final InputStream openInput() throws IOException {
        // The buffer is as large as the file, and at least 1 byte because BufferedInputStream
        // rejects a size of 0. With the mark set at the start, reset rereads from the first byte.
        InputStream in = new BufferedInputStream(openInputStream(), (int) Math.max(file.length(), 1));
        in.mark(Integer.MAX_VALUE);
        return in;
    }

    @Override
    public final OutputStream openOutput() throws IOException {
        return openOutputStream(0);
    }

    @Override
    public final void close() {
    }
}
