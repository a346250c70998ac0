/*
 * Round-trips chart settings through java.util.prefs. Each test writes with the stores the
 * PreferenceStorageFactory hands out, or with raw Preferences nodes, then reads back through the
 * same factory or through static helpers and compares field by field. The factory gets a lambda
 * that turns a stored drawing of type LABEL back into a Label from its text entry, so saved chart
 * objects can be rebuilt. After every test the cross-platform settings section is removed.
 */
package com.dalralix.dds2.greed.gui.settings;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalralix.api.DataType;
import com.dalralix.api.DataType.DataPresentationType;
import com.dalralix.api.Filter;
import com.dalralix.api.IChartObject;
import com.dalralix.api.IIndicators.AppliedPrice;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFTimeZone;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.PriceRange;
import com.dalralix.api.Unit;
import com.dalralix.api.chart.IChartTheme.ColoredElement;
import com.dalralix.api.chart.IChartTheme.StrokeElement;
import com.dalralix.api.chart.IChartTheme.TextElement;
import com.dalralix.api.feed.CreationPoint;
import com.dalralix.api.feed.RenkoType;
import com.dalralix.api.indicators.IndicatorWrapper;
import com.dalralix.api.indicators.LevelInfo;
import com.dalralix.api.indicators.OutputParameterInfo.DrawingStyle;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.dataprovider.CombinedDataManagersTest;
import com.dalralix.charts.main.interfaces.ChartLayer;
import com.dalralix.charts.persistence.ChartBean;
import com.dalralix.charts.persistence.ChartTheme;
import com.dalralix.charts.persistence.ChartThemeManager;
import com.dalralix.charts.persistence.LastUsedChartBean;
import com.dalralix.charts.persistence.LastUsedIndicatorBean;
import com.dalralix.charts.persistence.SubPanelBean;
import com.dalralix.dds2.greed.gui.IChartObjectCommon;
import com.dalralix.dds2.greed.gui.SettingsNode;
import com.dalralix.service.IAppearanceThemeManager;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Settings written to java.util.prefs and read back through the preference storage factory. The
 * build points the prefs roots of the tests at target/; the tests also remove what they wrote.
 */
public class PreferencesTest {

    /**
     * Drawing factory called with the stored type name and node. Only LABEL is rebuilt, as a Label
     * holding the node's text entry (null if that entry is absent); every other type yields null.
     */
    private final PreferenceStorageFactory factory = new PreferenceStorageFactory(
            (type, node) -> "LABEL".equals(type) ? new Label(node.get("text", null)) : null);

    /**
     * A drawing that stores its text.
     */
    private static final class Label implements IChartObject, IChartObjectCommon {
        /**
         * The constant's name, LABEL, is the same string the factory lambda checks when rebuilding
         * a drawing.
         */
        private enum Type { LABEL }

        private final String text;

        Label(String text) {
            this.text = text;
        }

        @Override
        public String getKey() {
            // The key embeds the text, so a Label restored with the text entry has the key label
            // entry, which the default-template check compares.
            return "label " + text;
        }

        @Override
        public Enum<?> getType() {
            return Type.LABEL;
        }

        @Override
        public void savePreferences(Preferences node, boolean asTemplate) {
            // Writes the single entry that the factory lambda reads back under the same name;
            // asTemplate does not change what is stored.
            node.put("text", text);
        }
    }

    @AfterEach
    public void removeSettings() throws Exception {
        // Deletes the whole cross-platform section node after each test, so values one test writes
        // there cannot leak into the next test's reads.
        PreferenceUtils.getNode(SettingsNode.CROSS_PLATFORM_SECTION).removeNode();
    }

