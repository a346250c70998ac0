/*
 * Lays out toggle buttons in one column, top to bottom in the order they are added.
 */
package com.dalralix.dds2.greed.gui.component.filechooser;

import com.dalralix.ui.components.panel.TransparentPanel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

public class JButtonBar extends TransparentPanel
{
  private static final long serialVersionUID = 4400057910551420252L;
  private int buttonsCount = 0;
  
  public JButtonBar()
  {
    setLayout(new GridBagLayout());
  }
  
  public void addButton(final JToggleButton b)
  {
    b.setVerticalTextPosition(SwingConstants.BOTTOM);
    b.setHorizontalTextPosition(SwingConstants.CENTER);
    b.setBackground(Color.white);
    // Each button goes in column 0 at the next free row, the first at row 0 because the count is
    // incremented after use. Weighty 1 makes the rows share spare height equally, and BOTH fill
    // stretches each button to its cell, with a 1-pixel margin.
    add(
      b, 
      new GridBagConstraints(
        0, 
        buttonsCount++, 
        1, 1, 
        0, 1, 
        GridBagConstraints.NORTH,
        GridBagConstraints.BOTH, 
        new Insets(1, 1, 1, 1), 0, 0)
      );
  }

}
