package com.dalralix.charts.persistence;

import com.dalralix.api.chart.IChartTheme;

import java.awt.Color;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The chart themes the program knows by name, and the one charts take when they name none. It
 * starts with the default theme alone.
 */
public class ChartThemeManager {

    private static final String DEFAULT_CHART_THEME_NAME = "Default";
    /**
     * This is built when the class loads, so the default theme exists before the first getInstance
     * call.
     */
    private static final ChartThemeManager INSTANCE = new ChartThemeManager();

    private final Map<String, IChartTheme> themes = new ConcurrentHashMap<String, IChartTheme>();
    /**
     * This is volatile so that a theme assigned on one thread is seen by readers on other threads.
     */
    private volatile IChartTheme theme;

    private ChartThemeManager() {
        ChartTheme defaultTheme = new ChartTheme(DEFAULT_CHART_THEME_NAME);
        defaultTheme.setColor(IChartTheme.ColoredElement.DEFAULT, Color.BLACK);
        defaultTheme.setColor(IChartTheme.ColoredElement.BACKGROUND, Color.WHITE);
        defaultTheme.setColor(IChartTheme.ColoredElement.HT_EQUITY, new Color(30, 90, 200));
        defaultTheme.setColor(IChartTheme.ColoredElement.HT_BALANCE, new Color(230, 130, 0));
        defaultTheme.setColor(IChartTheme.ColoredElement.HT_PROFIT_LOSS, new Color(0, 150, 70));
        // The default theme is registered under its own name, so getTheme("Default") finds it.
        themes.put(defaultTheme.getName(), defaultTheme);
        theme = defaultTheme;
    }

    public static ChartThemeManager getInstance() {
        return INSTANCE;
    }

    public static String getDefaultChartThemeName() {
        return DEFAULT_CHART_THEME_NAME;
    }

    /**
     * The current theme.
     */
    public IChartTheme getTheme() {
        return theme;
    }

    /**
     * The theme of the name; the current theme when none has it.
     */
    public IChartTheme getTheme(String name) {
        // ConcurrentHashMap rejects null keys, so a null name is handled before the lookup and
        // falls back to the current theme.
        IChartTheme named = name == null ? null : themes.get(name);
        return named == null ? theme : named;
    }
}
