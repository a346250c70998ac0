package com.dalralix.dds2.greed.service;

/**
 * Interface describing a service to close editors.
 */
public interface IEditorService {

	/**
	 * Closes an editor with a given ID.
	 * 
	 * @param id identifier of the editor which should be closed
	 */
	void closeEditor(int id);
}
