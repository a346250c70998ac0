/*
 * Stand-in for the platform's factory of the charts controller, which belongs to the desktop
 * window's charts. The client has no chart windows: no chart is open, so asking for one is refused
 * as for a chart that is not found.
 */
package com.dalralix.api.impl.connect;

import com.dalralix.charts.main.interfaces.DDSChartsController;

public class DDSChartsControllerFactory {
    private static final DDSChartsControllerFactory INSTANCE = new DDSChartsControllerFactory();

    public static DDSChartsControllerFactory instance() {
        return INSTANCE;
    }

    public DDSChartsController getDefaultInstance() {
        throw new IllegalStateException("No chart is open");
    }
}
