package com.dalralix.api.impl.connect;

import com.dalralix.charts.main.interfaces.DDSChartsController;

/**
 * Gives the charts controller of the platform's chart windows. The client has no chart windows:
 * no chart is open, so asking for one is refused as for a chart that is not found.
 */
public class DDSChartsControllerFactory {
    private static final DDSChartsControllerFactory INSTANCE = new DDSChartsControllerFactory();

    public static DDSChartsControllerFactory instance() {
        return INSTANCE;
    }

    public DDSChartsController getDefaultInstance() {
        throw new IllegalStateException("No chart is open");
    }
}
