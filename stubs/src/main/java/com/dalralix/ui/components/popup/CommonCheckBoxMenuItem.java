/*
 * Stand-in for the platform toolkit's check box menu item: its text is a localisation key.
 */
package com.dalralix.ui.components.popup;

import com.dalralix.ui.l10n.LocalizationManager;

import javax.swing.JCheckBoxMenuItem;

public class CommonCheckBoxMenuItem extends JCheckBoxMenuItem {

    public CommonCheckBoxMenuItem(String textKey) {
        super(LocalizationManager.getText(textKey));
    }
}
