/*
 * Contract for tracking editors by integer id: opening one from a file or raw bytes with its
 * status bar, button listener, source type and name, then fetching, dropping or re-keying it.
 */
package com.dalralix.dds2.greed.agent.strategy.ide.api;

import com.dalralix.dds2.greed.agent.strategy.ide.impl.EditorStatusBar;

import java.awt.event.ActionListener;
import java.io.File;

public interface EditorRegistry {
    Editor openEditor(int id, File file, EditorStatusBar editorStatusBar, ActionListener buttonListener, ServiceSourceType serviceSourceType, String changedQName);
    Editor openEditor(int id, byte[] fileData, EditorStatusBar editorStatusBar, ActionListener buttonListener, ServiceSourceType serviceSourceType, String changedQName);
    Editor getEditor(int id);
    void removeReference(int id);
    void replaceReference(int id1, int id2);
}
