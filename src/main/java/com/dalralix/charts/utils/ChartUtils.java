/*
 * Walks Swing component trees depth-first and matches components by name. One method sets a
 * boolean client property on components named MAIN_CHART_PANEL_NAME. The other returns the first
 * component that has a given name.
 */
package com.dalralix.charts.utils;

import com.dalralix.dds2.greed.util.ObjectUtils;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.JRootPane;

/**
 * Charting utility methods.
 */
public class ChartUtils {

    /** Client property key marking the main chart panel for the watermark. */
    private static final String WATERMARK = "watermark";
    /** Main chart panel name. */
    public static final String MAIN_CHART_PANEL_NAME = "MainChartPanel";

    /**
     * The break only stops the loop at the current depth, so enclosing levels go on scanning, and
     * the children of a matched panel are not searched. A component with the right name that is
     * not a JComponent goes to the Container branch and is searched inside.
     */
    public static void setWaterMarkSign(Container panel) {
        for (Component c : panel.getComponents()) {
            if (c.getName() != null && c.getName().equals(MAIN_CHART_PANEL_NAME) && c instanceof JComponent) {
                ((JComponent)c).putClientProperty(WATERMARK, true);
                break;
            } else if (c instanceof Container) {
                setWaterMarkSign((Container)c);
            }
        }
    }

    /**
     * Returns the first match in depth-first order, or null if there is none. For a JRootPane only
     * its content pane is searched.
     */
    public static Component findComponentByName(Container container, String componentName) {
        Component result = null;

        JRootPane nestedJRootPane;
        Container nestedContainer;
        for (Component component : container.getComponents()) {
            if (ObjectUtils.isEqual(component.getName(), componentName)) {
                result = component;
                break;
            }

            nestedContainer = null;

            if (component instanceof JRootPane) {
                nestedJRootPane = (JRootPane)component;
                nestedContainer = nestedJRootPane.getContentPane();
            } else if (component instanceof Container) {
                nestedContainer = (Container)component;
            }

            // A non-null result from the nested search ends the loop at this level.
            if (nestedContainer != null && (result = findComponentByName(nestedContainer, componentName)) != null) {
                break;
            }
        }

        return result;
    }

}
