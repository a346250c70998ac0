/*
 * Holds a chart template's integer id, which is set once in the constructor.
 */
package com.dalralix.charts.persistence;

public class AbstractChartTemplateBean {
    private int id;

    public AbstractChartTemplateBean(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
