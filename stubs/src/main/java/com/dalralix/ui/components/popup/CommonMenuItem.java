/*
 * Stand-in for the platform toolkit's menu item: its text is a localisation key.
 */
package com.dalralix.ui.components.popup;

import com.dalralix.ui.l10n.components.JLocalizableMenuItem;

public class CommonMenuItem extends JLocalizableMenuItem {

    private static final long serialVersionUID = 1L;

    public CommonMenuItem() {
        super(null);
    }

    public CommonMenuItem(String textKey) {
        super(textKey);
    }
}
