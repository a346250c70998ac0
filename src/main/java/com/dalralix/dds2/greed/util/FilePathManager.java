package com.dalralix.dds2.greed.util;

import java.io.File;

/**
 * The folders of the platform's working files.
 */
public class FilePathManager {
    private static final FilePathManager INSTANCE = new FilePathManager();

    public static FilePathManager getInstance() {
        return INSTANCE;
    }

    public String getDefaultTempFolderPath() {
        return new File(System.getProperty("java.io.tmpdir")).getAbsolutePath();
    }

    /**
     * The folder of the files strategies read and write.
     */
    public File getFilesForStrategiesDir() {
        // Under the system temp folder, for example /tmp/strategies/files when java.io.tmpdir is
        // /tmp. The folder is not created here.
        return new File(getDefaultTempFolderPath(), "strategies" + File.separator + "files");
    }
}
