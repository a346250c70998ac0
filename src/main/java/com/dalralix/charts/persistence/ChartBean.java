/*
 * Holds a chart's stored settings as a mutable bean. The constructor fixes the instruments,
 * period, side, filter and the presentation of each data type. Titles, scales, modes, lists and
 * maps are set afterwards one by one. Sub panels are kept by id and created on first access, so
 * the map-based setters for older settings can fill them in any order. Arrays and lists are stored
 * and returned as given, so the caller and the bean share them.
 */
package com.dalralix.charts.persistence;

import com.dalralix.api.DataType.DataPresentationType;
import com.dalralix.api.Filter;
import com.dalralix.api.IChartObject;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.chart.IChartTheme;
import com.dalralix.api.indicators.IndicatorWrapper;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.main.interfaces.ChartLayer;
import com.dalralix.dds2.greed.agent.strategy.tester.StrategyDataStorageImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The settings of one chart: its instruments (the first is the chart's own, the others are
 * compared with it, each with its presentation type), its period, side and filter, how each data
 * type is drawn, its scales and shift, its theme, layers, sub panels, indicators and drawings.
 * An int setting of -1 (and a null one) is not set and is not stored.
 */
public class ChartBean {
    private final int id;
    private final int instrumentsCount;
    private final Instrument[] instruments;
    private final boolean[] instrumentsHidden;
    private final DataPresentationType[] instrumentPresentationTypes;
    private final JForexPeriod jForexPeriod;
    private final OfferSide offerSide;
    private final Filter filter;
    private final boolean usePeriodTimeZone;
    private final DataPresentationType timePeriodPresentationType;
    private final DataPresentationType ticksPresentationType;
    private final DataPresentationType priceRangePresentationType;
    private final DataPresentationType pointAndFigurePresentationType;
    private final DataPresentationType tickBarPresentationType;
    private final DataPresentationType renkoPresentationType;
    private final DataPresentationType nLineBreakPresentationType;
    private final DataPresentationType kagiPresentationType;
    private String customTitle;
    /**
     * -1 marks not set, as it does for the other int fields below.
     */
    private int mouseCursorVisible = -1;
    private int verticalMovementEnabled = -1;
    /**
     * Null means not set. volumeMode, in contrast, is a plain boolean and reads false until set.
     */
    private Boolean percentMode;
    private boolean volumeMode;
    /**
     * -1 marks that no end time is stored.
     */
    private long endTime = -1;
    private int autoShiftActive = -1;
    private int chartShiftInPx = -1;
    /**
     * -1.0f marks that no width is stored.
     */
    private float dataUnitWidth = -1.0f;
    /**
     * These arrays are null until set; their setters store the array itself, without a copy.
     */
    private double[] minPrice;
    private double[] maxPrice;
    private double[] yAxisPadding;
    private IChartTheme theme;
    private boolean historicalTesterChart;
    private boolean readOnly;
    private IFeedDataProvider feedDataProvider;
    private Runnable startLoadingDataRunnable;
    private long initialTime;
    private double initialDeposit;
    private StrategyDataStorageImpl strategyDataStorage;
    private boolean chartTreeNodeExpanded;
    /**
     * The toolbar starts visible; every other non-final boolean field starts false.
     */
    private boolean widgetToolbarVisible = true;
    /**
     * Both lists start empty. Their setters replace the list itself, so setting null makes the
     * getter return null.
     */
    private List<IndicatorWrapper> indicatorWrappers = new ArrayList<IndicatorWrapper>();
    private List<IChartObject> chartObjects = new ArrayList<IChartObject>();
    /**
     * The OHLC values start in the TOOLTIP state.
     */
    private OhlcState ohlcState = OhlcState.TOOLTIP;
    /**
     * This map is final and changed only by copying into it, so a reference taken from the getter
     * stays current.
     */
    private final Map<ChartLayer, Boolean> chartLayersVisibility = new EnumMap<ChartLayer, Boolean>(ChartLayer.class);
    /**
     * The TreeMap keeps ids in order, so getSubPanels returns the panels in ascending id order.
     */
    private final Map<Integer, SubPanelBean> subPanels = new TreeMap<Integer, SubPanelBean>();
    /**
     * There is one wrapper per chart, created with the bean and never replaced.
     */
    private final InstantChartWidgetWrapper instantChartWidgetWrapper = new InstantChartWidgetWrapper();
    /**
     * These maps are null until set and are kept exactly as given.
     */
    private Map<Integer, Double> subIndicatorMinValues;
    private Map<Integer, Double> subIndicatorMaxValues;
    private Map<Integer, Double> subIndicatorPaddings;

