package com.dalralix.dds2.greed.agent.strategy.ide.api;

import java.io.File;
import java.io.IOException;

/**
 * A source editor of the workspace.
 */
public interface Editor {

    void open(File file) throws IOException;

    /**
     * Opens content given as bytes instead of a file.
     */
    void open(byte[] fileData) throws IOException;

    void focus();
}
