package com.dalralix.api.impl;

import com.dalralix.dds2.greed.agent.compiler.JFXPack;
import com.dalralix.dds2.greed.agent.strategy.bean.JFRunnableBean;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * A strategy, indicator or plug-in of the workspace with the files it comes from: its source file
 * and its compiled .jfx file, and whether it is new and unsaved or modified.
 */
public abstract class JFRunnableWrapper<T> {
    protected T jfRunnable;
    protected File srcFile;
    protected File binFile;
    protected boolean isModified;
    protected boolean isNewUnsaved;
    protected int newFileIndex;
    protected byte[] srcBytes;
    protected byte[] binBytes;
    protected JFXPack pack;
    protected JFRunnableBean<?, ?> bean;

    /**
     * Shared by every wrapper and changed only under the class lock, so two new files never get
     * the same index; the first index is 1.
     */
    private static int newFilesCount;

    public JFRunnableWrapper() {
    }

    /**
     * A compiled .jfx file is the binary file, any other the source file.
     */
    public JFRunnableWrapper(File localFile) {
        // The extension check ignores case, so ".JFX" counts as binary; only one of the two files
        // is set.
        if (localFile.getName().toLowerCase().endsWith(".jfx")) {
            binFile = localFile;
        } else {
            srcFile = localFile;
        }
    }

    public abstract String getName();

    /**
     * The runnable of the compiled pack (bytes, else the binary file), loaded at the first call or
     * again when asked to reload; without a binary, the runnable it was made with.
     */
    @SuppressWarnings("unchecked")
    public T getJFRunnable(boolean hasToReload, boolean checkFullAccess) throws Exception {
        // The cached runnable is kept unless a reload is asked for.
        if (jfRunnable != null && !hasToReload) {
            return jfRunnable;
        }
        byte[] binary = getBinaryAsBytes();
        // With neither binary bytes nor a readable binary file, whatever runnable was set before
        // is returned, possibly null.
        if (binary == null) {
            return jfRunnable;
        }
        // The pack is replaced before the access check, so if the check throws, the new pack is
        // kept while jfRunnable stays the previous one.
        pack = JFXPack.loadFromPack(binary);
        if (checkFullAccess && pack.isFullAccessRequested() && !pack.isFullAccessGranted()) {
            throw new SecurityException(getName() + " asks for full access, which is not granted");
        }
        // An unchecked cast: a target of the wrong type fails only where the caller uses it.
        jfRunnable = (T) pack.getTarget();
        return jfRunnable;
    }

    public T getTarget() {
        return jfRunnable;
    }

    public JFXPack getPack() {
        return pack;
    }

    public String getStrategyKey() {
        return pack == null ? null : pack.getMainClassName();
    }

    public String getMD5HexString() {
        try {
            // Any failure while computing the hash gives null, the same as having no pack.
            return pack == null ? null : pack.getMD5HexString();
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isFullAccessRequested() {
        return pack != null && pack.isFullAccessRequested();
    }

    public boolean isFullAccessGranted() {
        return pack != null && pack.isFullAccessGranted();
    }

    public boolean isNewUnsaved() {
        return isNewUnsaved;
    }

    /**
     * A new unsaved file takes the next index, which its name shows.
     */
    public void setNewUnsaved(boolean isNewUnsaved) {
        // An index is taken only when the flag goes from false to true, so setting it true twice
        // keeps the first index.
        if (isNewUnsaved && !this.isNewUnsaved) {
            synchronized (JFRunnableWrapper.class) {
                newFileIndex = ++newFilesCount;
            }
        }
        this.isNewUnsaved = isNewUnsaved;
    }

    public boolean isModified() {
        return isModified;
    }

    public void setModified(boolean isModified) {
        this.isModified = isModified;
    }

    public boolean isEditable() {
        return srcFile != null || srcBytes != null;
    }

    public boolean isRunnable() {
        return binFile != null || binBytes != null || jfRunnable != null;
    }

    public File getBinaryFile() {
        return binFile;
    }

    public void setBinaryFile(File binFile) {
        this.binFile = binFile;
    }

    public File getSourceFile() {
        return srcFile;
    }

    public void setSourceFile(File srcFile) {
        this.srcFile = srcFile;
    }

    public byte[] getSourceAsBytes() {
        // Bytes held in memory take precedence over the file.
        return srcBytes != null ? srcBytes : read(srcFile);
    }

    public void setSourceAsBytes(byte[] srcBytes) {
        this.srcBytes = srcBytes;
    }

    public byte[] getBinaryAsBytes() {
        return binBytes != null ? binBytes : read(binFile);
    }

    public void setBinaryAsBytes(byte[] binBytes) {
        this.binBytes = binBytes;
    }

    public void setBean(JFRunnableBean<?, ?> bean) {
        this.bean = bean;
    }

    public JFRunnableBean<?, ?> getBean() {
        return bean;
    }

    /**
     * A missing file and a read error both give null, the same as no file.
     */
    private static byte[] read(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return null;
        }
    }
}
