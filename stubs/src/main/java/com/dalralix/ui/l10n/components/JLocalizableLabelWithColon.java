/*
 * Stand-in for the platform toolkit's localised label that ends with a colon.
 */
package com.dalralix.ui.l10n.components;

import com.dalralix.ui.l10n.LocalizationManager;

public class JLocalizableLabelWithColon extends JLocalizableLabel {

    private static final long serialVersionUID = 1L;
    private String key;

    public JLocalizableLabelWithColon(String textKey) {
        this(textKey, null);
    }

    public JLocalizableLabelWithColon(String textKey, String toolTipKey) {
        super();
        key = textKey;
        if (toolTipKey != null) {
            setToolTipText(LocalizationManager.getText(toolTipKey));
        }
        localize();
    }

    @Override
    public void localize() {
        setText(LocalizationManager.getText(key) + ":");
    }
}
