/*
 * Shows a breadcrumb bar for remote folder locations and passes the user's choice on to a folder
 * selection listener. The bar fires a "breadcrumbbar.location" property change, and the panel
 * casts its new value to a tree node before handing it on. Going the other way, show() moves the
 * bar to a given node. Vertical struts above and below the bar pad it inside the panel.
 */
package com.dalralix.dds2.greed.gui.storage.breadscrumb;

import com.dalralix.dds2.greed.gui.component.breadscrumb.BreadcrumbBar;
import com.dalralix.dds2.greed.gui.component.breadscrumb.BreadscrumbModel;
import com.dalralix.dds2.greed.gui.storage.tree.RemoteFileTreeNode;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.JPanel;

public class RemoteFolderNavigationPanel extends JPanel {
    private static final long serialVersionUID = 1L;
    private BreadcrumbBar<RemoteFileTreeNode> breadcrumbBar;

    /**
     * The listener and model are used only while the constructor runs, and only the listener is
     * kept, inside the anonymous property listener.
     */
    @SuppressWarnings("serial")
	public RemoteFolderNavigationPanel(final RemoteFolderSelectionListener remoteFolderSelectionListener,
            BreadscrumbModel<RemoteFileTreeNode> breadscrumbModel) {

        LayoutManager layout = new BorderLayout();
        setLayout(layout);

        breadcrumbBar = new BreadcrumbBar<RemoteFileTreeNode>(breadscrumbModel);
        // Only changes of this property name reach the listener, so other property events on the
        // bar are ignored.
        breadcrumbBar.addPropertyChangeListener("breadcrumbbar.location", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // The cast assumes the bar was built over RemoteFileTreeNode values, which holds
                // because its model is typed that way.
                RemoteFileTreeNode node = (RemoteFileTreeNode) evt.getNewValue();

                remoteFolderSelectionListener.selected(node);
            }
        });
        // BorderLayout's CENTER region stretches the width, so only the height of 21 pixels really
        // fixes the bar's size.
        breadcrumbBar.setPreferredSize(new Dimension(100, 21));

        // Struts of 3 pixels above and 5 pixels below give the bar fixed spacing inside the panel.
        add(Box.createVerticalStrut(3), BorderLayout.NORTH);
        add(breadcrumbBar, BorderLayout.CENTER);
        add(Box.createVerticalStrut(5), BorderLayout.SOUTH);
    }

    public void show(RemoteFileTreeNode node) {
        breadcrumbBar.setShownLocation(node);
    }
}
