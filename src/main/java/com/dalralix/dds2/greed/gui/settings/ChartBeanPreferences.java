/*
 * Reads and writes chart layouts in the java.util.prefs tree. Each chart lives in a child node of
 * the charts node, named by its numeric id; there is also one node for last-used chart settings
 * and one for a default chart template. Loading runs from getChartBeans to getChartBean, which
 * rebuilds a ChartBean from per-instrument keys with an index suffix, plain keys and nested
 * sub-panel nodes. saveChartBean writes the same keys back and then flushes. For many fields a
 * getter value of -1 or null means "not set": save skips or removes the key and the loader's
 * default applies. Indicators and drawings are saved through injected helpers, and within this
 * class they are read back only in getDefaultChartBean.
 */
package com.dalralix.dds2.greed.gui.settings;

import com.dalralix.api.DataType;
import com.dalralix.api.Filter;
import com.dalralix.api.IChartObject;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.chart.IChartTheme;
import com.dalralix.api.indicators.IndicatorWrapper;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.main.interfaces.ChartLayer;
import com.dalralix.charts.persistence.ChartBean;
import com.dalralix.charts.persistence.ChartThemeManager;
import com.dalralix.charts.persistence.IdManager;
import com.dalralix.charts.persistence.IndicatorBean;
import com.dalralix.charts.persistence.LastUsedChartBean;
import com.dalralix.charts.persistence.OhlcState;
import com.dalralix.charts.persistence.SubPanelBean;
import com.dalralix.dds2.greed.gui.StorageUtils;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.prefs.Preferences;

/**
 * Holds no chart state of its own: everything lives in the preference nodes, and the final fields
 * are collaborators fixed at construction.
 */
class ChartBeanPreferences {
    
    /**
     * Supplies indicator wrappers when the default template is loaded; the plain chart loaders
     * here do not restore indicators.
     */
    private final IndicatorPreferences indicatorPreferences;
    /**
     * Writes a chart's drawings on every saveChartBean call and reads them back for the default
     * template.
     */
    private final DrawingsPreferences drawingsPreferences;
    private final JForexPeriodPreferences jForexPeriodPreferences;
    /**
     * Writes each indicator bean and, when it has any, that indicator's chart objects under the
     * chart node during saveChartBean.
     */
    private final IndicatorPreferencesSaver indicatorPreferencesSaver;
    
    ChartBeanPreferences(IndicatorPreferences indicatorPreferences, DrawingsPreferences drawingsPreferences, JForexPeriodPreferences jForexPeriodPreferences, IndicatorPreferencesSaver indicatorPreferencesSaver) {
        this.indicatorPreferences = indicatorPreferences;
        this.drawingsPreferences = drawingsPreferences;
        this.jForexPeriodPreferences = jForexPeriodPreferences;
        this.indicatorPreferencesSaver = indicatorPreferencesSaver;
    }
    
    /**
     * Retrieves chart beans.
     * 
     * @return list of chart beans
     */
    List<ChartBean> getChartBeans() {
        Preferences chartsNode = MainPreferenceNodes.getChartsNode();
        return getChartBeans(chartsNode);
    }
    
    /**
     * Builds one bean per child node, in the order getChildrenNames returns them. Child names are
     * parsed directly as int chart ids, so a non-numeric name makes Integer.parseInt throw
     * NumberFormatException out of this method. When there are no children, or the array is null,
     * the result is the immutable Collections.emptyList(), so callers must not add to it.
     */
    List<ChartBean> getChartBeans(Preferences chartsNode) {
        String [] chartIds = PreferenceUtils.getChildrenNames(chartsNode);
        if (chartIds != null && chartIds.length != 0) {
            List<ChartBean> chartBeans = new ArrayList<ChartBean>();
            for (String chartId : chartIds) {
                Preferences chartNode = chartsNode.node(chartId);
                ChartBean chartBean = getChartBean(chartNode, Integer.parseInt(chartId));
                chartBeans.add(chartBean);
            }
            return chartBeans;
        } else {
            return Collections.emptyList();
        }
    }
    
    /**
     * Retrieves chart bean with given id.
     * 
     * @param chartId the chart id
     * @return chart bean
     */
    ChartBean getChartBean(int chartId) {
        Preferences chartsNode = MainPreferenceNodes.getChartsNode();
        ChartBean chartBean = null;
        if (PreferenceUtils.nodeExists(chartsNode, String.valueOf(chartId))) {
            Preferences chartNode = chartsNode.node(String.valueOf(chartId));
            chartBean = getChartBean(chartNode, chartId);
        }
        return chartBean;
    }
    
