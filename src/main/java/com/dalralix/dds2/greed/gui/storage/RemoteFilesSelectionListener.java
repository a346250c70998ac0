/*
 * Callback with one no-argument method signalling that a remote-file selection changed.
 */
package com.dalralix.dds2.greed.gui.storage;

public interface RemoteFilesSelectionListener {
    void selectionChanged();
}
