/*
 * Renders remote tree nodes as labels. Files get an icon chosen by their content type, folders and
 * versions get fixed icons, and folders owned by the current user are shown in bold through HTML
 * text. Values that are not remote nodes go through the base renderer unchanged.
 */
package com.dalralix.dds2.greed.gui.storage.tree;

import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFileContentType;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFileHeader;
import com.dalralix.dds2.greed.gui.storage.utils.JStoreIconUtils;
import com.dalralix.ui.components.tree.CommonTreeCellRenderer;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;

public class RemoteFileTreeCellRenderer extends CommonTreeCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {

		if (value instanceof IRemoteFileTreeNode) {
			// Leaf status comes from the node kind rather than the child count, so the base
			// renderer styles only files as leaves.
			leaf = ((IRemoteFileTreeNode) value).isFile();
		}

		// hasFocus is always passed as false, so the base renderer never draws a focus state.
		Component component = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, false);

		if (value instanceof IRemoteFileTreeNode && component instanceof JLabel) {

			JLabel lbl = (JLabel) component;
			IRemoteFileTreeNode node = (IRemoteFileTreeNode) value;

			boolean mustBeBold = node.isCurrentUserNode();
			if (mustBeBold) {
				String txt = lbl.getText();
				lbl.setText("<html><b>" + txt + "</b></html>");
			}

			if (node.isFile()) {

				RemoteFileHeader file = node.getRemoteFileUserObject();
				RemoteFileContentType contentType = file.getContentType();

				Icon icon = JStoreIconUtils.getSmallFileIcon(contentType);

				lbl.setIcon(icon);

			} else if (node.isFolder()) {

				lbl.setIcon(JStoreIconUtils.getSmallFolderIcon());

			} else if (node.isVersion()) {

				lbl.setIcon(JStoreIconUtils.getSmallVersionIcon());
			}

		}
		return component;
	}

}
