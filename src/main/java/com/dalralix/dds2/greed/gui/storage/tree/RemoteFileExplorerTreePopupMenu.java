/*
 * Context menu with a single reset item for one folder node. Choosing the item asks the owning
 * tree to reset that node.
 */
package com.dalralix.dds2.greed.gui.storage.tree;

import com.dalralix.ui.components.popup.CommonMenuItem;
import com.dalralix.ui.components.popup.CommonPopup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

public class RemoteFileExplorerTreePopupMenu extends CommonPopup {

	private static final long serialVersionUID = 1L;

	private final RemoteFileTreeNode fileTreeNode;
	private final RemoteFileExplorerTree tree;

	private JMenuItem miResetNode;

	public RemoteFileExplorerTreePopupMenu(RemoteFileExplorerTree tree, RemoteFileTreeNode fileTreeNode) {
		super();
		this.fileTreeNode = fileTreeNode;
		this.tree = tree;
		init();
	}

	private void init() {
		add(getMiResetNode());
	}

	protected void resetNode() {
		// Repeats the folder check made before the menu was shown, so the item does nothing for
		// other node kinds.
		if (fileTreeNode.isFolder()) {
			tree.resetNode(fileTreeNode);
		}

	}

	private JMenuItem getMiResetNode() {
		// The item is built once and cached, so later calls return the same item and add no second
		// listener.
		if (miResetNode == null) {
			miResetNode = new CommonMenuItem("buttton.reset");
			miResetNode.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					resetNode();
				}
			});
		}
		return miResetNode;
	}
}
