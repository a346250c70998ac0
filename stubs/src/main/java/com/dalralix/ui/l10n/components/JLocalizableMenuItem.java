/*
 * Stand-in for the platform toolkit's menu item whose text is a localisation key.
 */
package com.dalralix.ui.l10n.components;

import com.dalralix.ui.l10n.ILocalizable;
import com.dalralix.ui.l10n.LocalizationManager;

import javax.swing.JMenuItem;

public class JLocalizableMenuItem extends JMenuItem implements ILocalizable {

    private static final long serialVersionUID = 1L;
    private final String textKey;

    public JLocalizableMenuItem(String textKey) {
        this.textKey = textKey;
        localize();
    }

    /**
     * Shows a text that is already translated; it stays when the texts are localised again.
     */
    public void setTranslatedText(String text) {
        setText(text);
    }

    @Override
    public void localize() {
        if (textKey != null) {
            setText(LocalizationManager.getText(textKey));
        }
    }
}