    /**
     * Retrieves chart bean.
     * 
     * @param chartNode the chart node
     * @param chartId the chart id
     * @return chart bean
     */
    ChartBean getChartBean(Preferences chartNode, int chartId) {
        // The period is restored, validated, and then passed as a one-element list to
        // ChartSettings so its saved settings are applied before it goes into the bean.
        JForexPeriod jForexPeriod = JForexPeriodPreferences.restoreJForexPeriod(chartNode);
        StorageUtils.validateJForexPeriod(jForexPeriod);
        ChartSettings.applySavedSettingsToPeriods(Collections.singletonList(jForexPeriod));
        
        // instrumentCount is absent (read as -1) when the node holds only unsuffixed
        // single-instrument keys, which selects the else branch below. isVerticalMovementEnabled
        // is an int flag, and only the value 1 turns off the padding minimum applied in the loop.
        int instrumentsCount = chartNode.getInt("instrumentCount", -1);
        int isVerticalMovementEnabled = chartNode.getInt("isVerticalMovementEnabled", 0);
        
        Instrument[] instruments;
        boolean[] instrumentsHidden;
        DataType.DataPresentationType[] instrumentPresentationTypes;
        double[] minPrices;
        double[] maxPrices;
        double[] yAxisPaddings;
        
        if (instrumentsCount != -1) {
            instruments = new Instrument [instrumentsCount];
            instrumentsHidden = new boolean [instrumentsCount];
            // Presentation types are stored for every instrument except the last, so this array
            // has one slot fewer. For example, a count of 3 gives slots 0 and 1, which are filled
            // while i + 1 < 3.
            instrumentPresentationTypes = new DataType.DataPresentationType [instrumentsCount - 1];
            
            minPrices = new double [instrumentsCount];
            maxPrices = new double [instrumentsCount];
            yAxisPaddings = new double [instrumentsCount];
            
            for (int i = 0; i < instrumentsCount; i++) {
                // Keys are the base name plus the instrument index, such as instrumentName0 and
                // instrumentName1; a missing name falls back to EURUSD.
                instruments[i] = Instrument.fromString(chartNode.get("instrumentName" + i, Instrument.EURUSD.toString()));
                instrumentsHidden[i] = chartNode.getBoolean("instrumentHidden" + i, false);
                
                if (i + 1 < instrumentsCount) {
                    // valueOf throws IllegalArgumentException if the stored string is not the name
                    // of a DataPresentationType constant.
                    instrumentPresentationTypes[i] = DataType.DataPresentationType.valueOf(chartNode.get("instrumentPresentationType" + i,
                            DataType.DataPresentationType.LINE.name()));
                }
                
                minPrices[i] = chartNode.getDouble("minPrice" + i, -1.0d);
                maxPrices[i] = chartNode.getDouble("maxPrice" + i, -1.0d);
                // Equal bounds are treated as no stored range. For example, min 1.1 and max 1.1
                // both become -1, the same result as when neither key exists.
                if (minPrices[i] == maxPrices[i]) {
                    minPrices[i] = -1.0d;
                    maxPrices[i] = -1.0d;
                }
                
                yAxisPaddings[i] = chartNode.getDouble("yAxisPadding" + i, 0.025d);
                // Unless vertical movement is enabled (flag 1), padding is raised to at least
                // 0.025: a stored 0.01 becomes 0.025, while a stored 0.1 stays 0.1. With flag 1 a
                // stored 0.0 is kept as is.
                if (isVerticalMovementEnabled != 1) {
                    yAxisPaddings[i] = Math.max(0.025d, yAxisPaddings[i]);
                }
            }
        } else {
            // Single-instrument layout: the count is forced to 1 and unsuffixed keys are read.
            // Unlike the indexed branch, padding defaults to -1.0 and is not clamped, and the
            // hidden flag is always false.
            instrumentsCount = 1;
            
            instruments = new Instrument [] {
                Instrument.fromString(chartNode.get("instrumentName", Instrument.EURUSD.toString()))
            };
            instrumentsHidden = new boolean [] {false};
            // Empty because the only instrument is also the last one, matching count - 1 = 0.
            instrumentPresentationTypes = new DataType.DataPresentationType [0];
            
            minPrices = new double [] {chartNode.getDouble("minPrice", -1.0d)};
            maxPrices = new double [] {chartNode.getDouble("maxPrice", -1.0d)};
            yAxisPaddings = new double [] {chartNode.getDouble("yAxisPadding", -1.0d)};
        }
        
        // Each enum key falls back to a fixed constant when missing, but a present and unknown
        // name makes valueOf throw IllegalArgumentException. usePeriodTimeZone goes through
        // Boolean.valueOf, which treats anything other than a case-insensitive "true" as false.
        ChartBean chartBean = new ChartBean(chartId, instrumentsCount, instruments, instrumentsHidden, instrumentPresentationTypes, jForexPeriod, 
                OfferSide.valueOf(chartNode.get("offerSideName", OfferSide.BID.name())), 
                Filter.valueOf(chartNode.get("filter", Filter.WEEKENDS.name())), 
                Boolean.valueOf(chartNode.get("usePeriodTimeZone", "false")),     
                DataType.DataPresentationType.valueOf(chartNode.get("candleType", DataType.DataPresentationType.CANDLE.name())),
                DataType.DataPresentationType.valueOf(chartNode.get("tickType", DataType.DataPresentationType.LINE.name())),
                DataType.DataPresentationType.valueOf(chartNode.get("priceRangeType", DataType.DataPresentationType.RANGE_BAR.name())),
                DataType.DataPresentationType.valueOf(chartNode.get("pointAndFigureType", DataType.DataPresentationType.BOX.name())),
                DataType.DataPresentationType.valueOf(chartNode.get("tradeBarType", DataType.DataPresentationType.BAR.name())),
                DataType.DataPresentationType.valueOf(chartNode.get("renkoType", DataType.DataPresentationType.BRICK.name())),
                DataType.DataPresentationType.valueOf(chartNode.get("nLineBreakType", DataType.DataPresentationType.RANGE_BAR.name())),
                DataType.DataPresentationType.valueOf(chartNode.get("kagiType", DataType.DataPresentationType.LINE.name()))
        );
        
        // Stays null when the key is absent; saveChartBean writes the title only when it is
        // non-null.
        chartBean.setCustomTitle(chartNode.get("customChartTitle", null));
        // These defaults pair with save's -1 sentinels. For example, a bean whose mouse-cursor
        // value is -1 gets no key written, so the next load reads 0; a missing auto-shift key
        // loads as 1 and a missing endTime as -1.
        chartBean.setMouseCursorVisible(chartNode.getInt("isMouseCursorVisible", 0));
        chartBean.setVerticalMovementEnabled(isVerticalMovementEnabled);
        chartBean.setPercentMode(chartNode.getBoolean("isPercentMode", false));
        chartBean.setVolumeMode(chartNode.getBoolean("isVolumeMode", false));
        chartBean.setEndTime(chartNode.getLong("endTime", -1));
        chartBean.setAutoShiftActive(chartNode.getInt("isAutoShiftActive", 1));
        chartBean.setChartShiftInPx(chartNode.getInt("chartShiftInPx", -1));
        chartBean.setDataUnitWidth(chartNode.getFloat("dataUnitWidth", -1.0f));
        chartBean.setMinPrice(minPrices);
        chartBean.setMaxPrice(maxPrices);
        chartBean.setYAxisPadding(yAxisPaddings);
        
        // A missing theme key stands for the default theme, because saveChartBean removes the key
        // when the theme has the default name. In that case the manager's current theme is used;
        // otherwise the theme is looked up by the stored name.
        String chartThemeName = chartNode.get("theme", null);
        IChartTheme theme;
        if (chartThemeName == null) {
            theme = ChartThemeManager.getInstance().getTheme();
            chartThemeName = theme.getName();
        } else {
            theme = ChartThemeManager.getInstance().getTheme(chartThemeName);
        }
        chartBean.setTheme(theme);
        
        // An empty map results when the ChartLayers node is absent; see getChartLayersVisibility.
        chartBean.setChartLayersVisibility(getChartLayersVisibility(chartNode));
        chartBean.setHistoricalTesterChart(chartNode.getBoolean("historicalTesterChart", false));
        
        // Two layouts are read. When a subPanels node exists, each child becomes a SubPanelBean;
        // otherwise separate per-property nodes keyed by sub-panel id are read into the bean's
        // maps. saveChartBean always creates the subPanels node, so a saved chart takes the first
        // branch on its next load.
        if (PreferenceUtils.nodeExists(chartNode, "subPanels")) {
            Preferences subPanelsNode = chartNode.node("subPanels");
            String [] subPanelIds = PreferenceUtils.getChildrenNames(subPanelsNode);
            if (subPanelIds != null) {
                for (String subPanelId : subPanelIds) {
                    Preferences subPanelNode = subPanelsNode.node(subPanelId);
                    
                    // A child whose name does not parse as an int is skipped, so the remaining sub
                    // panels still load.
                    try {
                        SubPanelBean subPanelBean = getSubPanelBean(subPanelNode, Integer.parseInt(subPanelId));
                        chartBean.addSubPanel(subPanelBean);
                    } catch (NumberFormatException exception) {
                        // ignore this sub panel bean
                    }
                }
            }
        } else {
            // Each stored height is applied to the sub panel the bean returns for that id.
            Map<Integer, Integer> subPanelHeights = getSubPanelHeights(chartNode);
            for (Map.Entry<Integer, Integer> entry : subPanelHeights.entrySet()) {
                chartBean.getSubPanel(entry.getKey()).setHeight(entry.getValue());
            }
            // These three setters can receive null when the matching node is absent. The heights,
            // scale, names and visibility readers always return a map instead.
            chartBean.setSubIndicatorMinValues(getSubIndicatorMinValues(chartNode));
            chartBean.setSubIndicatorMaxValues(getSubIndicatorMaxValues(chartNode));
            chartBean.setSubIndicatorPaddings(getSubIndicatorPaddings(chartNode));
            chartBean.setSubPanelsShowSecondaryScale(getSubPanelsShowSecondaryScale(chartNode));
            chartBean.setSubPanelsCombineScales(getSubPanelsCombineScales(chartNode));
            chartBean.setSubPanelsShowIndicatorNames(getSubPanelsShowIndicatorNames(chartNode));
            chartBean.setSubPanelsIndicatorsVisibility(getSubPanelsIndicatorsVisibility(chartNode));
            
        }
        chartBean.setChartTreeNodeExpanded(chartNode.getBoolean("chartTreeNodeExpanded", false));
        chartBean.setWidgetToolbarVisible(chartNode.getBoolean("chartWidgetToolbarVisible", true));
        
        // instant chart widget
        chartBean.getInstantChartWidgetWrapper().setVisible(chartNode.getBoolean("instantChartWidgetVisible", false));
        chartBean.getInstantChartWidgetWrapper().setPosX(chartNode.getFloat("instantChartWidgetX", 0.5f));
        chartBean.getInstantChartWidgetWrapper().setPosY(chartNode.getFloat("instantChartWidgetY", 0.01f));
        // The cached parent size is restored only when both width and height were stored. Save
        // writes them as a pair whenever a cached size exists, so if either reads -1 the size
        // stays unset.
        int w = chartNode.getInt("instantChartWidgetParentW", -1);
        int h = chartNode.getInt("instantChartWidgetParentH", -1);
        if (w > -1 && h > -1) {
            chartBean.getInstantChartWidgetWrapper().setCachedParentSize(new Dimension(w, h));
        }
        chartBean.getInstantChartWidgetWrapper().setSentimentIndexVisible(chartNode.getBoolean("instantChartWidgetShowSentimentIndex", true));
        chartBean.getInstantChartWidgetWrapper().setDaysRangeVisible(chartNode.getBoolean("instantChartWidgetShowDayRange", true));
        
        return chartBean;
    }

