package com.dalralix.charts.persistence;

import com.dalralix.api.chart.IChartTheme;
import com.dalralix.service.IAppearanceThemesSettingsStorage;

import java.util.List;

/**
 * Manages the current chart theme, the default and customer themes, their persistence between
 * sessions, and change listeners.
 */
public interface IChartThemeManager {
    /**
     * Sets system settings storage used for persisting theme selected between sessions.
     * @param _st
     */
    public void setSystemSettingsStorage(final IAppearanceThemesSettingsStorage _st);

    /**
    * Sets name of default chart theme.
    * @param themeName
    */
    public void setDefaultThemeName(final String themeName);

    /**
     * Forces to reinitialize default theme in this manager
     */
    public void setDefaultTheme();

    /**
     * Method reassigns last theme used in other instance of chart
     */
    public void setLastUsedTheme();

    /**
     * Returns currently used theme.
     * @return
     */
    public IChartTheme getTheme();

    /**
     * Returns theme with specified name stored in storage.
     *
     * @param name
     * @return
     */
    public IChartTheme getTheme(final String name);

    /**
     * Sets current theme
     * @param theme
     */
    public void setTheme(final IChartTheme theme);

    /**
     * Set theme with name == <code>themeName</code>
     *
     * @param themeName
     */
    public void setTheme(final String themeName);

    /**
     * Adds the specified theme to the storage.
     * @param theme
     */
    public void add(final IChartTheme theme);

    /**
     * If the specified theme exist then replace it by this new theme.<br>
     * In case when the specified theme does not exist then do nothing.
     * @param theme
     */
    public void modify(final IChartTheme theme);

    /**
     * If the specified theme exist then turn into default theme
     * @param themeName
     */
    public void remove(final String themeName);

    /**
     * Returns only customer's themes
     * @return
     */
    public List<IChartTheme> getThemes();

    /**
     * Returns only default themes
     * @return
     */
    public List<IChartTheme> getDefaultThemes();

    /**
     * Checks out if themeName has default theme name
     * @param themeName
     * @return
     */
    public boolean isDefault(final String themeName);

    /**
     * Checks out entire themes storage (default and customer's both)
     * @param themeName
     * @return
     */
    public boolean isExist(final String themeName);

    /**
     * Restore the default theme every time when needed.
     */
    public void restoreDefaultThemes();

    /**
     * Get theme by enumeration
     *
     * @param themePredefined
     * @return
     */
    public IChartTheme getTheme(final IChartTheme.Predefined themePredefined);


    /**
     * Adds listener for manager events
     * @param listener
     */
    public void addChangeListener(final IChartThemeChangeListener listener);

    /**
     * Removes listener for manager events
     * @param listener
     */
    public void removeChangeListener(final IChartThemeChangeListener listener);
}
