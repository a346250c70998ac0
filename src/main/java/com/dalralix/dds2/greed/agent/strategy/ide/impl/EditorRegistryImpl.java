/*
 * Keeps a map from integer ids to editors. Each editor is created, focused and registered under
 * its id before its content is loaded from a file or a byte array. A failed load is only logged,
 * so the caller still gets the editor and the registry still holds it. Ids can later be looked up,
 * dropped or moved to a new id.
 */
package com.dalralix.dds2.greed.agent.strategy.ide.impl;

import com.dalralix.dds2.greed.agent.strategy.ide.api.Editor;
import com.dalralix.dds2.greed.agent.strategy.ide.api.EditorRegistry;
import com.dalralix.dds2.greed.agent.strategy.ide.api.ServiceSourceType;

import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditorRegistryImpl implements EditorRegistry {
	private static final Logger LOGGER = LoggerFactory.getLogger(EditorRegistryImpl.class);
	
	/**
	 * A plain HashMap: putting an id already present replaces the earlier editor, and access is
	 * not synchronized.
	 */
	private final Map<Integer, Editor> editors;
	
	public EditorRegistryImpl(JFrame parentForDialogs) {
		editors = new HashMap<Integer, Editor>();
	}

	public Editor openEditor(int editorId, File sourceToOpen, EditorStatusBar editorStatusBar,
			ActionListener contextItemActionListener, ServiceSourceType serviceSourceType, String syntaxStyle) {
		Editor editor = createEditor(editorId, editorStatusBar,
				contextItemActionListener, serviceSourceType, syntaxStyle);
		try {
			editor.open(sourceToOpen);
		} catch (IOException e) {
			LOGGER.error(e.getMessage(), e);
		}
		return editor;
	}
	
	public Editor openEditor(int editorId, byte[] sourceToOpen, EditorStatusBar editorStatusBar,
			ActionListener contextItemActionListener, ServiceSourceType serviceSourceType, String syntaxStyle){
		Editor editor = createEditor(editorId, editorStatusBar, contextItemActionListener,
				serviceSourceType, syntaxStyle);
		try {
			editor.open(sourceToOpen);
		} catch (Exception  e) {
			LOGGER.error(e.getMessage(), e);
		} 
		return editor;
	}

	private Editor createEditor(int editorId, EditorStatusBar editorStatusBar,
			ActionListener contextItemActionListener, ServiceSourceType serviceSourceType, String syntaxStyle) {
		Editor editor = new EditorImpl(this, editorStatusBar,
				contextItemActionListener, serviceSourceType, syntaxStyle);
		editor.focus();
		editors.put(editorId, editor);
		return editor;
	}

	public Editor getEditor(int editorId) {
		return editors.get(editorId);
	}

	public void removeReference(int editorId) {
		editors.remove(editorId);
	}

	@Override
	public void replaceReference(int oldEditorId, int newEditorId) {
		// If oldEditorId is absent, remove returns null and newEditorId is then mapped to null, so
		// getEditor returns null for it.
		Editor editor = editors.remove(oldEditorId);
		editors.put(newEditorId, editor);
	}
}
