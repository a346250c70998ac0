/*
 * Stand-in for the platform toolkit's check box whose text is a localisation key.
 */
package com.dalralix.ui.l10n.components;

import com.dalralix.ui.l10n.ILocalizable;
import com.dalralix.ui.l10n.LocalizationManager;

import javax.swing.JCheckBox;

public class JLocalizableCheckBox extends JCheckBox implements ILocalizable {

    private static final long serialVersionUID = 1L;
    private final String textKey;

    public JLocalizableCheckBox(String textKey) {
        this.textKey = textKey;
        setOpaque(false);
        localize();
    }

    @Override
    public void localize() {
        setText(LocalizationManager.getText(textKey));
    }
}
