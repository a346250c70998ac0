package com.dalralix.dds2.greed.gui.settings;

/**
 * Loads chart templates: a chart's settings with its indicators, drawings and theme. The factory hands it the
 * preference helpers it shares; the template screens that call it are not in the program.
 */
public class ChartTemplateLoader {

    private final ChartBeanPreferences chartBeanPreferences;
    private final IndicatorPreferences indicatorPreferences;
    private final DrawingsPreferences drawingsPreferences;
    private final ThemePreferences themePreferences;

    /**
     * This is package-private, so only code in this package builds it. The four helpers are stored
     * as given, with no null checks.
     */
    ChartTemplateLoader(ChartBeanPreferences chartBeanPreferences, IndicatorPreferences indicatorPreferences,
            DrawingsPreferences drawingsPreferences, ThemePreferences themePreferences) {
        this.chartBeanPreferences = chartBeanPreferences;
        this.indicatorPreferences = indicatorPreferences;
        this.drawingsPreferences = drawingsPreferences;
        this.themePreferences = themePreferences;
    }
}
