/*
 * Declares the chart settings that an implementation restores and saves: horizontal retracement
 * level presets and the default preset name, both kept per chart type. It also covers the last
 * active chart panel id, whether a docked frame is invisible, hotkeys looked up by collection
 * name, and the saved chart periods.
 */
package com.dalralix.charts.persistence;

import com.dalralix.api.IChart;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.main.LevelInfo;

import java.util.List;
import java.util.Map;

import javax.swing.KeyStroke;

public interface IChartSettingsStorage {
   public Map<String, List<LevelInfo>> restoreHorizontalRetracementPresets(final IChart.Type chartType);

   public void saveHorizontalRetracementPresets(final IChart.Type chartType, final Map<String, List<LevelInfo>> newMap);

   public String getDefaultPresetName(final IChart.Type chartType);

   public void saveDefaultRetracementPresetName(final IChart.Type chartType, final String presetName);

   public int getLastActiveChartPanelId();

   public boolean isDockedInvisibleFrame(final int id);

   public KeyStroke getHotkeyFor(String collectionName);

   public int getMouseWheelHotkeyForConverted(String collectionName);

    public List<JForexPeriod> restoreChartPeriods();

}
