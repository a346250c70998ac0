/*
 * Stand-in for the platform toolkit's button whose text and tool tip are localisation keys.
 */
package com.dalralix.ui.l10n.components;

import com.dalralix.ui.l10n.ILocalizable;
import com.dalralix.ui.l10n.LocalizationManager;

import javax.swing.Icon;
import javax.swing.JButton;

public class JLocalizableButton extends JButton implements ILocalizable {

    private static final long serialVersionUID = 1L;
    private String textKey;
    private String toolTipKey;
    private Object[] toolTipParams;

    public JLocalizableButton() {
    }

    public JLocalizableButton(String textKey) {
        this.textKey = textKey;
        localize();
    }

    public JLocalizableButton(Icon icon) {
        super(icon);
    }

    public void setToolTipKey(String toolTipKey) {
        this.toolTipKey = toolTipKey;
        this.toolTipParams = null;
        localize();
    }

    public void setToolTipParams(Object[] toolTipParams) {
        this.toolTipParams = toolTipParams;
        localize();
    }

    @Override
    public void localize() {
        if (textKey != null) {
            setText(LocalizationManager.getText(textKey));
        }
        if (toolTipKey != null) {
            setToolTipText(toolTipParams == null ? LocalizationManager.getText(toolTipKey)
                    : LocalizationManager.getTextWithArguments(toolTipKey, toolTipParams));
        }
    }
}
