/*
 * Callbacks for theme changes: a deletion reports the removed themes together in one list, while
 * an addition or modification reports a single theme.
 */
package com.dalralix.charts.persistence;

import com.dalralix.api.chart.IChartTheme;

import java.util.List;

public interface IChartThemeChangeListener {
    public void chartThemeDeleted(final List<IChartTheme> deleted);
    public void chartThemeAdded(final IChartTheme added);
    public void chartThemeModified(final IChartTheme modified);
}
