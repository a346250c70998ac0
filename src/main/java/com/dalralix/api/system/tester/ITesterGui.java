package com.dalralix.api.system.tester;

import javax.swing.JPanel;

/**
 * One chart of a visual test: its panel and the control of its tester indicators.
 */
public interface ITesterGui {
    /**
     * A Swing panel; add it to a container only on the event dispatch thread.
     */
    JPanel getChartPanel();

    ITesterChartController getTesterChartController();
}
