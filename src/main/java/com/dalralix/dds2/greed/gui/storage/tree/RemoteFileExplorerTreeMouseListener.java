/*
 * Handles mouse input on a RemoteFileExplorerTree. A single click on a collapsed row expands it, a
 * press selects the row under the pointer, and a popup trigger over a folder node opens the reset
 * menu. Popup checks run on both press and release because platforms differ in which of the two
 * events reports isPopupTrigger.
 */
package com.dalralix.dds2.greed.gui.storage.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

public class RemoteFileExplorerTreeMouseListener extends MouseAdapter {

	@Override
	public void mouseClicked(MouseEvent e) {

		RemoteFileExplorerTree tree = (RemoteFileExplorerTree) e.getSource();

		int selectedRowIndex = tree.getRowForLocation(e.getX(), e.getY());

		if (e.getClickCount() == 1 && tree.isCollapsed(tree.getRowForLocation(e.getX(), e.getY()))) {
			tree.expandRow(selectedRowIndex);
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {

		RemoteFileExplorerTree tree = (RemoteFileExplorerTree) e.getSource();

		if (e.isPopupTrigger()) {
			onPopupEvent(e);
		}

		int selectedRowIndex = tree.getRowForLocation(e.getX(), e.getY());

		if (selectedRowIndex > -1) {
			// Pressing on empty space gives row -1, so the first selected node is reselected and
			// the current selection is kept.
			tree.selectRow(selectedRowIndex);
		} else if (tree.getFirstSelectedNode() != null) {
			tree.selectNode(tree.getFirstSelectedNode());
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger()) {
			onPopupEvent(e);
		}

	}

	private void onPopupEvent(MouseEvent e) {

		int x = e.getX();
		int y = e.getY();

		RemoteFileExplorerTree tree = (RemoteFileExplorerTree) e.getSource();
		TreePath path = tree.getPathForLocation(x, y);

		if (path == null) {
			return;
		}

		// The clicked path is selected before the menu opens, so the menu acts on the node the
		// user right-clicked.
		tree.setSelectionPath(path);

		Object lastPathComponent = path.getLastPathComponent();
		if (!(lastPathComponent instanceof RemoteFileTreeNode)) {
			return;
		}

		RemoteFileTreeNode fileTreeNode = (RemoteFileTreeNode) lastPathComponent;

		if (fileTreeNode.isFolder()) {
			JPopupMenu popup = new RemoteFileExplorerTreePopupMenu(tree, fileTreeNode);
			popup.show(tree, x, y);
		}

	}

}
