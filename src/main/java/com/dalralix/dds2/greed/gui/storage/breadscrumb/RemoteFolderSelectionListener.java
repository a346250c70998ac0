/*
 * Callback that receives the remote folder node the user chose.
 */
package com.dalralix.dds2.greed.gui.storage.breadscrumb;

import com.dalralix.dds2.greed.gui.storage.tree.RemoteFileTreeNode;

public interface RemoteFolderSelectionListener {
	void selected(RemoteFileTreeNode node);
}
