/*
 * Stand-in for the platform toolkit's base button: a localised JButton.
 */
package com.dalralix.ui.components.button;

import com.dalralix.ui.l10n.components.JLocalizableButton;

import javax.swing.Icon;

public abstract class AbstractCommonButton extends JLocalizableButton {

    private static final long serialVersionUID = 1L;

    protected AbstractCommonButton(String textKey) {
        super(textKey);
    }

    protected AbstractCommonButton(Icon icon) {
        super(icon);
    }
}
