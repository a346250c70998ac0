/*
 * Builds one instance of each preference helper and wires them together, so they all share the
 * same indicator, drawings, period and chart bean objects. Each helper is created after the
 * objects passed to its constructor. IndicatorPreferences is created first without collaborators
 * and is completed through init once the loader, saver and chart bean helper that take it exist.
 * The getters return these shared instances.
 */
package com.dalralix.dds2.greed.gui.settings;

import com.dalralix.dds2.greed.gui.IDrawingsFactory;

public class PreferenceStorageFactory {

    private final ChartBeanPreferences chartBeanPreferences;
    private final DrawingsPreferences drawingsPreferences;
    private final IndicatorPreferences indicatorPreferences;
    private final IndicatorPreferencesSaver indicatorPreferencesSaver;
    private final ThemePreferences themePreferences;
    private final IndicatorPreferencesLoader indicatorPreferencesLoader;
    private final ChartTemplateLoader chartTemplateLoader;
    private final ChartTemplateSaver chartTemplateSaver;
    /**
     * An instance is created even though the methods shown on JForexPeriodPreferences are static,
     * because several constructors take one.
     */
    private final JForexPeriodPreferences jForexPeriodPreferences;

    public PreferenceStorageFactory(IDrawingsFactory drawingsFactory) {
        indicatorPreferences = new IndicatorPreferences();
        drawingsPreferences = new DrawingsPreferences(drawingsFactory);
        jForexPeriodPreferences = new JForexPeriodPreferences();
        indicatorPreferencesLoader = new IndicatorPreferencesLoader(indicatorPreferences, jForexPeriodPreferences);
        indicatorPreferencesSaver = new IndicatorPreferencesSaver(jForexPeriodPreferences);
        chartBeanPreferences =
            new ChartBeanPreferences(indicatorPreferences, drawingsPreferences, jForexPeriodPreferences,
                                     indicatorPreferencesSaver);
        themePreferences = new ThemePreferences();
        chartTemplateLoader =
            new ChartTemplateLoader(chartBeanPreferences, indicatorPreferences, drawingsPreferences, themePreferences);
        chartTemplateSaver =
            new ChartTemplateSaver(chartBeanPreferences, indicatorPreferences, drawingsPreferences, themePreferences);
        // This call closes the cycle: indicatorPreferences was already handed to the loader and
        // the chart bean helper, and it gets its own collaborators only here.
        indicatorPreferences.init(indicatorPreferencesLoader, chartBeanPreferences, drawingsPreferences,
                                  indicatorPreferencesSaver);
    }

    public ChartBeanPreferences getChartBeanPreferences() {
        return chartBeanPreferences;
    }

    public DrawingsPreferences getDrawingsPreferences() {
        return drawingsPreferences;
    }

    public IndicatorPreferences getIndicatorPreferences() {
        return indicatorPreferences;
    }

    public IndicatorPreferencesSaver getIndicatorPreferencesSaver() {
        return indicatorPreferencesSaver;
    }

    public ThemePreferences getThemePreferences() {
        return themePreferences;
    }

    public ChartTemplateLoader getChartTemplateLoader() {
        return chartTemplateLoader;
    }

    public ChartTemplateSaver getChartTemplateSaver() {
        return chartTemplateSaver;
    }

    public IndicatorPreferencesLoader getIndicatorPreferencesLoader() {
        return indicatorPreferencesLoader;
    }

    public JForexPeriodPreferences getjForexPeriodPreferences() {
        return jForexPeriodPreferences;
    }

}
