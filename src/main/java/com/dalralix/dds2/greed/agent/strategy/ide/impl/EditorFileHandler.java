/*
 * Reads and writes editor text as UTF-8 and remembers the last file read or written successfully.
 * reloadFile, one-argument writeToFile and contentWasModified all act on that remembered file.
 * Reads turn every CRLF or lone CR into \n.
 */
package com.dalralix.dds2.greed.agent.strategy.ide.impl;

import com.dalralix.dds2.greed.agent.strategy.StratUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditorFileHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(EditorFileHandler.class);
    /**
     * Null until the first successful read or write; reloadFile then returns an empty string.
     */
    File file;

    public String reloadFile() {
        return readFromFile(file);
    }

    public String readFromFile(File newFile) {
        String data = "";
        if ((newFile == null) || (!newFile.exists())) return data;
        int size = (int) newFile.length();
        if ((size <= 0) && (!newFile.exists())) return data;
        byte[] data_bytes = new byte[size];
        try (FileInputStream fis = new FileInputStream(newFile)) {
            // A single read may return fewer bytes than asked, so the loop adds each count until
            // size bytes are in.
            for (int bytes_read = 0; bytes_read < size; bytes_read += fis.read(data_bytes, bytes_read, (size-bytes_read))) {
            }
            file = newFile;
            data =  new String(data_bytes, "UTF-8");
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            return data;
        }
        // make sure original and modified content match exactly
        data = data.replaceAll("\r\n?", "\n");//convert all EOL  to \n
        return data;
    }

    public void writeToFile(String text) {
        writeToFile(file, text);
    }

    public void writeToFile(File file, String text){
        try {
            if (!file.exists()){
                file.createNewFile();
            }
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(text.getBytes("UTF-8"));
                StratUtils.turboPipe(byteArrayInputStream, fileOutputStream);
                this.file = file;
            }
        } catch (Throwable e) {
            LOGGER.error(e.getMessage(), e);
            // Write failures are logged and rethrown, whereas read failures only log and return an
            // empty string.
            throw new IllegalStateException("Could not write " + file, e);
        }
    }

    /**
     * If the remembered file is missing, the saved content is empty, so any non-empty text counts
     * as modified.
     */
    public boolean contentWasModified(String text) {
        String savedContent = readFromFile(file);
        return !savedContent.equals(text);
    }

    public File getFile() {
        return file;
    }
}
