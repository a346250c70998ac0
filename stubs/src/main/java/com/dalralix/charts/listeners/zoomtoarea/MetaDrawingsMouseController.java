package com.dalralix.charts.listeners.zoomtoarea;

import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * Stand-in for the platform chart window's contract of a panel's mouse, focus and key handler for
 * area selection and candle measuring; the chart window passes its panel's events on to it.
 */
public interface MetaDrawingsMouseController {
    void mousePressed(MouseEvent e);

    int mouseMoved(MouseEvent e);

    int mouseDragged(MouseEvent e);

    void mouseReleased(MouseEvent e);

    void mouseExited(MouseEvent e);

    void mouseEntered(MouseEvent e);

    void focusGained(FocusEvent e);

    void focusLost(FocusEvent e);

    void keyPressed(KeyEvent e);
}
