/*
 * Stand-in for the platform toolkit's label whose text is a localisation key.
 */
package com.dalralix.ui.l10n.components;

import com.dalralix.ui.l10n.ILocalizable;
import com.dalralix.ui.l10n.LocalizationManager;

import javax.swing.JLabel;

public class JLocalizableLabel extends JLabel implements ILocalizable {

    private static final long serialVersionUID = 1L;
    private String textKey;
    private String toolTipKey;

    public JLocalizableLabel() {
    }

    public JLocalizableLabel(String textKey) {
        setTextKey(textKey);
    }

    public JLocalizableLabel(String textKey, String toolTipKey) {
        this.toolTipKey = toolTipKey;
        setTextKey(textKey);
    }

    public void setTextKey(String textKey) {
        this.textKey = textKey;
        localize();
    }

    @Override
    public void localize() {
        setText(LocalizationManager.getText(textKey));
        if (toolTipKey != null) {
            setToolTipText(LocalizationManager.getText(toolTipKey));
        }
    }
}