    /**
     * Returns an empty EnumMap when there is no ChartLayers node, and setChartLayersVisibility
     * writes nothing for an empty map, so the empty state survives a round trip. When the node
     * exists, every ChartLayer gets an entry, and a missing key takes the layer's own default.
     */
    private Map<ChartLayer, Boolean> getChartLayersVisibility(Preferences chartNode) {
        Map<ChartLayer, Boolean> result = new EnumMap<ChartLayer, Boolean>(ChartLayer.class);
        if(PreferenceUtils.nodeExists(chartNode, "ChartLayers")){
            Preferences layersNode = chartNode.node("ChartLayers");
            for (ChartLayer layer : ChartLayer.values()) {
                result.put(layer, layersNode.getBoolean(layer.name(), layer.isVisibleByDefault()));
            }
        }
        return result;
    }
    
    /**
     * Reads subIndicatorMinValues/<indicatorId>/minValue into a map keyed by indicator id. Returns
     * null, not an empty map, when the node is absent or getChildrenNames returns null. A
     * non-numeric child name throws NumberFormatException from Integer.valueOf here, whereas
     * getSubPanelBean catches it.
     */
    private Map<Integer, Double> getSubIndicatorMinValues(Preferences chartNode) {
        Map<Integer, Double> minValues = null;
        if (PreferenceUtils.nodeExists(chartNode, "subIndicatorMinValues")) {
            Preferences minValuesNode = chartNode.node("subIndicatorMinValues");
            String [] childrenNames = PreferenceUtils.getChildrenNames(minValuesNode);
            if (childrenNames != null) {
                minValues = new HashMap<Integer, Double>();
                for (String childName : childrenNames) {
                    Preferences subIndicatorNode = minValuesNode.node(childName);
                    minValues.put(Integer.valueOf(childName), subIndicatorNode.getDouble("minValue", -1.0d));
                }
            }
        }
        return minValues;
    }
    
    /**
     * Same shape as getSubIndicatorMinValues but reads maxValue, defaulting to -1.0, and likewise
     * returns null when the node is absent.
     */
    private Map<Integer, Double> getSubIndicatorMaxValues(Preferences chartNode) {
        Map<Integer, Double> maxValues = null;
        if (PreferenceUtils.nodeExists(chartNode, "subIndicatorMaxValues")) {
            Preferences maxValuesNode = chartNode.node("subIndicatorMaxValues");
            String [] childrenNames = PreferenceUtils.getChildrenNames(maxValuesNode);
            if (childrenNames != null) {
                maxValues = new HashMap<Integer, Double>();
                for (String childName : childrenNames) {
                    Preferences subIndicatorNode = maxValuesNode.node(childName);
                    maxValues.put(Integer.valueOf(childName), subIndicatorNode.getDouble("maxValue", -1.0d));
                }
            }
        }
        return maxValues;
    }
    
