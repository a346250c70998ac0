package com.dalralix.charts.persistence;

/**
 * Interface to select specified chart panel.
 */
public interface IChartSelectFromAPI {

    /**
     * Set focus on user selected chart panel.
     *
     * @param id numeric id of chart panel.
     */
    public void selectChartPanel(int id);
}
