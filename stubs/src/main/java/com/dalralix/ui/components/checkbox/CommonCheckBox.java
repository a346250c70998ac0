/*
 * Stand-in for the platform toolkit's check box: a plain Swing check box.
 */
package com.dalralix.ui.components.checkbox;

import javax.swing.JCheckBox;

public class CommonCheckBox extends JCheckBox {

    private static final long serialVersionUID = 1L;

    public CommonCheckBox() {
    }
}