    /**
     * Same shape again for padding, except that a missing value defaults to 0.0 rather than -1.0.
     */
    private Map<Integer, Double> getSubIndicatorPaddings(Preferences chartNode) {
        Map<Integer, Double> paddings = null;
        if (PreferenceUtils.nodeExists(chartNode, "subIndicatorPaddings")) {
            Preferences paddingsNode = chartNode.node("subIndicatorPaddings");
            String [] childrenNames = PreferenceUtils.getChildrenNames(paddingsNode);
            if (childrenNames != null) {
                paddings = new HashMap<Integer, Double>();
                for (String childName : childrenNames) {
                    Preferences subIndicatorNode = paddingsNode.node(childName);
                    paddings.put(Integer.valueOf(childName), subIndicatorNode.getDouble("padding", 0.0d));
                }
            }
        }
        return paddings;
    }

    /**
     * Calls node() without checking existence first, so Preferences creates the subPanelHeights
     * node if it is absent. The result is always a map, empty when there are no children, and a
     * missing height reads as 0.
     */
    private Map<Integer, Integer> getSubPanelHeights(Preferences chartNode) {
        Map<Integer, Integer> subPanelHeights = new HashMap<Integer, Integer>();
        Preferences subPanelHeightsRootNode = chartNode.node("subPanelHeights");
        String [] childrenNames = PreferenceUtils.getChildrenNames(subPanelHeightsRootNode);
        if (childrenNames != null) {
            for (String childName : childrenNames) {
                Preferences subPanelNode = subPanelHeightsRootNode.node(childName);
                subPanelHeights.put(Integer.valueOf(childName), subPanelNode.getInt("height", 0));
            }
        }
        return subPanelHeights;
    }

    /**
     * Maps each sub-panel id to its showSecondaryScale flag, defaulting to false. Like the height
     * reader, it always returns a map and creates its node if needed.
     */
    private Map<Integer, Boolean> getSubPanelsShowSecondaryScale(Preferences chartNode) {
        Map<Integer, Boolean> subPanelsShowSecondaryScale = new HashMap<Integer, Boolean>();
        Preferences subPanelsNode = chartNode.node("subPanelsShowSecondaryScale");
        String [] childrenNames = PreferenceUtils.getChildrenNames(subPanelsNode);
        if (childrenNames != null) {
            for (String childName : childrenNames) {
                Preferences subPanelNode = subPanelsNode.node(childName);
                subPanelsShowSecondaryScale.put(Integer.valueOf(childName), subPanelNode.getBoolean("showSecondaryScale", false));
            }
        }
        return subPanelsShowSecondaryScale;
    }

    /**
     * Same pattern as the secondary-scale reader, but for the combineScales flag.
     */
    private Map<Integer, Boolean> getSubPanelsCombineScales(Preferences chartNode) {
        Map<Integer, Boolean> subPanelsCombineScales = new HashMap<Integer, Boolean>();
        Preferences subPanelsNode = chartNode.node("subPanelsCombineScales");
        String [] childrenNames = PreferenceUtils.getChildrenNames(subPanelsNode);
        if (childrenNames != null) {
            for (String childName : childrenNames) {
                Preferences subPanelNode = subPanelsNode.node(childName);
                subPanelsCombineScales.put(Integer.valueOf(childName), subPanelNode.getBoolean("combineScales", false));
            }
        }
        return subPanelsCombineScales;
    }

    /**
     * Same pattern again, but for the showIndicatorNames flag.
     */
    private Map<Integer, Boolean> getSubPanelsShowIndicatorNames(Preferences chartNode) {
        Map<Integer, Boolean> subPanelsShowIndicatorNames = new HashMap<Integer, Boolean>();
        Preferences subPanelsNode = chartNode.node("subPanelsShowIndicatorNames");
        String [] childrenNames = PreferenceUtils.getChildrenNames(subPanelsNode);
        if (childrenNames != null) {
            for (String childName : childrenNames) {
                Preferences subPanelNode = subPanelsNode.node(childName);
                subPanelsShowIndicatorNames.put(Integer.valueOf(childName), subPanelNode.getBoolean("showIndicatorNames", false));
            }
        }
        return subPanelsShowIndicatorNames;
    }

    /**
     * Reads three levels: a node per sub-panel id, under it a node per indicator id, and under
     * that one child per output index. The result maps sub-panel id to indicator id to the set of
     * those output indices.
     */
    private Map<Integer, Map<Integer, Set<Integer>>> getSubPanelsIndicatorsVisibility(Preferences chartNode) {
        Map<Integer, Map<Integer, Set<Integer>>> subPanelsIndicatorsVisibility = new HashMap<Integer, Map<Integer, Set<Integer>>>();
        Preferences subPanelsNode = chartNode.node("subPanelsIndicatorsVisibility");
        String [] childrenNames = PreferenceUtils.getChildrenNames(subPanelsNode);
        if (childrenNames != null) {
            for (String childName : childrenNames) {
                Preferences subPanelNode = subPanelsNode.node(childName);
                subPanelsIndicatorsVisibility.put(Integer.valueOf(childName), getIndicatorsVisibility(subPanelNode));
            }
        }
        return subPanelsIndicatorsVisibility;
    }

    /**
     * Builds the middle level: each child of a sub-panel node is an indicator id, and
     * getOutputsVisibility reads that node's own children.
     */
    private Map<Integer, Set<Integer>> getIndicatorsVisibility(Preferences subPanelNode) {
        Map<Integer, Set<Integer>> indicatorsVisibility = new HashMap<Integer, Set<Integer>>();
        String [] childrenNames = PreferenceUtils.getChildrenNames(subPanelNode);
        if (childrenNames != null) {
            for (String childName : childrenNames) {
                Preferences indicatorNode = subPanelNode.node(childName);
                indicatorsVisibility.put(Integer.valueOf(childName), getOutputsVisibility(indicatorNode));
            }
        }

        return indicatorsVisibility;
    }

    /**
     * Output indices are stored only as child node names with no values, so the set is just those
     * names parsed as ints. An indicator node without children gives an empty set.
     */
    private Set<Integer> getOutputsVisibility(Preferences indicatorNode) {
        Set<Integer> outputsVisibility = new HashSet<Integer>();
        String [] childrenNames = PreferenceUtils.getChildrenNames(indicatorNode);
        if (childrenNames != null) {
            for (String childName : childrenNames) {
                outputsVisibility.add(Integer.valueOf(childName));
            }
        }
        return outputsVisibility;
    }

