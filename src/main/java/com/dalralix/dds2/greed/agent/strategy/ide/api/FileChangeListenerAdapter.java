/*
 * Gives both IFileChangeListener callbacks empty bodies, so a subclass overrides only the callback
 * it cares about.
 */
package com.dalralix.dds2.greed.agent.strategy.ide.api;

import java.io.File;

public abstract class FileChangeListenerAdapter implements IFileChangeListener {
    @Override
    public void fileChanged(File file, FileChangeSettingsBean bean) {
    }

    @Override
    public void unsavedChanges(boolean unsavedChanges, FileChangeSettingsBean bean) {
    }
}
