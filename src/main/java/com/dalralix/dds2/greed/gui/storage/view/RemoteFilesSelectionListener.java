/*
 * Notifications for a changed file selection and for a double-click on it.
 */
package com.dalralix.dds2.greed.gui.storage.view;

public interface RemoteFilesSelectionListener {

    public void selectionChanged();

    public void selectionDoubleClicked();
    
}
