/*
 * Stand-in for the source editor's status bar: a label with the editor's line and column.
 */
package com.dalralix.dds2.greed.agent.strategy.ide.impl;

import javax.swing.JLabel;

public class EditorStatusBar extends JLabel {
}
