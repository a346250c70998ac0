package com.dalralix.dds2.greed.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helpers.
 */
public class IOUtils {

    /**
     * Opens the file for writing, creating its missing parent folders first.
     */
    public static FileOutputStream openOutputStream(File file) throws IOException {
        // The absolute form gives a parent even for a bare file name, so the working folder is
        // checked too.
        File parent = file.getAbsoluteFile().getParentFile();
        // The isDirectory check comes first because mkdirs returns false when the folder already
        // exists.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Can not create folder " + parent);
        }
        return new FileOutputStream(file);
    }
}