    /**
     * Stores every value as given: arrays are not copied and nulls are not replaced, so the filter
     * or any presentation type may be null.
     */
    public ChartBean(int id, int instrumentsCount, Instrument[] instruments, boolean[] instrumentsHidden,
            DataPresentationType[] instrumentPresentationTypes, JForexPeriod jForexPeriod, OfferSide offerSide,
            Filter filter, boolean usePeriodTimeZone, DataPresentationType timePeriodPresentationType,
            DataPresentationType ticksPresentationType, DataPresentationType priceRangePresentationType,
            DataPresentationType pointAndFigurePresentationType, DataPresentationType tickBarPresentationType,
            DataPresentationType renkoPresentationType, DataPresentationType nLineBreakPresentationType,
            DataPresentationType kagiPresentationType) {
        this.id = id;
        this.instrumentsCount = instrumentsCount;
        this.instruments = instruments;
        this.instrumentsHidden = instrumentsHidden;
        this.instrumentPresentationTypes = instrumentPresentationTypes;
        this.jForexPeriod = jForexPeriod;
        this.offerSide = offerSide;
        this.filter = filter;
        this.usePeriodTimeZone = usePeriodTimeZone;
        this.timePeriodPresentationType = timePeriodPresentationType;
        this.ticksPresentationType = ticksPresentationType;
        this.priceRangePresentationType = priceRangePresentationType;
        this.pointAndFigurePresentationType = pointAndFigurePresentationType;
        this.tickBarPresentationType = tickBarPresentationType;
        this.renkoPresentationType = renkoPresentationType;
        this.nLineBreakPresentationType = nLineBreakPresentationType;
        this.kagiPresentationType = kagiPresentationType;
    }

    /**
     * A chart of the instruments in their presentation types, with no filter and the default
     * presentation of each data type.
     */
    public ChartBean(int id, int instrumentsCount, Instrument[] instruments, boolean[] instrumentsHidden,
            DataPresentationType[] instrumentPresentationTypes, JForexPeriod jForexPeriod, OfferSide offerSide,
            boolean usePeriodTimeZone) {
        // Eight nulls follow the filter, one per data type presentation, in the order from time
        // period to kagi.
        this(id, instrumentsCount, instruments, instrumentsHidden, instrumentPresentationTypes, jForexPeriod, offerSide,
                Filter.NO_FILTER, usePeriodTimeZone, null, null, null, null, null, null, null, null);
    }

    public int getId() {
        return id;
    }

    public int getInstrumentsCount() {
        return instrumentsCount;
    }

    /**
     * Returns the stored array itself, so writing into it changes the bean.
     */
    public Instrument[] getInstruments() {
        return instruments;
    }

    public boolean[] getInstrumentsHidden() {
        return instrumentsHidden;
    }

    public DataPresentationType[] getInstrumentPresentationTypes() {
        return instrumentPresentationTypes;
    }

    public JForexPeriod getJForexPeriod() {
        return jForexPeriod;
    }

    public OfferSide getOfferSide() {
        return offerSide;
    }

    public Filter getFilter() {
        return filter;
    }

    public boolean isUsePeriodTimeZone() {
        return usePeriodTimeZone;
    }

    public DataPresentationType getTimePeriodPresentationType() {
        return timePeriodPresentationType;
    }

    public DataPresentationType getTicksPresentationType() {
        return ticksPresentationType;
    }

    public DataPresentationType getPriceRangePresentationType() {
        return priceRangePresentationType;
    }

    public DataPresentationType getPointAndFigurePresentationType() {
        return pointAndFigurePresentationType;
    }

    public DataPresentationType getTickBarPresentationType() {
        return tickBarPresentationType;
    }

    public DataPresentationType getRenkoPresentationType() {
        return renkoPresentationType;
    }

    public DataPresentationType getNLineBreakPresentationType() {
        return nLineBreakPresentationType;
    }

    public DataPresentationType getKagiPresentationType() {
        return kagiPresentationType;
    }

    public String getCustomTitle() {
        return customTitle;
    }

    /**
     * Null means no custom title is set.
     */
    public void setCustomTitle(String customTitle) {
        this.customTitle = customTitle;
    }