    /**
     * Reverses saveSubPanelBean. Optional scalars are set only when their key exists (checked with
     * get and a null default), so a key that save removed for a null value leaves the bean's
     * initial value in place. Map children with non-numeric names are skipped one at a time.
     */
    private SubPanelBean getSubPanelBean(Preferences subPanelNode, int subPanelId) {
        SubPanelBean subPanelBean = new SubPanelBean(subPanelId);
        
        if (subPanelNode.get("height", null) != null) {
            subPanelBean.setHeight(subPanelNode.getInt("height", 0));
        }
        if (subPanelNode.get("showSecondaryScale", null) != null) {
            subPanelBean.setShowSecondaryScale(subPanelNode.getBoolean("showSecondaryScale", false));
        }
        if (subPanelNode.get("combineScales", null) != null) {
            subPanelBean.setCombineScales(subPanelNode.getBoolean("combineScales", false));
        }
        // Save always writes this flag, so it is read without a presence check, defaulting to
        // false.
        subPanelBean.setVerticalMovementEnabled(subPanelNode.getBoolean("isVerticalMovementEnabled", false));
        
        // node() creates this child if it is missing; a freshly created child has no children, so
        // at most an empty map is set.
        Preferences minValuesNode = subPanelNode.node("subIndicatorMinValues");
        String [] indicatorIds = PreferenceUtils.getChildrenNames(minValuesNode);
        if (indicatorIds != null) {
            Map<Integer, Double> minValues = new HashMap<Integer, Double>();
            for (String indicatorId : indicatorIds) {
                Preferences subIndicatorNode = minValuesNode.node(indicatorId);
                
                try {
                    // Integer.valueOf is the only call here that can throw NumberFormatException,
                    // and a bad id simply leaves that entry out.
                    minValues.put(Integer.valueOf(indicatorId), subIndicatorNode.getDouble("minValue", -1.0d));
                } catch (NumberFormatException exception) {
                    // ignore
                }
            }
            subPanelBean.setIndicatorMinValues(minValues);
        }
        
        Preferences maxValuesNode = subPanelNode.node("subIndicatorMaxValues");
        indicatorIds = PreferenceUtils.getChildrenNames(maxValuesNode);
        if (indicatorIds != null) {
            Map<Integer, Double> maxValues = new HashMap<Integer, Double>();
            for (String indicatorId : indicatorIds) {
                Preferences subIndicatorNode = maxValuesNode.node(indicatorId);
                
                try {
                    maxValues.put(Integer.valueOf(indicatorId), subIndicatorNode.getDouble("maxValue", -1.0d));
                } catch (NumberFormatException exception) {
                    // ignore
                }
            }
            subPanelBean.setIndicatorMaxValues(maxValues);
        }
        
        Preferences paddingsNode = subPanelNode.node("subIndicatorPaddings");
        indicatorIds = PreferenceUtils.getChildrenNames(paddingsNode);
        if (indicatorIds != null) {
            Map<Integer, Double> paddings = new HashMap<Integer, Double>();
            for (String indicatorId : indicatorIds) {
                Preferences subIndicatorNode = paddingsNode.node(indicatorId);
                try {
                    paddings.put(Integer.valueOf(indicatorId), subIndicatorNode.getDouble("padding", 0.0d));
                } catch (NumberFormatException exception) {
                    // ignore
                }
            }
            subPanelBean.setIndicatorPaddings(paddings);
        }
        if (subPanelNode.get("showIndicatorNames", null) != null) {
            subPanelBean.setShowIndicatorNames(subPanelNode.getBoolean("showIndicatorNames", false));
        }
        // Visibility is rebuilt per indicator. The catch surrounds the whole inner loop, so one
        // unparsable output index drops that indicator's entire set, while other indicators are
        // unaffected.
        Preferences indicatorsVisibilityNode = subPanelNode.node("indicatorsVisibility");
        indicatorIds = PreferenceUtils.getChildrenNames(indicatorsVisibilityNode);
        if (indicatorIds != null) {
            Map<Integer, Set<Integer>> indicatorsVisibility = new HashMap<Integer, Set<Integer>>();
            for (String indicatorId : indicatorIds) {
                Preferences subIndicatorNode = indicatorsVisibilityNode.node(indicatorId);
                String [] outputIndices = PreferenceUtils.getChildrenNames(subIndicatorNode);
                if (outputIndices != null) {
                    try {
                        Set<Integer> outputsVisibility = new HashSet<Integer>();
                        for (String outputIndex : outputIndices) {
                            outputsVisibility.add(Integer.valueOf(outputIndex));
                        }
                        indicatorsVisibility.put(Integer.valueOf(indicatorId), outputsVisibility);
                    } catch (NumberFormatException exception) {
                        // ignore
                    }
                }
            }
            subPanelBean.setIndicatorsVisibility(indicatorsVisibility);
        }
        
        return subPanelBean;
    }
    
    /**
     * Saves chart bean.
     * 
     * @param chartBean the chart bean
     */
    void saveChartBean(ChartBean chartBean) {
        Preferences chartNode = MainPreferenceNodes.getChartNode(chartBean.getId());
        saveChartBean(chartBean, chartNode);
    }
    
