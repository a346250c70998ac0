package com.dalralix.api.impl;

import java.io.File;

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

    public JFRunnableWrapper() {
    }

    /**
     * A compiled .jfx file is the binary file, any other the source file.
     */
    public JFRunnableWrapper(File localFile) {
        if (localFile.getName().toLowerCase().endsWith(".jfx")) {
            binFile = localFile;
        } else {
            srcFile = localFile;
        }
    }

    public abstract String getName();
}
