/*
 * Stand-in for the toolkit's panel that the platform hands to API users (a plug-in's tab).
 */
package com.dalralix.ui.components.panel;

import javax.swing.JPanel;

public class ApiReferencedJPanel extends JPanel {
}