    /**
     * Writes every field into chartNode, which may be a chart's own node or the default template
     * node. Fields whose getter returns -1 or null are skipped, leaving any value stored earlier
     * under that key, whereas sub panels are rewritten each time. Ends by flushing the parent
     * node; Preferences.flush covers a node's descendants, so this persists chartNode too.
     */
    void saveChartBean(ChartBean chartBean, Preferences chartNode) {
        // Omitted for -1, in which case getChartBean falls into the single-instrument branch
        // unless a count is already stored.
        if (chartBean.getInstrumentsCount() != -1) {
            chartNode.putInt("instrumentCount", chartBean.getInstrumentsCount());
        }
        
        // Index i in each array is written with suffix i, matching the loader's keys. Null
        // instruments and presentation types are skipped, so the loader's defaults (EURUSD and
        // LINE) apply at those indices.
        Instrument[] instruments = chartBean.getInstruments();
        if (instruments != null) {
            for (int i = 0; i < instruments.length; i++) {
                if (instruments[i] != null) {
                    chartNode.put("instrumentName" + i, instruments[i].toString());
                }
            }
        }
        boolean[] instrumentsHidden = chartBean.getInstrumentsHidden();
        if (instrumentsHidden != null) {
            for (int i = 0; i < instrumentsHidden.length; i++) {
                chartNode.putBoolean("instrumentHidden" + i, instrumentsHidden[i]);
            }
        }
        
        DataType.DataPresentationType[] instrumentPresentationTypes = chartBean.getInstrumentPresentationTypes();
        if (instrumentPresentationTypes != null) {
            for (int i = 0; i < instrumentPresentationTypes.length; i++) {
                if (instrumentPresentationTypes[i] != null) {
                    chartNode.put("instrumentPresentationType" + i, instrumentPresentationTypes[i].name());
                }
            }
        }
        
        JForexPeriodPreferences.saveJForexPeriod(chartNode, chartBean.getJForexPeriod(), true);
        
        OfferSide offerSide = chartBean.getOfferSide();
        if (offerSide != null) {
            chartNode.put("offerSideName", offerSide.name());
        }
        Filter filter = chartBean.getFilter();
        if (filter != null) {
            chartNode.put("filter", filter.name());
        }
        // Each presentation type goes to the key getChartBean reads; the tick-bar type is stored
        // under tradeBarType.
        DataType.DataPresentationType candleType = chartBean.getTimePeriodPresentationType();
        if (candleType != null) {
            chartNode.put("candleType", candleType.name());
        }
        DataType.DataPresentationType tickType = chartBean.getTicksPresentationType();
        if (tickType != null) {
            chartNode.put("tickType", tickType.name());
        }
        DataType.DataPresentationType priceRangeType = chartBean.getPriceRangePresentationType();
        if (priceRangeType != null) {
            chartNode.put("priceRangeType", priceRangeType.name());
        }
        DataType.DataPresentationType pnfType = chartBean.getPointAndFigurePresentationType();
        if (pnfType != null) {
            chartNode.put("pointAndFigureType", pnfType.name());
        }
        DataType.DataPresentationType tickBarType = chartBean.getTickBarPresentationType();
        if (tickBarType != null) {
            chartNode.put("tradeBarType", tickBarType.name());
        }
        DataType.DataPresentationType renkoBarType = chartBean.getRenkoPresentationType();
        if (renkoBarType != null) {
            chartNode.put("renkoType", renkoBarType.name());
        }
        DataType.DataPresentationType nLineBreakType = chartBean.getNLineBreakPresentationType();
        if (nLineBreakType != null) {
            chartNode.put("nLineBreakType", nLineBreakType.name());
        }
        DataType.DataPresentationType kagiType = chartBean.getKagiPresentationType();
        if (kagiType != null) {
            chartNode.put("kagiType", kagiType.name());
        }
        
        // -1 is the "unset" value for these int fields. For example, vertical movement of -1
        // writes nothing, so the next load reads 0 and applies the padding minimum.
        int isMouseCursorVisible = chartBean.getMouseCursorVisible();
        if (isMouseCursorVisible != -1) {
            chartNode.putInt("isMouseCursorVisible", isMouseCursorVisible);
        }
        
        int isVerticalMovementEnabled = chartBean.getVerticalMovementEnabled();
        if (isVerticalMovementEnabled != -1) {
            chartNode.putInt("isVerticalMovementEnabled", isVerticalMovementEnabled);
        }
        
        // percentMode is a Boolean and is skipped when null, while volume mode is always written.
        Boolean percentMode = chartBean.isPercentMode();
        if (percentMode != null) {
            chartNode.putBoolean("isPercentMode", percentMode);
        }
        
        chartNode.putBoolean("isVolumeMode", chartBean.isVolumeMode());
        
        long endTime = chartBean.getEndTime();
        if (endTime != -1) {
            chartNode.putLong("endTime", endTime);
        }
        
        // Bounds and paddings are written for every index, including -1 values, so equal -1 bounds
        // load back as "no range".
        double [] minPrices = chartBean.getMinPrice();
        if (minPrices != null) {
            for (int i = 0; i < minPrices.length; i++) {
                chartNode.putDouble("minPrice" + i, minPrices[i]);
            }
        }
        
        double [] maxPrices = chartBean.getMaxPrice();
        if (maxPrices != null) {
            for (int i = 0; i < maxPrices.length; i++) {
                chartNode.putDouble("maxPrice" + i, maxPrices[i]);
            }
        }
        
        double [] yAxisPaddings = chartBean.getYAxisPadding();
        if (yAxisPaddings != null) {
            for (int i = 0; i < yAxisPaddings.length; i++) {
                chartNode.putDouble("yAxisPadding" + i, yAxisPaddings[i]);
            }
        }
        
        int autoShiftActive = chartBean.getAutoShiftActive();
        if (autoShiftActive != -1) {
            chartNode.putInt("isAutoShiftActive", autoShiftActive); 
        }

        int chartShiftInPx = chartBean.getChartShiftInPx();
        if (chartShiftInPx != -1) {
            chartNode.putInt("chartShiftInPx", chartShiftInPx);
        }

        // A value of exactly -1.0f marks the width as unset, and it is not written.
        float dataUnitWidth = chartBean.getDataUnitWidth();
        if (dataUnitWidth != -1.0f) {
            chartNode.putFloat("dataUnitWidth", dataUnitWidth);
        }
        
        // The default theme is stored as an absent key, so loading uses the manager's current
        // theme; any other name is written explicitly. A null theme or null name leaves the key as
        // it was.
        if (chartBean.getTheme() != null && chartBean.getTheme().getName() != null) {
            String themeName = chartBean.getTheme().getName();
            if (ChartThemeManager.getDefaultChartThemeName().equals(themeName)) {
                chartNode.remove("theme");
            } else {
                chartNode.put("theme", themeName);
            }
        }
        
        if (chartBean.getCustomTitle() != null) {
            chartNode.put("customChartTitle", chartBean.getCustomTitle());
        }
        // Writes nothing when the map is empty.
        setChartLayersVisibility(chartNode, chartBean.getChartLayersVisibility());
        
        chartNode.putBoolean("historicalTesterChart", chartBean.isHistoricalTesterChart());
        
        // Passed through PreferenceUtils.clearNode, then each sub panel is written under its id.
        // Creating this node makes getChartBean take the subPanels branch on the next load.
        Preferences subPanelsNode = chartNode.node("subPanels");
        PreferenceUtils.clearNode(subPanelsNode);
        for (SubPanelBean subPanelBean : chartBean.getSubPanels()) {
            Preferences subPanelNode = subPanelsNode.node(String.valueOf(subPanelBean.getId()));
            saveSubPanelBean(subPanelNode, subPanelBean);
        }
        
        //indicators
        for (IndicatorWrapper indicatorWrapper : chartBean.getIndicatorWrappers()) {
            IndicatorBean indicatorBean = new IndicatorBean(indicatorWrapper);
            indicatorPreferencesSaver.saveIndicatorBean(indicatorBean, chartNode);
            if (indicatorWrapper.getChartObjects() != null && !indicatorWrapper.getChartObjects().isEmpty()) {
                indicatorPreferencesSaver.saveChartObjects(indicatorWrapper.getId(), indicatorWrapper.getChartObjects(), chartNode);
            }
        }
        chartNode.putBoolean("usePeriodTimeZone", chartBean.isUsePeriodTimeZone());
        
        //draw
        drawingsPreferences.saveChartObjects(chartBean.getChartObjects(), chartNode);
        chartNode.putBoolean("chartTreeNodeExpanded", chartBean.isChartTreeNodeExpanded());
        chartNode.putBoolean("chartWidgetToolbarVisible", chartBean.isWidgetToolbarVisible());
        
        // instant chart widget
        chartNode.putBoolean("instantChartWidgetVisible", chartBean.getInstantChartWidgetWrapper().isVisible());
        chartNode.putFloat("instantChartWidgetX", chartBean.getInstantChartWidgetWrapper().getPosX());
        chartNode.putFloat("instantChartWidgetY", chartBean.getInstantChartWidgetWrapper().getPosY());
        // Width and height are written together only when a cached size exists, which matches the
        // loader's need for both values.
        if (chartBean.getInstantChartWidgetWrapper().getCachedParentSize() != null) {
            chartNode.putInt("instantChartWidgetParentW", chartBean.getInstantChartWidgetWrapper().getCachedParentSize().width);
            chartNode.putInt("instantChartWidgetParentH", chartBean.getInstantChartWidgetWrapper().getCachedParentSize().height);
        }
        chartNode.putBoolean("instantChartWidgetShowSentimentIndex", chartBean.getInstantChartWidgetWrapper().isSentimentIndexVisible());
        chartNode.putBoolean("instantChartWidgetShowDayRange", chartBean.getInstantChartWidgetWrapper().isDaysRangeVisible());
        
        // Flushing chartNode's parent also writes chartNode itself as its descendant.
        PreferenceUtils.flush(chartNode.parent());
    }

