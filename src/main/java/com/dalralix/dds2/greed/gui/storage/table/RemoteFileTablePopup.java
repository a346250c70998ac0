/*
 * A context menu with one item that asks the controller to add the selected remote file or version
 * to the tree. The caption depends on the folder that holds the file: for a file header this is
 * its parent, and for a version it is its header's parent. Strategies and indicators folders each
 * get their own localized text. Any other file type or folder type throws IllegalArgumentException
 * while the popup is being built, because the caption is resolved from the constructor.
 */
package com.dalralix.dds2.greed.gui.storage.table;

import com.dalralix.charts.data.datacache.remotestorage.data.AbstractRemoteFile;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFileHeader;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFolder;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFolderContentType;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteVersion;
import com.dalralix.dds2.greed.gui.storage.view.IRemoteStorageActionsController;
import com.dalralix.ui.components.popup.CommonMenuItem;
import com.dalralix.ui.components.popup.CommonPopup;
import com.dalralix.ui.l10n.LocalizationManager;
import com.dalralix.ui.l10n.components.JLocalizableMenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

public class RemoteFileTablePopup extends CommonPopup {

    private static final long serialVersionUID = 1L;

    private final IRemoteStorageActionsController remoteStorageActionsController;

    private final AbstractRemoteFile selectedRemoteFile;

    private JLocalizableMenuItem addMenuItem;

    public RemoteFileTablePopup(IRemoteStorageActionsController remoteStorageActionsController, AbstractRemoteFile selectedRemoteFile) {
        this.remoteStorageActionsController = remoteStorageActionsController;
        this.selectedRemoteFile = selectedRemoteFile;
        // Building the item here means the caption is worked out, and any unsupported type is
        // rejected, as soon as the popup is created.
        init();
    }

    private void init() {
        add(getAddMenuItem());
    }

    private JMenuItem getAddMenuItem() {
        if (addMenuItem == null) {
            // The caption is computed once, when the item is first built.
            String caption = getCaptionForAddMI();

            addMenuItem = new CommonMenuItem();
            // The text is already localized by getCaptionForAddMI, so it is set as translated
            // text.
            addMenuItem.setTranslatedText(caption);
            addMenuItem.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // The action uses the file given at construction, not whatever is selected
                    // when the item is clicked.
                    remoteStorageActionsController.addRemoteFileToTree(selectedRemoteFile);

                }
            });
        }
        return addMenuItem;
    }

    private String getCaptionForAddMI() {
        RemoteFolder parent;

        if (selectedRemoteFile instanceof RemoteFileHeader) {
            parent = (RemoteFolder)selectedRemoteFile.getParent();

        } else if (selectedRemoteFile instanceof RemoteVersion) {
            // A version sits two levels below its folder: version, then header, then folder. Each
            // cast throws ClassCastException if a parent has a different type.
            RemoteFileHeader parentFile = (RemoteFileHeader)selectedRemoteFile.getParent();
            parent = (RemoteFolder)parentFile.getParent();

        } else {
            throw new IllegalArgumentException("Unsupported remote file type for popup");
        }

        String key;
        // Only these two content types have a caption key.
        if (RemoteFolderContentType.STRATEGIES.equals(parent.getContentType())) {
            key = "label.add.to.strategies";
        } else if (RemoteFolderContentType.INDICATORS.equals(parent.getContentType())) {
            key = "label.add.to.indicators";
        } else {
            throw new IllegalArgumentException("Unsupported parent folder typefor popup " + parent.getContentType());
        }

        return LocalizationManager.getText(key);
    }
}
