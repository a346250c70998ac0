package com.dalralix.dds2.greed.gui.component.tree;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

/**
 * File helpers of the workspace tree's dialogs.
 */
public class FileChooserDialogHelper {

    /**
     * A new file of the temp folder with that extension, holding the bytes, deleted when the
     * program ends.
     */
    public static File createTempFile(String extension, byte[] content) {
        try {
            // createTempFile puts a unique part between prefix and suffix. For the extension "csv"
            // this gives dalralix, then a unique part, then .csv.
            File file = File.createTempFile("dalralix", "." + extension);
            file.deleteOnExit();
            // If this write fails, the empty file stays until the program exits.
            Files.write(file.toPath(), content);
            return file;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