    /**
     * Each entry becomes a boolean under ChartLayers, named by the layer's enum name. Layers
     * missing from the map keep whatever was stored for them before.
     */
    private void setChartLayersVisibility(Preferences chartNode, Map<ChartLayer, Boolean> visibilityMap) {
        if (!visibilityMap.isEmpty()) {
            Preferences layersNode = chartNode.node("ChartLayers");
            for (Map.Entry<ChartLayer, Boolean> entry : visibilityMap.entrySet()) {
                layersNode.putBoolean(entry.getKey().name(), entry.getValue());
            }
        }
    }

    /**
     * A null optional value removes its key rather than writing a default, so getSubPanelBean,
     * which checks for each key, leaves that property unset. The three per-indicator map nodes and
     * the visibility node each go through PreferenceUtils.clearNode and are then refilled from the
     * bean.
     */
    private void saveSubPanelBean(Preferences subPanelNode, SubPanelBean subPanelBean) {
        if (subPanelBean.getHeight() != null) {
            subPanelNode.putInt("height", subPanelBean.getHeight());
        } else {
            subPanelNode.remove("height");
        }
        if (subPanelBean.isShowSecondaryScale() != null) {
            subPanelNode.putBoolean("showSecondaryScale", subPanelBean.isShowSecondaryScale());
        } else {
            subPanelNode.remove("showSecondaryScale");
        }
        if (subPanelBean.isCombineScales() != null) {
            subPanelNode.putBoolean("combineScales", subPanelBean.isCombineScales());
        } else {
            subPanelNode.remove("combineScales");
        }
        subPanelNode.putBoolean("isVerticalMovementEnabled", subPanelBean.isVerticalMovementEnabled());
        Preferences minValuesNode = subPanelNode.node("subIndicatorMinValues");
        PreferenceUtils.clearNode(minValuesNode);
        // The bean's map is iterated directly, so getIndicatorMinValues, and likewise the max,
        // padding and visibility getters below, must not return null.
        for (Map.Entry<Integer, Double> entry : subPanelBean.getIndicatorMinValues().entrySet()) {
            Preferences subIndicatorNode = minValuesNode.node(entry.getKey().toString());
            subIndicatorNode.putDouble("minValue", entry.getValue());
        }
        Preferences maxValuesNode = subPanelNode.node("subIndicatorMaxValues");
        PreferenceUtils.clearNode(maxValuesNode);
        for (Map.Entry<Integer, Double> entry : subPanelBean.getIndicatorMaxValues().entrySet()) {
            Preferences subIndicatorNode = maxValuesNode.node(entry.getKey().toString());
            subIndicatorNode.putDouble("maxValue", entry.getValue());
        }
        Preferences paddingsNode = subPanelNode.node("subIndicatorPaddings");
        PreferenceUtils.clearNode(paddingsNode);
        for (Map.Entry<Integer, Double> entry : subPanelBean.getIndicatorPaddings().entrySet()) {
            Preferences subIndicatorNode = paddingsNode.node(entry.getKey().toString());
            subIndicatorNode.putDouble("padding", entry.getValue());
        }
        if (subPanelBean.getShowIndicatorNames() != null) {
            subPanelNode.putBoolean("showIndicatorNames", subPanelBean.getShowIndicatorNames());
        } else {
            subPanelNode.remove("showIndicatorNames");
        }
        Preferences indicatorsVisibilityNode = subPanelNode.node("indicatorsVisibility");
        PreferenceUtils.clearNode(indicatorsVisibilityNode);
        // Output indices are stored as empty child nodes named by the index. For example,
        // indicator 5 with outputs {0, 2} becomes indicatorsVisibility/5/0 and
        // indicatorsVisibility/5/2, which getSubPanelBean reads back from the child names.
        for (Map.Entry<Integer, Set<Integer>> entry : subPanelBean.getIndicatorsVisibility().entrySet()) {
            Preferences subIndicatorNode = indicatorsVisibilityNode.node(entry.getKey().toString());
            for (Integer outputIdx : entry.getValue()) {
                subIndicatorNode.node(outputIdx.toString());
            }
        }
    }
    
    /**
     * Retrieves last used chart bean.
     * 
     * @return the last used chart bean
     */
    LastUsedChartBean getLastUsedChartBean() {
        Preferences chartsNode = MainPreferenceNodes.getLastUsedChartsNode();
        return restoreLastUsedChartBean(chartsNode);
    }
    
