/*
 * Callback contract for file changes and unsaved-change status, each call carrying a
 * FileChangeSettingsBean.
 */
package com.dalralix.dds2.greed.agent.strategy.ide.api;

import java.io.File;

public interface IFileChangeListener {
    void fileChanged(File file, FileChangeSettingsBean bean);
    void unsavedChanges(boolean hasUnsavedChanges, FileChangeSettingsBean bean);
}