    @Test
    public void chartBeanSavedAndRestored() {
        // A one-day custom period pinned to EET, so the round trip must keep both the aggregation
        // type and the time zone.
        JForexPeriod period = new JForexPeriod(DataType.TIME_PERIOD_AGGREGATION,
                Period.createCustomPeriod(Unit.Day, 1, JFTimeZone.EET));
        // Chart id 7 is the key later passed to getChartBean and getIndicatorWrappers. Of the
        // presentation types given, only the time-period one, BAR, is asserted after restore.
        ChartBean bean = new ChartBean(7, 1, new Instrument[] {Instrument.GBPUSD}, new boolean[] {false},
                new DataPresentationType[0], period, OfferSide.ASK, Filter.NO_FILTER, true, DataPresentationType.BAR,
                DataPresentationType.LINE, DataPresentationType.RANGE_BAR, DataPresentationType.BOX,
                DataPresentationType.BAR, DataPresentationType.BRICK, DataPresentationType.RANGE_BAR,
                DataPresentationType.LINE);
        bean.setMinPrice(new double[] {1.2});
        bean.setMaxPrice(new double[] {1.3});
        bean.setYAxisPadding(new double[] {0.05});
        bean.setEndTime(1_700_000_000_000L);
        // Stores whatever theme the manager currently holds. The check below expects it back under
        // the default theme name, so the test assumes the default theme is the current one.
        bean.setTheme(ChartThemeManager.getInstance().getTheme());
        // Two layers are hidden, which needs at least two ChartLayer constants. The first is
        // checked on the restored chart bean and the second on the last-used bean built from it.
        bean.setChartLayersVisibility(Map.of(ChartLayer.values()[0], false, ChartLayer.values()[1], false));
        // The height comes back as an Integer, hence the boxed expected value in the assertion.
        bean.getSubPanel(2).setHeight(120);
        bean.getInstantChartWidgetWrapper().setVisible(true);
        // Indicator id 11 with one optional parameter, 21. The restored wrapper must report the
        // name SMA, id 11, options {21} and the daily period set next.
        IndicatorWrapper sma = CombinedDataManagersTest.sma(11, 21);
        sma.setPeriod(Period.DAILY);
        bean.setIndicatorWrappers(List.of(sma));
        bean.setChartObjects(List.of(new Label("entry")));

        ChartBeanPreferences chartBeans = factory.getChartBeanPreferences();
        chartBeans.saveChartBean(bean);
        ChartBean restored = chartBeans.getChartBean(7);

        assertArrayEquals(new Instrument[] {Instrument.GBPUSD}, restored.getInstruments());
        assertEquals(period, restored.getJForexPeriod());
        assertEquals(JFTimeZone.EET, restored.getJForexPeriod().getPeriod().getJFTimeZone());
        assertEquals(OfferSide.ASK, restored.getOfferSide());
        assertEquals(Filter.NO_FILTER, restored.getFilter());
        assertTrue(restored.isUsePeriodTimeZone());
        assertEquals(DataPresentationType.BAR, restored.getTimePeriodPresentationType());
        assertArrayEquals(new double[] {1.2}, restored.getMinPrice());
        assertArrayEquals(new double[] {1.3}, restored.getMaxPrice());
        assertArrayEquals(new double[] {0.05}, restored.getYAxisPadding());
        assertEquals(1_700_000_000_000L, restored.getEndTime());
        assertEquals(ChartThemeManager.getDefaultChartThemeName(), restored.getTheme().getName());
        assertFalse(restored.getChartLayersVisibility().get(ChartLayer.values()[0]));
        assertEquals(Integer.valueOf(120), restored.getSubPanel(2).getHeight());
        assertTrue(restored.getInstantChartWidgetWrapper().isVisible());

        // Indicators are read by chart id, so the same 7 fetches the SMA saved with the bean.
        List<IndicatorWrapper> indicators = factory.getIndicatorPreferences().getIndicatorWrappers(7);
        assertEquals(1, indicators.size());
        IndicatorWrapper indicator = indicators.get(0);
        assertEquals("SMA", indicator.getName());
        assertEquals(11, indicator.getId());
        assertArrayEquals(new Object[] {21}, indicator.getOptParams());
        assertEquals(Period.DAILY, indicator.getPeriod());

        // A last-used bean copied from the chart bean must keep its period, offer side,
        // presentation type and layer flags through its own save and load.
        chartBeans.saveLastUsedChartBean(new LastUsedChartBean(bean));
        LastUsedChartBean lastUsed = chartBeans.getLastUsedChartBean();
        assertEquals(period, lastUsed.getJForexPeriod());
        assertEquals(OfferSide.ASK, lastUsed.getOfferSide());
        assertEquals(DataPresentationType.BAR, lastUsed.getTimePeriodPresentationType());
        assertFalse(lastUsed.getLayersVisibility().get(ChartLayer.values()[1]));

        // Saved as the default template, the bean must keep its drawings and indicators. The
        // drawing comes back through the factory lambda, giving the key label entry.
        chartBeans.saveDefaultChartBean(bean);
        ChartBean template = chartBeans.getDefaultChartBean();
        assertEquals("label entry", template.getChartObjects().get(0).getKey());
        assertEquals("SMA", template.getIndicatorWrappers().get(0).getName());
        assertEquals(period, template.getJForexPeriod());
    }