    public int getMouseCursorVisible() {
        return mouseCursorVisible;
    }

    /**
     * No range check is made, so any int other than -1 reads as a set value.
     */
    public void setMouseCursorVisible(int mouseCursorVisible) {
        this.mouseCursorVisible = mouseCursorVisible;
    }

    public int getVerticalMovementEnabled() {
        return verticalMovementEnabled;
    }

    public void setVerticalMovementEnabled(int verticalMovementEnabled) {
        this.verticalMovementEnabled = verticalMovementEnabled;
    }

    /**
     * Returns the wrapper object, so callers must handle null (not set) before unboxing.
     */
    public Boolean isPercentMode() {
        return percentMode;
    }

    public void setPercentMode(Boolean percentMode) {
        this.percentMode = percentMode;
    }

    public boolean isVolumeMode() {
        return volumeMode;
    }

    public void setVolumeMode(boolean volumeMode) {
        this.volumeMode = volumeMode;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getAutoShiftActive() {
        return autoShiftActive;
    }

    public void setAutoShiftActive(int autoShiftActive) {
        this.autoShiftActive = autoShiftActive;
    }

    /**
     * Auto shift is on unless it is turned off.
     */
    public boolean getAutoShiftActiveAsBoolean() {
        // Both -1 (not set) and 1 give true; only 0 gives false.
        return autoShiftActive != 0;
    }

    public int getChartShiftInPx() {
        return chartShiftInPx;
    }

    public void setChartShiftInPx(int chartShiftInPx) {
        // -1 means not set; other values are stored without any check.
        this.chartShiftInPx = chartShiftInPx;
    }

    public float getDataUnitWidth() {
        return dataUnitWidth;
    }

    public void setDataUnitWidth(float dataUnitWidth) {
        this.dataUnitWidth = dataUnitWidth;
    }

    public double[] getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(double[] minPrice) {
        // Keeps the array itself, so a later write into it by the caller changes the stored
        // minimums.
        this.minPrice = minPrice;
    }

    public double[] getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(double[] maxPrice) {
        this.maxPrice = maxPrice;
    }

    public double[] getYAxisPadding() {
        return yAxisPadding;
    }

    public void setYAxisPadding(double[] yAxisPadding) {
        this.yAxisPadding = yAxisPadding;
    }

    public IChartTheme getTheme() {
        // Null until set; this getter does not fall back to ChartThemeManager's theme.
        return theme;
    }

    public void setTheme(IChartTheme theme) {
        this.theme = theme;
    }

    public boolean isHistoricalTesterChart() {
        return historicalTesterChart;
    }

    public void setHistoricalTesterChart(boolean historicalTesterChart) {
        this.historicalTesterChart = historicalTesterChart;
    }

    /**
     * The charts of a visual test: read-only, drawn from the test's feed provider, and loaded
     * when the runnable is run; the tester indicators start at the test's start and deposit and
     * share the test's data storage.
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public IFeedDataProvider getFeedDataProvider() {
        return feedDataProvider;
    }

    public void setFeedDataProvider(IFeedDataProvider feedDataProvider) {
        this.feedDataProvider = feedDataProvider;
    }

    public void setStartLoadingDataRunnable(Runnable startLoadingDataRunnable) {
        this.startLoadingDataRunnable = startLoadingDataRunnable;
    }

    public void setInitialTime(long initialTime) {
        this.initialTime = initialTime;
    }

    public void setInitialDeposit(double initialDeposit) {
        this.initialDeposit = initialDeposit;
    }

    public StrategyDataStorageImpl getStrategyDataStorage() {
        return strategyDataStorage;
    }

    public void setStrategyDataStorage(StrategyDataStorageImpl strategyDataStorage) {
        this.strategyDataStorage = strategyDataStorage;
    }

    public boolean isChartTreeNodeExpanded() {
        return chartTreeNodeExpanded;
    }

    public void setChartTreeNodeExpanded(boolean chartTreeNodeExpanded) {
        this.chartTreeNodeExpanded = chartTreeNodeExpanded;
    }

    public boolean isWidgetToolbarVisible() {
        return widgetToolbarVisible;
    }

    public void setWidgetToolbarVisible(boolean widgetToolbarVisible) {
        this.widgetToolbarVisible = widgetToolbarVisible;
    }

    /**
     * Returns the live list, so adding to it changes the chart's indicators without calling the
     * setter.
     */
    public List<IndicatorWrapper> getIndicatorWrappers() {
        return indicatorWrappers;
    }

    public void setIndicatorWrappers(List<IndicatorWrapper> indicatorWrappers) {
        this.indicatorWrappers = indicatorWrappers;
    }

    /**
     * Returns the live list of drawings, shared in the same way as the indicator wrappers.
     */
    public List<IChartObject> getChartObjects() {
        return chartObjects;
    }

    public void setChartObjects(List<IChartObject> chartObjects) {
        this.chartObjects = chartObjects;
    }

    public OhlcState getOhlcState() {
        return ohlcState;
    }

    /**
     * The visibility of the chart's layers; empty when none has been set.
     */
    public Map<ChartLayer, Boolean> getChartLayersVisibility() {
        return chartLayersVisibility;
    }

    /**
     * Clears the bean's own map, then copies the entries in. Layers missing from the argument lose
     * their setting, and later changes to the argument do not reach the bean. A null argument
     * throws NullPointerException from putAll after the map has been cleared.
     */
    public void setChartLayersVisibility(Map<ChartLayer, Boolean> visibility) {
        chartLayersVisibility.clear();
        chartLayersVisibility.putAll(visibility);
    }

    /**
     * Returns the same wrapper instance for the whole life of this bean.
     */
    public InstantChartWidgetWrapper getInstantChartWidgetWrapper() {
        return instantChartWidgetWrapper;
    }

    /**
     * The sub panels in the order of their ids.
     */
    public Collection<SubPanelBean> getSubPanels() {
        // Returns a live view of the map's values: panels added later appear in it, in ascending
        // id order.
        return subPanels.values();
    }

    public void addSubPanel(SubPanelBean subPanel) {
        // A panel whose id is already present replaces the earlier one, along with any values the
        // map-based setters gave it.
        subPanels.put(subPanel.getId(), subPanel);
    }

    /**
     * The sub panel of the id, added empty when the chart has none with it.
     */
    public SubPanelBean getSubPanel(int id) {
        // The lookup itself adds a new SubPanelBean made from the id when none exists. Calling it
        // again returns that same panel.
        return subPanels.computeIfAbsent(id, SubPanelBean::new);
    }

    /**
     * Minimums of the sub indicators' scales by indicator id, as older settings kept them for the
     * whole chart; null when none are stored. The next two are kept the same way.
     */
    public void setSubIndicatorMinValues(Map<Integer, Double> minValues) {
        // Stores the map itself, null included.
        subIndicatorMinValues = minValues;
    }

    public void setSubIndicatorMaxValues(Map<Integer, Double> maxValues) {
        subIndicatorMaxValues = maxValues;
    }

    public void setSubIndicatorPaddings(Map<Integer, Double> paddings) {
        subIndicatorPaddings = paddings;
    }

    /**
     * Older settings by sub panel id; each value goes to its sub panel. So do the next three.
     */
    public void setSubPanelsShowSecondaryScale(Map<Integer, Boolean> values) {
        // An id with no panel yet gets a new one, and a null map throws NullPointerException. The
        // four setters touch different properties of a panel, so they may run in any order. A
        // later addSubPanel with the same id, however, drops what they set.
        for (Map.Entry<Integer, Boolean> entry : values.entrySet()) {
            getSubPanel(entry.getKey()).setShowSecondaryScale(entry.getValue());
        }
    }

    public void setSubPanelsCombineScales(Map<Integer, Boolean> values) {
        for (Map.Entry<Integer, Boolean> entry : values.entrySet()) {
            getSubPanel(entry.getKey()).setCombineScales(entry.getValue());
        }
    }

    public void setSubPanelsShowIndicatorNames(Map<Integer, Boolean> values) {
        for (Map.Entry<Integer, Boolean> entry : values.entrySet()) {
            getSubPanel(entry.getKey()).setShowIndicatorNames(entry.getValue());
        }
    }

    /**
     * The inner map for each panel is handed over unchanged.
     */
    public void setSubPanelsIndicatorsVisibility(Map<Integer, Map<Integer, Set<Integer>>> values) {
        for (Map.Entry<Integer, Map<Integer, Set<Integer>>> entry : values.entrySet()) {
            getSubPanel(entry.getKey()).setIndicatorsVisibility(entry.getValue());
        }
    }
}
