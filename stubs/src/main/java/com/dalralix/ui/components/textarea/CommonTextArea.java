/*
 * Stand-in for the platform toolkit's text area; it wraps lines at words.
 */
package com.dalralix.ui.components.textarea;

import javax.swing.JTextArea;

public class CommonTextArea extends JTextArea {

    private static final long serialVersionUID = 1L;

    public CommonTextArea() {
        setLineWrap(true);
        setWrapStyleWord(true);
    }

    /**
     * Takes the background from the UIManager colour of the key, when UIManager holds one.
     */
    public void setLafPropertyBackground(String lafPropertyBackground) {
        java.awt.Color color = javax.swing.UIManager.getColor(lafPropertyBackground);
        if (color != null) {
            setBackground(color);
        }
    }
}
