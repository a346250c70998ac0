/*
 * Popup menu for a folder's file table with one item that loads versions of the item named by
 * extraText. Subclasses supply loadVersions(), which runs when that item is clicked.
 */
package com.dalralix.dds2.greed.gui.storage.table;

import com.dalralix.dds2.greed.gui.l10n.LocalizationManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public abstract class FolderFilesTablePopupMenu extends JPopupMenu {
    private static final long serialVersionUID = 1L;
    private JMenuItem miShowVersions;
    private final String extraText;

    public FolderFilesTablePopupMenu(String extraText) {
        // This must be assigned before init(), because the menu item's label is built from
        // extraText.
        this.extraText = extraText;
        init();
    }

    private void init() {
        add(getMiShowVersions());
    }

    /**
     * Called from the menu item's action listener, only after construction, so subclass fields are
     * ready by the time it runs.
     */
    protected abstract void loadVersions();

    private JMenuItem getMiShowVersions() {
        // The item is built only once, and later calls return the same instance.
        if (miShowVersions == null) {
            // The label is the localized "button.load.versions" text followed by extraText in
            // single quotes.
            miShowVersions = new JMenuItem(LocalizationManager.getText("button.load.versions") + " '" + extraText
                    + "'");
            miShowVersions.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    loadVersions();
                }
            });
        }
        return miShowVersions;
    }
}
