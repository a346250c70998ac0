/*
 * Stand-in for the platform toolkit's text field.
 */
package com.dalralix.ui.components.textfield;

import java.awt.Dimension;

import javax.swing.JTextField;

public class CommonTextField extends JTextField {

    private static final long serialVersionUID = 1L;

    public CommonTextField() {
    }

    /**
     * Sets the minimum, preferred and maximum size at once.
     */
    public void setAllSizes(Dimension size) {
        setMinimumSize(size);
        setPreferredSize(size);
        setMaximumSize(size);
    }
}
