/*
 * Stand-in for the platform toolkit's label.
 */
package com.dalralix.ui.components.label;

import javax.swing.Icon;
import javax.swing.JLabel;

public class CommonLabel extends JLabel {

    private static final long serialVersionUID = 1L;

    public CommonLabel() {
    }

    public CommonLabel(String text) {
        super(text);
    }

    public CommonLabel(Icon icon) {
        super(icon);
    }
}