    /**
     * Every value has a fallback constant, so an empty node yields BID, CANDLE, LINE and the other
     * listed defaults, while an unknown stored name makes valueOf throw. The constructor receives
     * null in the position after the OHLC-adjacent kagi type, and the layer map comes from the
     * same reader used for chart nodes.
     */
    private LastUsedChartBean restoreLastUsedChartBean(Preferences chartsNode) {
        JForexPeriod jForexPeriod = JForexPeriodPreferences.restoreJForexPeriod(chartsNode);
        OfferSide offerSide = OfferSide.valueOf(chartsNode.get("offerSideName", OfferSide.BID.name()));
        DataType.DataPresentationType timePeriodPresentationType = DataType.DataPresentationType.valueOf(chartsNode.get("candleType", DataType.DataPresentationType.CANDLE.name()));
        DataType.DataPresentationType ticksPresentationType = DataType.DataPresentationType.valueOf(chartsNode.get("tickType", DataType.DataPresentationType.LINE.name()));
        DataType.DataPresentationType priceRangePresentationType = DataType.DataPresentationType.valueOf(chartsNode.get("priceRangeType", DataType.DataPresentationType.RANGE_BAR.name()));
        DataType.DataPresentationType pointAndFigurePresentationType = DataType.DataPresentationType.valueOf(chartsNode.get("pointAndFigureType", DataType.DataPresentationType.BOX.name()));
        DataType.DataPresentationType tickBarPresentationType = DataType.DataPresentationType.valueOf(chartsNode.get("tradeBarType", DataType.DataPresentationType.BAR.name()));
        DataType.DataPresentationType renkoPresentationType = DataType.DataPresentationType.valueOf(chartsNode.get("renkoType", DataType.DataPresentationType.BRICK.name()));
        DataType.DataPresentationType nLineBreakPresentationType = DataType.DataPresentationType.valueOf(chartsNode.get("nLineBreakType", DataType.DataPresentationType.RANGE_BAR.name()));
        DataType.DataPresentationType kagiPresentationType = DataType.DataPresentationType.valueOf(chartsNode.get("kagiType", DataType.DataPresentationType.LINE.name()));
        
        OhlcState ohlcState = OhlcState.valueOf(chartsNode.get("ohlcState", OhlcState.TOOLTIP.name()));
        
        LastUsedChartBean chartBean = new LastUsedChartBean(jForexPeriod, offerSide, timePeriodPresentationType, ticksPresentationType, 
                priceRangePresentationType, pointAndFigurePresentationType, tickBarPresentationType, renkoPresentationType, nLineBreakPresentationType, kagiPresentationType, null, ohlcState,
                getChartLayersVisibility(chartsNode));
        return chartBean;
    }
    
    /**
     * Saves last used chart bean.
     * 
     * @param chartBean the chart bean
     */
    void saveLastUsedChartBean(LastUsedChartBean chartBean) {
        // Unlike saveChartBean, this public method flushes the node itself rather than its parent.
        Preferences chartsNode = MainPreferenceNodes.getLastUsedChartsNode();
        saveLastUsedChartBean(chartBean, chartsNode);
        PreferenceUtils.flush(chartsNode);
    }
    
    /**
     * Mirrors restoreLastUsedChartBean. Null values are skipped, leaving any earlier stored value,
     * and layers are written only when the map is non-empty.
     */
    private void saveLastUsedChartBean(LastUsedChartBean chartBean, Preferences chartsNode) {
        JForexPeriodPreferences.saveJForexPeriod(chartsNode, chartBean.getJForexPeriod());
        OfferSide offerSide = chartBean.getOfferSide();
        if (offerSide != null) {
            chartsNode.put("offerSideName", offerSide.name());
        }
        DataType.DataPresentationType candleType = chartBean.getTimePeriodPresentationType();
        if (candleType != null) {
            chartsNode.put("candleType", candleType.name());
        }
        DataType.DataPresentationType tickType = chartBean.getTicksPresentationType();
        if (tickType != null) {
            chartsNode.put("tickType", tickType.name());
        }
        DataType.DataPresentationType priceRangeType = chartBean.getPriceRangePresentationType();
        if (priceRangeType != null) {
            chartsNode.put("priceRangeType", priceRangeType.name());
        }
        DataType.DataPresentationType pnfType = chartBean.getPointAndFigurePresentationType();
        if (pnfType != null) {
            chartsNode.put("pointAndFigureType", pnfType.name());
        }
        DataType.DataPresentationType tickBarType = chartBean.getTickBarPresentationType();
        if (tickBarType != null) {
            chartsNode.put("tradeBarType", tickBarType.name());
        }
        DataType.DataPresentationType renkoBarType = chartBean.getRenkoPresentationType();
        if (renkoBarType != null) {
            chartsNode.put("renkoType", renkoBarType.name());
        }
        DataType.DataPresentationType nLineBreakType = chartBean.getNLineBreakPresentationType();
        if (nLineBreakType != null) {
            chartsNode.put("nLineBreakType", nLineBreakType.name());
        }
        DataType.DataPresentationType kagiType = chartBean.getKagiPresentationType();
        if (kagiType != null) {
            chartsNode.put("kagiType", kagiType.name());
        }
        
        OhlcState ohlcState = chartBean.getOhlcState();
        if (ohlcState != null) {
            chartsNode.put("ohlcState", ohlcState.name());
        }
        
        setChartLayersVisibility(chartsNode, chartBean.getLayersVisibility());
    }
    
    /**
     * Uses the same PreferenceUtils.isEmpty test on the template node that getDefaultChartBean
     * uses to decide whether to return null.
     */
    boolean checkDefaultChartBeanExists() {
        Preferences chartNode = MainPreferenceNodes.getDefaultChartTemplateNode();
        return !PreferenceUtils.isEmpty(chartNode);
    }
    
    /**
     * Retrieves default chart template.
     * 
     * @return chart bean
     */
    ChartBean getDefaultChartBean() {
        Preferences chartNode = MainPreferenceNodes.getDefaultChartTemplateNode();
        if (PreferenceUtils.isEmpty(chartNode)) {
            return null;
        }
        ChartBean chartBean = getChartBean(chartNode, IdManager.getInstance().getNextId());
        
        List<IChartObject> chartObjects = drawingsPreferences.getDrawingsFor(chartNode);
        List<IndicatorWrapper> indicatorWrappers = indicatorPreferences.getIndicatorWrappers(chartBean, chartNode);
        chartBean.setChartObjects(chartObjects);
        chartBean.setIndicatorWrappers(indicatorWrappers);
        return chartBean;
    }
    
    /**
     * Saves default chart template.
     * 
     * @param chartBean the chart bean
     */
    void saveDefaultChartBean(ChartBean chartBean) {
        // Uses the full chart save, so the template node gets the same keys, sub panels,
        // indicators and drawings as a chart, and is flushed through its parent.
        Preferences chartNode = MainPreferenceNodes.getDefaultChartTemplateNode();
        saveChartBean(chartBean, chartNode);
    }
    
    /**
     * Resets default chart template by clearing its node.
     */
    void resetDefaultChartBean() {
        // Works only on the template node; charts under the charts node are not passed to
        // clearNode here.
        Preferences chartNode = MainPreferenceNodes.getDefaultChartTemplateNode();
        PreferenceUtils.clearNode(chartNode);
    }

}
