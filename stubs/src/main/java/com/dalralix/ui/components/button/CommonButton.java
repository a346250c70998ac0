/*
 * Stand-in for the platform toolkit's button: its text is a localisation key.
 */
package com.dalralix.ui.components.button;

import javax.swing.Icon;

public class CommonButton extends AbstractCommonButton {

    private static final long serialVersionUID = 1L;

    /**
     * The platform's colour schemes of buttons; the stand-in draws them all alike.
     */
    public enum ButtonType {
        GREEN,
        RED,
        BLUE
    }

    public CommonButton(String textKey) {
        super(textKey);
    }

    public CommonButton(String textKey, ButtonType buttonType) {
        super(textKey);
    }

    public CommonButton(Icon icon) {
        super(icon);
    }
}