    @Test
    public void periodThemeAndIndicatorSettingsSavedAndRestored() {
        // A child node under the chart settings node holds the period. Save and restore are static
        // helpers that work on the node directly, not through the factory.
        Preferences node = MainPreferenceNodes.getChartSettingsNode().node("period");
        // A renko period with price range 5, regular type and close creation point, compared as a
        // whole with equals after the restore.
        JForexPeriod renko = new JForexPeriod(DataType.RENKO, Period.TICK, PriceRange.valueOf(5), RenkoType.REGULAR,
                Period.TICK, CreationPoint.CLOSE);
        JForexPeriodPreferences.saveJForexPeriod(node, renko);
        assertEquals(renko, JForexPeriodPreferences.restoreJForexPeriod(node));

        ChartTheme dark = new ChartTheme("Dark");
        // The Color is built with hasalpha true, so the int's top byte is taken as alpha and the
        // restore must keep it along with red, green and blue.
        dark.setColor(ColoredElement.DEFAULT, new Color(0x80102030, true));
        dark.setFont(TextElement.AXIS, new Font(Font.MONOSPACED, Font.PLAIN, 14));
        // Width 2 and dash pattern {4, 2} are the stroke values checked after loading; cap, join
        // and miter limit are set but not asserted.
        dark.setStroke(StrokeElement.GRID_STROKE, new BasicStroke(2f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER,
                10f, new float[] {4f, 2f}, 0f));
        ThemePreferences themes = factory.getThemePreferences();
        themes.save(dark);
        // Taking element 0 of the loaded themes relies on Dark being first in that list.
        ChartTheme restoredTheme = (ChartTheme) themes.loadThemes(null).get(0);
        assertEquals("Dark", restoredTheme.getName());
        assertEquals(new Color(0x80102030, true), restoredTheme.getColor(ColoredElement.DEFAULT));
        // The size is read at standard zoom, where the 14 points set above must come back.
        assertEquals(14, restoredTheme.getFont(TextElement.AXIS, IAppearanceThemeManager.ZoomMode.STANDARD).getSize());
        assertEquals(2f, restoredTheme.getStroke(StrokeElement.GRID_STROKE).getLineWidth());
        assertArrayEquals(new float[] {4f, 2f}, restoredTheme.getStroke(StrokeElement.GRID_STROKE).getDashArray());

        LevelInfo level = new LevelInfo("mid", 50, DrawingStyle.DASH_LINE, Color.GRAY, 1, 1f);
        // The output colors hold a null second entry, which must still be null in the restored
        // array of length two.
        LastUsedIndicatorBean rsi = new LastUsedIndicatorBean("RSI", new OfferSide[] {OfferSide.ASK},
                new AppliedPrice[] {AppliedPrice.HIGH}, new Object[] {14, 2.5, Period.ONE_HOUR},
                new Color[] {Color.RED, null}, null, null, null, null, null,
                new DrawingStyle[] {DrawingStyle.HISTOGRAM}, new int[] {3}, null, null, 0, null, List.of(level),
                Instrument.EURUSD, Period.ONE_MIN, null, OfferSide.BID, null, true, null, false, null, false);
        IndicatorPreferences indicators = factory.getIndicatorPreferences();
        // The last-used list is read back as a whole and must hold exactly this one entry.
        indicators.addLastUsedIndicatorName(rsi);
        List<LastUsedIndicatorBean> lastUsed = indicators.getLastUsedIndicatorNames();

        assertEquals(1, lastUsed.size());
        LastUsedIndicatorBean restored = lastUsed.get(0);
        assertEquals("RSI", restored.getName());
        assertArrayEquals(new Object[] {14, 2.5, Period.ONE_HOUR}, restored.getOptParams());
        assertArrayEquals(new OfferSide[] {OfferSide.ASK}, restored.getSidesForTicks());
        assertArrayEquals(new AppliedPrice[] {AppliedPrice.HIGH}, restored.getAppliedPricesForCandles());
        assertArrayEquals(new Color[] {Color.RED, null}, restored.getOutputColors());
        assertArrayEquals(new DrawingStyle[] {DrawingStyle.HISTOGRAM}, restored.getDrawingStyles());
        assertArrayEquals(new int[] {3}, restored.getLineWidths());
        assertEquals(List.of(level), restored.getLevelInfoList());
        assertEquals(Instrument.EURUSD, restored.getInstrument());
        assertEquals(Period.ONE_MIN, restored.getPeriod());
        assertTrue(restored.isRecalculateOnNewCandleOnly());

        // Removing the same bean must leave the stored list empty.
        indicators.removeLastUsedIndicatorName(rsi);
        assertTrue(indicators.getLastUsedIndicatorNames().isEmpty());
    }

    @Test
    public void volumeStyleMovedOnceFromItsOldParameter() {
        // Writes raw nodes by hand: chart 8, indicator slot 0, named VOLUMEEXT, with 1 stored as
        // the value of parameter 0.
        Preferences indicator = MainPreferenceNodes.getIndicatorsNode(MainPreferenceNodes.getChartsNode().node("8")).node("0");
        indicator.put("indicatorName", "VOLUMEEXT");
        indicator.node("indicatorParameters").node("0").putInt("paramValue", 1);
        IndicatorPreferencesLoader loader = factory.getIndicatorPreferencesLoader();

        // A stored value of 1 in parameter 0 must come out as a LINE drawing style for the single
        // output.
        assertArrayEquals(new DrawingStyle[] {DrawingStyle.LINE}, loader.getIndicatorBeans(8).get(0).getDrawingStyles());
        // A second load must give the same LINE style, so whatever the first load does with the
        // old parameter must leave the stored settings reading the same way.
        assertArrayEquals(new DrawingStyle[] {DrawingStyle.LINE}, loader.getIndicatorBeans(8).get(0).getDrawingStyles());
    }
}
