/*
 * Stand-in for the platform toolkit's popup menu.
 */
package com.dalralix.ui.components.popup;

import javax.swing.JPopupMenu;

public class CommonPopup extends JPopupMenu {

    private static final long serialVersionUID = 1L;
}
