/*
 * Reads stored chart indicator settings from java.util.prefs nodes and builds an IndicatorBean for
 * each indicator of a chart, or a LastUsedIndicatorBean for one indicator name. Each indicator is
 * a child node whose sub-nodes hold per-input, per-output and per-parameter values. Small private
 * readers each turn one sub-node into an array, set or scalar, and the two entry points gather
 * their results into a bean. Before a chart indicator is read, patchIndicatorParams rewrites older
 * stored layouts in place, so the readers see the current layout. Missing values mostly fall back
 * to defaults or null, and some malformed entries are logged and skipped.
 */
package com.dalralix.dds2.greed.gui.settings;

import com.dalralix.api.IIndicators;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFTimeZone;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.indicators.DisplayMode;
import com.dalralix.api.indicators.LevelInfo;
import com.dalralix.api.indicators.OutputParameterInfo;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.math.indicators.IndicatorsProvider;
import com.dalralix.charts.persistence.IndicatorBean;
import com.dalralix.charts.persistence.LastUsedIndicatorBean;
import com.dalralix.dds2.greed.gui.ChartPreferenceConstants;
import com.dalralix.dds2.greed.util.IndicatorHelper;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no state of its own besides two collaborators, so every call reads the preference tree
 * afresh. The chart path also writes to it: it patches nodes and removes nameless indicator nodes.
 */
class IndicatorPreferencesLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(IndicatorPreferencesLoader.class);

    /**
     * Supplies the node name under which a last-used indicator is stored, and decodes that node's
     * saved levels.
     */
    private final IndicatorPreferences indicatorPreferences;
    private final JForexPeriodPreferences jForexPeriodPreferences;

    IndicatorPreferencesLoader(IndicatorPreferences indicatorPreferences,
                               JForexPeriodPreferences jForexPeriodPreferences) {
        this.indicatorPreferences = indicatorPreferences;
        this.jForexPeriodPreferences = jForexPeriodPreferences;
    }

    /**
     * Builds one bean per child of the chart's indicators node, skipping and deleting children
     * that have no indicator name. Beans appear in the order the child names are returned. Reading
     * a sub-node through node(...) creates it if it is absent, which the Preferences API does, so
     * loading can add empty sub-nodes to the tree.
     */
    List<IndicatorBean> getIndicatorBeans(Preferences chartNode) {
        List<IndicatorBean> indicatorBeans = new LinkedList<>();
        Preferences indicatorsNode = MainPreferenceNodes.getIndicatorsNode(chartNode);
        String[] ids = PreferenceUtils.getChildrenNames(indicatorsNode);
        for (String id : ids) {
            Preferences indicatorNode = indicatorsNode.node(id);
            // Patching must come before the name is read, because it can rename a deprecated
            // indicator or move a parameter into indicatorPeriod. The readers below then see the
            // updated values.
            patchIndicatorParams(indicatorNode);
            String name = indicatorNode.get("indicatorName", null);
            Integer subPanelId = indicatorNode.getInt("subPanelId", -1);
            // The numeric child id is the default display order. Integer.parseInt(id) runs even
            // when displayOrder is stored, so every child id must be a decimal integer. For
            // example, a child "3" with no displayOrder key gets display order 3.
            int displayOrder = indicatorNode.getInt("displayOrder", Integer.parseInt(id));
            // A node without indicatorName cannot be turned into a bean, so it is deleted from the
            // store rather than left for the next load.
            if (name == null) {
                PreferenceUtils.removeNode(indicatorNode);
            } else {
                Object[] indicatorParams = getIndicatorParams(indicatorNode);
                OfferSide[] offerSides = getOfferSides(indicatorNode);
                IIndicators.AppliedPrice[] appliedPrices = getAppliedPrices(indicatorNode);
                // Index 0 holds the parent indicator ids and index 1 their output indexes, one
                // entry per input. Both go to the bean as separate arrays.
                int[][] parentIndicators = getParentIndicators(indicatorNode);
                Color[] outputColors = getOutputColors(indicatorNode);
                Color[] outputColors2 = getOutputColors2(indicatorNode);
                boolean[] valuesOnChart = getValuesOnChart(indicatorNode);
                boolean[] showPopupInfo = getShowPopupInfos(indicatorNode);
                boolean[] showOutputs = getShowOutputs(indicatorNode);
                float[] opacityAlphas = getOpacityAlphas(indicatorNode);
                OutputParameterInfo.DrawingStyle[] drawingStyles = getDrawingStyles(indicatorNode);
                int[] lineWidths = getLineWidths(indicatorNode);
                int[] outputShifts = getOutputShifts(indicatorNode);
                int[] outputsDisplayOrder = getOutputsDisplayOrder(indicatorNode);

                Instrument instrument = getIndicatorInstrument(indicatorNode);
                Period period = getIndicatorPeriod(indicatorNode);
                JFTimeZone timeZone = getIndicatorTimeZone(indicatorNode);
                OfferSide offerSide = getIndicatorOfferSide(indicatorNode);
                int mode = indicatorNode.getInt("indicatorDisplayMode", 0);
                // Stored as the enum ordinal. A value outside the current range, for example -1 or
                // one past the last constant, falls back to CUSTOM_PERIOD_END instead of failing.
                DisplayMode displayMode = mode >= 0 && mode < DisplayMode.values().length
                                                            ? DisplayMode.values()[mode]
                                                            : DisplayMode.CUSTOM_PERIOD_END;
                boolean recalculateOnNewCandleOnly = indicatorNode.getBoolean("recalculateOnNewCandleOnly", false);
				Set<JForexPeriod> showingPeriods = getShowingPeriods(indicatorNode);

                boolean hidden = indicatorNode.getBoolean("indicatorHidden", false);
                Period basePeriod = getBasePeriod(indicatorNode);
                boolean highlightTimePeriodZone = indicatorNode.getBoolean("highlightTimePeriodZone", false);

                // The node name becomes the indicator id, so the same string that gives the
                // default display order also identifies the bean.
                indicatorBeans.add(new IndicatorBean(name, Integer.valueOf(id), subPanelId, displayOrder,
                    offerSides, appliedPrices, parentIndicators[0], parentIndicators[1], indicatorParams,
                    outputColors, outputColors2, valuesOnChart, showPopupInfo, showOutputs, opacityAlphas,
                    drawingStyles, lineWidths, outputShifts, outputsDisplayOrder,
                    null, null, instrument, period, timeZone, offerSide, displayMode, recalculateOnNewCandleOnly, showingPeriods,
                    hidden, basePeriod, highlightTimePeriodZone));
            }
        }
        return indicatorBeans;
    }

    /**
     * Preferences.node creates the chart node if it does not exist yet, so an unknown chart id
     * leaves a new node behind.
     */
    List<IndicatorBean> getIndicatorBeans(Integer chartId) {
        Preferences chartNodes = MainPreferenceNodes.getChartsNode();
        Preferences chartNode = chartNodes.node(chartId.toString());
        return getIndicatorBeans(chartNode);
    }

    /**
     * Returns null when no stored entry exists for the name, when it has no lastUsedDate, or when
     * any exception occurs while reading. The exception is logged, not rethrown. Unlike the chart
     * path, no patching is applied and parent indicators are not read.
     */
    LastUsedIndicatorBean getLastUsedIndicatorByName(String indicatorName) {
        try {
            String nodeName = indicatorPreferences.getIndicatorNodeName(indicatorName);
            Preferences lastUsedIndicatorsPrefs = MainPreferenceNodes.getLastUsedIndicatorsNode();
            // nodeExists is checked first because node(...) would create an empty entry for a name
            // that was never stored.
            if (!lastUsedIndicatorsPrefs.nodeExists(nodeName)) {
                return null;
            }
            Preferences indicatorNode = lastUsedIndicatorsPrefs.node(nodeName);
            // Long.MIN_VALUE serves as the "not set" marker. An entry without a timestamp is
            // treated as absent, even if its other sub-nodes exist.
            long time = indicatorNode.getLong("lastUsedDate", Long.MIN_VALUE);
            if (time == Long.MIN_VALUE) {
                return null;
            }
            
            Object[] indicatorParams = getIndicatorParams(indicatorNode);
            OfferSide[] offerSides = getOfferSides(indicatorNode);
            IIndicators.AppliedPrice[] appliedPrices = getAppliedPrices(indicatorNode);
            Color[] outputColors = getOutputColors(indicatorNode);
            Color[] outputColors2 = getOutputColors2(indicatorNode);
            boolean[] valuesOnChart = getValuesOnChart(indicatorNode);
            boolean[] showPopupInfo = getShowPopupInfos(indicatorNode);
            boolean[] showOutputs = getShowOutputs(indicatorNode);
            float[] opacityAlphas = getOpacityAlphas(indicatorNode);
            OutputParameterInfo.DrawingStyle[] drawingStyles = getDrawingStyles(indicatorNode);
            int[] lineWidths = getLineWidths(indicatorNode);
            int[] outputShifts = getOutputShifts(indicatorNode);
            int[] outputsDisplayOrder = getOutputsDisplayOrder(indicatorNode);
            // Levels are only loaded for last-used entries. The chart beans above receive null in
            // the matching constructor slot.
            List<LevelInfo> levelInfoList = indicatorPreferences.loadLevelInfosFromNode(indicatorNode);

            Instrument instrument = getIndicatorInstrument(indicatorNode);
            Period period = getIndicatorPeriod(indicatorNode);
            JFTimeZone timeZone = getIndicatorTimeZone(indicatorNode);
            OfferSide offerSide = getIndicatorOfferSide(indicatorNode);
            int mode = indicatorNode.getInt("indicatorDisplayMode", 0);
            DisplayMode displayMode = mode >= 0 && mode < DisplayMode.values().length
                                                        ? DisplayMode.values()[mode]
                                                        : DisplayMode.CUSTOM_PERIOD_END;
            boolean recalculateOnNewCandleOnly = indicatorNode.getBoolean("recalculateOnNewCandleOnly", false);
            Set<JForexPeriod> showingPeriods = getShowingPeriods(indicatorNode);

            // A last-used template is always restored as visible, whatever was stored for the
            // chart indicator it came from.
            boolean hidden = false;
            Period basePeriod = getBasePeriod(indicatorNode);
            boolean highlightTimePeriodZone = indicatorNode.getBoolean("highlightTimePeriodZone", false);

            return new LastUsedIndicatorBean(indicatorName, offerSides, appliedPrices, indicatorParams,
                outputColors, outputColors2, valuesOnChart, showPopupInfo, showOutputs, opacityAlphas,
                drawingStyles, lineWidths, outputShifts, outputsDisplayOrder, time,
                null, levelInfoList, instrument, period, timeZone, offerSide, displayMode, recalculateOnNewCandleOnly, showingPeriods,
                hidden, basePeriod, highlightTimePeriodZone);
        } catch (Exception e) {
            // Any failure in the block above, from a missing node to a bad enum name, ends here,
            // and the method then returns null.
            LOGGER.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * Returns null when the key is absent. Otherwise the stored string is resolved with
     * Instrument.valueOf.
     */
    private Instrument getIndicatorInstrument(Preferences indicatorNode) {
        String instrument = indicatorNode.get("indicatorInstrument", null);
        return instrument != null ? Instrument.valueOf(instrument) : null;
    }

    /**
     * The period is kept in the string form produced by PreferenceUtils.convertPeriodToString, the
     * same form the patches below write. A missing key gives null.
     */
    private Period getIndicatorPeriod(Preferences indicatorNode) {
        String period = indicatorNode.get("indicatorPeriod", null);
        return period != null ? PreferenceUtils.convertStringToPeriod(period) : null;
    }

    /**
     * Null when no time zone was stored. Otherwise the stored string is resolved by name.
     */
    private JFTimeZone getIndicatorTimeZone(Preferences indicatorNode) {
        String timeZone = indicatorNode.get("indicatorTimeZone", null);
        return timeZone != null ? JFTimeZone.valueOf(timeZone) : null;
    }
    
    /**
     * Null when no indicator-wide offer side was stored. The per-input sides are read separately
     * by getOfferSides.
     */
    private OfferSide getIndicatorOfferSide(Preferences indicatorNode) {
        String offerSide = indicatorNode.get("indicatorOfferSide", null);
        return offerSide != null ? OfferSide.valueOf(offerSide) : null;
    }

    /**
     * Returns null when the indicatorShowingPeriods sub-node does not exist, and an empty set when
     * it exists with no children. Callers can therefore tell "never stored" from "stored as
     * empty".
     */
    private Set<JForexPeriod> getShowingPeriods(Preferences indicatorNode) {
        Set<JForexPeriod> showingPeriods = null;
        try {
            if (indicatorNode.nodeExists("indicatorShowingPeriods")) {
                showingPeriods = new HashSet<>();
                Preferences periodsNode = indicatorNode.node("indicatorShowingPeriods");
                String[] periodIds = PreferenceUtils.getChildrenNames(periodsNode);
                for (String periodId : periodIds) {
                    Preferences periodNode = periodsNode.node(periodId);
                    // Each child node holds one serialized period, which JForexPeriodPreferences
                    // decodes. Duplicates collapse in the HashSet.
                    JForexPeriod period = JForexPeriodPreferences.restoreJForexPeriod(periodNode);
                    showingPeriods.add(period);
                }
            }
        } catch (BackingStoreException ex) {
            // On a store failure the method returns whatever was collected so far: null if the
            // sub-node check failed, or a partial set.
            LOGGER.error(ex.getMessage(), ex);
        }
        
        return showingPeriods;
    }
    
    /**
     * Same string format and null rule as getIndicatorPeriod, but read from the separate
     * indicatorBasePeriod key.
     */
    private Period getBasePeriod(Preferences indicatorNode) {
        String period = indicatorNode.get("indicatorBasePeriod", null);
        return period != null ? PreferenceUtils.convertStringToPeriod(period) : null;
    }

    /**
     * One color per child of indicatorColors, in child-name order. Each child stores a signed
     * decimal ARGB int.
     */
    private Color[] getOutputColors(Preferences indicatorNode) {
        List<Color> colors = new LinkedList<>();
        Preferences colorsNode = indicatorNode.node("indicatorColors");
        String[] colorIds = PreferenceUtils.getChildrenNames(colorsNode);
        for (String colorId : colorIds) {
            Preferences colorNode = colorsNode.node(colorId);
            // The literal string "null" stands for "no color" and is kept as a null entry, so
            // output positions stay aligned.
            String rgb = colorNode.get("colorValue", "null");
            if ("null".equals(rgb)) {
                colors.add(null);
            } else {
                // The int is read with its alpha byte kept. For example, "-16777216" is 0xFF000000
                // and gives fully opaque black.
                colors.add(new Color(Integer.valueOf(rgb), true));
            }
        }
        return colors.toArray(new Color[colors.size()]);
    }
    
    private Color[] getOutputColors2(Preferences indicatorNode) {
        List<Color> colors = new LinkedList<>();
        Preferences colorsNode = indicatorNode.node("indicatorColors2");
        String[] colorIds = PreferenceUtils.getChildrenNames(colorsNode);
        // With no secondary colors stored, the primary output colors are reused, so both arrays
        // always have the same source when the second is empty.
        if (colorIds.length == 0) {
            return getOutputColors(indicatorNode);
        }
        for (String colorId : colorIds) {
            Preferences colorNode = colorsNode.node(colorId);
            String rgb = colorNode.get("colorValue", "null");
            if ("null".equals(rgb)) {
                colors.add(null);
            } else {
                colors.add(new Color(Integer.valueOf(rgb), true));
            }
        }
        return colors.toArray(new Color[colors.size()]);
    }

    /**
     * Each key of indicatorValuesOnChart is an output index, and its boolean value says whether
     * that output's value is shown on the chart. The same pattern is used by the popup-info,
     * show-output and opacity readers.
     */
    private boolean[] getValuesOnChart(Preferences indicatorNode) {
        boolean[] valuesOnChart = null;
        Preferences valuesNode = indicatorNode.node("indicatorValuesOnChart");
        try {
            String[] outputIdxs = valuesNode.keys();
            if (outputIdxs != null) {
                // The array length is the number of keys, not the largest index plus one. For keys
                // "0" and "2" the length is 2, so index 2 is out of range. That entry is logged
                // and skipped, and slot 1 stays false.
                valuesOnChart = new boolean[outputIdxs.length];
                for (String outputIdx : outputIdxs) {
                    try {
                        Integer id = Integer.parseInt(outputIdx);
                        // A key that is not a number, or whose index does not fit, is skipped with
                        // a debug log rather than failing the whole indicator.
                        valuesOnChart[id] = valuesNode.getBoolean(outputIdx, false);
                    } catch (NumberFormatException | IndexOutOfBoundsException ex) {
                        LOGGER.debug("Incorrect preferences were stored.", ex);
                    }
                }
            }
        } catch (BackingStoreException ex) {
            // On a store failure the method returns null, or a partly filled array if the failure
            // came after allocation.
            LOGGER.debug("Error reading properties from indicator node " + indicatorNode.name(), ex);
        }
        return valuesOnChart;
    }

    private boolean[] getShowPopupInfos(Preferences indicatorNode) {
        boolean[] showPopupInfo = null;
        Preferences popupInfosNode = indicatorNode.node("indicatorShowOutputPopupInfo");
        try {
            // Keys are output indexes of the popup-info flags. A missing slot defaults to false,
            // as in getValuesOnChart.
            String[] outputIdxs = popupInfosNode.keys();
            if (outputIdxs != null) {
                showPopupInfo = new boolean[outputIdxs.length];
                for (String outputIdx : outputIdxs) {
                    try {
                        Integer id = Integer.parseInt(outputIdx);
                        showPopupInfo[id] = popupInfosNode.getBoolean(outputIdx, false);
                    } catch (NumberFormatException | IndexOutOfBoundsException ex) {
                        LOGGER.debug("Incorrect preferences were stored.", ex);
                    }
                }
            }
        } catch (BackingStoreException ex) {
            LOGGER.debug("Error reading properties from indicator node " + indicatorNode.name(), ex);
        }
        return showPopupInfo;
    }

    private boolean[] getShowOutputs(Preferences indicatorNode) {
        boolean[] showOutputs = null;
        Preferences outputsNode = indicatorNode.node("indicatorShowOutput");
        try {
            String[] outputIdxs = outputsNode.keys();
            if (outputIdxs != null) {
                showOutputs = new boolean[outputIdxs.length];
                for (String outputIdx : outputIdxs) {
                    try {
                        Integer id = Integer.parseInt(outputIdx);
                        // Unlike the other flag readers, a missing value here defaults to true, so
                        // an output is shown unless it was explicitly stored as hidden.
                        showOutputs[id] = outputsNode.getBoolean(outputIdx, true);
                    } catch (NumberFormatException | IndexOutOfBoundsException ex) {
                        LOGGER.debug("Incorrect preferences were stored.", ex);
                    }
                }
            }
        } catch (BackingStoreException ex) {
            LOGGER.debug("Error reading properties from indicator node " + indicatorNode.name(), ex);
        }
        return showOutputs;
    }

    /**
     * Builds the indicator's optional-parameter values as an Object array ordered by numeric
     * parameter id. Each child of indicatorParameters holds a paramType tag and a paramValue, and
     * the tag decides how the value is decoded.
     */
    private Object[] getIndicatorParams(Preferences indicatorNode) {
        List<Object> params = new LinkedList<>();
        Preferences paramsNode = indicatorNode.node("indicatorParameters");
        String[] paramIds = PreferenceUtils.getChildrenNames(paramsNode);
        if (paramIds != null) {
            // Sorts numerically rather than by text, because text order would put "10" before "2".
            // Arrays.asList writes through to paramIds, so the loop below sees the sorted order.
            Collections.sort(Arrays.asList(paramIds), new Comparator<String>() {
                @Override
                public int compare(String s1, String s2) {
                    try {
                        Long l1 = Long.valueOf(s1);
                        Long l2 = Long.valueOf(s2);
                        return l1.compareTo(l2);
                    } catch (Exception e) {
                        // A non-numeric id compares equal to anything. Collections.sort is stable,
                        // so such ids keep their relative position instead of aborting the sort.
                        return 0;
                    }
                }
            });
            for (String paramId : paramIds) {
                Preferences paramNode = paramsNode.node(paramId);
                String paramType = paramNode.get("paramType", null);
                if (paramType == null) {
                    // Parameters without a type, or with an unrecognised type, are left out
                    // entirely. Later values then move down one position, because the result is
                    // positional and not keyed by id.
                    continue;
                }
                if (paramType.equals("INTEGER")) {
                    // Missing numeric values default to -1, missing booleans to false, and missing
                    // strings to null.
                    params.add(Integer.valueOf(paramNode.getInt("paramValue", -1)));
                } else if (paramType.equals("DOUBLE")) {
                    params.add(Double.valueOf(paramNode.getDouble("paramValue", -1)));
                } else if (paramType.equals("BOOLEAN")) {
                    params.add(Boolean.valueOf(paramNode.getBoolean("paramValue", false)));
                } else if (paramType.equals("STRING")) {
                    params.add(paramNode.get("paramValue", null));
                } else if (paramType.equals("COLOR")) {
                    String color = paramNode.get("paramValue", "null");
                    if ("null".equals(color)) {
                        params.add(null);
                    } else {
                        // Colors use the same signed ARGB decimal form as the output colors, with
                        // "null" meaning no color.
                        params.add(new Color(Integer.valueOf(color), true));
                    }
                } else if (paramType.equals("PERIOD")) {
                    String period = paramNode.get("paramValue", "null");
                    if ("null".equals(period)) {
                        params.add(null);
                    } else {
                        // Unlike indicatorPeriod, a PERIOD parameter is stored as a Period
                        // constant name and resolved with Period.valueOf.
                        params.add(Period.valueOf(period));
                    }
                } else if (paramType.equals("INSTRUMENT")) {
                    String instr = paramNode.get("paramValue", "null");
                    if ("null".equals(instr)) {
                        params.add(null);
                    } else {
                        // Instruments are resolved with Instrument.fromString, which matches the
                        // toString form written by the CORREL_2INSTRUMENTS patch below.
                        params.add(Instrument.fromString(instr));
                    }
                }
            }
        }
        return params.toArray();
    }

    /**
     * One applied price per input, in child-name order. Each child stores a constant name under
     * priceValue, and a missing value is passed to valueOf as null.
     */
    private IIndicators.AppliedPrice[] getAppliedPrices(Preferences indicatorNode) {
        List<IIndicators.AppliedPrice> prices = new LinkedList<>();
        Preferences pricesNode = indicatorNode.node("indicatorsPricesForCandles");
        String[] priceIds = PreferenceUtils.getChildrenNames(pricesNode);
        for (String priceId : priceIds) {
            Preferences priceNode = pricesNode.node(priceId);
            String priceValue = priceNode.get("priceValue", null);
            prices.add(IIndicators.AppliedPrice.valueOf(priceValue));
        }
        return prices.toArray(new IIndicators.AppliedPrice[prices.size()]);
    }

    /**
     * One offer side per input, read the same way as the applied prices. The PIVOT and
     * CUSTOMCANDLE patches delete input "1" here so these arrays match the new input count.
     */
    private OfferSide[] getOfferSides(Preferences indicatorNode) {
        List<OfferSide> offerSides = new LinkedList<>();
        Preferences sidesNodes = indicatorNode.node("indicatorsSides");
        String[] sideIds = PreferenceUtils.getChildrenNames(sidesNodes);
        for (String sideId : sideIds) {
            Preferences sideNode = sidesNodes.node(sideId);
            String sideValue = sideNode.get("sideValue", null);
            offerSides.add(OfferSide.valueOf(sideValue));
        }
        return offerSides.toArray(new OfferSide[offerSides.size()]);
    }

    /**
     * Returns two parallel arrays of equal length, one slot per child of parentIndicators. A
     * missing id or output index defaults to -1.
     */
    private int[][] getParentIndicators(Preferences indicatorNode) {
        Preferences parentIndicatorsNode = indicatorNode.node("parentIndicators");
        String[] inputIndexes = PreferenceUtils.getChildrenNames(parentIndicatorsNode);
        int[] parentIndicatorIds = new int[inputIndexes.length];
        int[] parentIndicatorOutputIndexes = new int[inputIndexes.length];
        for (int i = 0; i < inputIndexes.length; i++) {
            Preferences parentIndicatorNode = parentIndicatorsNode.node(inputIndexes[i]);
            String parentIndicatorId = parentIndicatorNode.get("parentIndicatorId", "-1");
            String parentIndicatorOutputIndex = parentIndicatorNode.get("parentIndicatorOutputIndex", "-1");
            try {
                parentIndicatorIds[i] = Integer.parseInt(parentIndicatorId);
                parentIndicatorOutputIndexes[i] = Integer.parseInt(parentIndicatorOutputIndex);
            } catch (NumberFormatException ex) {
                parentIndicatorIds[i] = -1;
                parentIndicatorOutputIndexes[i] = -1;
            }
        }
        return new int[][]{parentIndicatorIds, parentIndicatorOutputIndexes};
    }

    /**
     * Keys are output indexes. A key present with an unreadable value defaults to fully opaque 1f,
     * while an index with no key stays 0f.
     */
    private float[] getOpacityAlphas(Preferences indicatorNode) {
        float[] opacityAlphas = null;
        Preferences opacityAlphasNode = indicatorNode.node("indicatorOpacityAlphas");
        try {
            String[] outputIdxs = opacityAlphasNode.keys();
            if (outputIdxs != null) {
                opacityAlphas = new float[outputIdxs.length];
                for (String outputIdx : outputIdxs) {
                    try {
                        Integer id = Integer.parseInt(outputIdx);
                        opacityAlphas[id] = opacityAlphasNode.getFloat(outputIdx, 1f);
                    } catch (NumberFormatException | IndexOutOfBoundsException ex) {
                        LOGGER.debug("Incorrect preferences were stored.", ex);
                    }
                }
            }
        } catch (BackingStoreException ex) {
            LOGGER.debug("Error reading properties from indicator node " + indicatorNode.name(), ex);
        }
        return opacityAlphas;
    }

    /**
     * All or nothing: if any child lacks drawingStyleValue, or names an unknown style, the whole
     * result is null. An empty node also gives null, never an empty array.
     */
    private OutputParameterInfo.DrawingStyle[] getDrawingStyles(Preferences indicatorNode) {
        List<OutputParameterInfo.DrawingStyle> drawingStyles = new LinkedList<>();
        Preferences drawingStylesNode = indicatorNode.node("indicatorDrawingStyles");
        String[] drawingStylesIds = PreferenceUtils.getChildrenNames(drawingStylesNode);
        for (String drawingStylesId : drawingStylesIds) {
            Preferences node = drawingStylesNode.node(drawingStylesId);
            String drawingStyle = node.get("drawingStyleValue", null);
            if (drawingStyle == null) {
                return null;
            }
            try {
                drawingStyles.add(OutputParameterInfo.DrawingStyle.valueOf(drawingStyle));
            } catch (Exception ex) {
                return null;
            }
        }
        if (drawingStyles.size() == 0) {
            return null;
        }
        return drawingStyles.toArray(new OutputParameterInfo.DrawingStyle[drawingStyles.size()]);
    }

    /**
     * Returns null when no widths are stored, otherwise one width per child in child-name order. A
     * child without lineWidthValue gets width 1.
     */
    private int[] getLineWidths(Preferences indicatorNode) {
        Preferences lineWidthsNode = indicatorNode.node("indicatorLineWidths");
        String[] ids = PreferenceUtils.getChildrenNames(lineWidthsNode);
        
        if (ids == null || ids.length == 0) {
            return null;
        }
        int[] lineWidths = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            Preferences node = lineWidthsNode.node(ids[i]);
            lineWidths[i] = node.getInt("lineWidthValue", 1);
        }
        return lineWidths;
    }
    
    /**
     * Null when no shifts are stored. A child without outputShiftValue shifts by 0. The ICHIMOKU
     * patch below writes into this node.
     */
    private int[] getOutputShifts(Preferences indicatorNode) {
        Preferences shiftsNode = indicatorNode.node("indicatorOutputShifts");
        String[] ids = PreferenceUtils.getChildrenNames(shiftsNode);
        
        if (ids == null || ids.length == 0) {
            return null;
        }
        int[] shifts = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            Preferences node = shiftsNode.node(ids[i]);
            shifts[i] = node.getInt("outputShiftValue", 0);
        }
        return shifts;    
    }
    
    /**
     * Null when nothing is stored. A child without outputDisplayOrder gets -1.
     */
    private int[] getOutputsDisplayOrder(Preferences indicatorNode) {
        Preferences displayOrderNode = indicatorNode.node("indicatorOutputsDisplayOrder");
        String[] ids = PreferenceUtils.getChildrenNames(displayOrderNode);
        
        if (ids == null || ids.length == 0) {
            return null;
        }
        int[] outputsDisplayOrder = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            Preferences node = displayOrderNode.node(ids[i]);
            outputsDisplayOrder[i] = node.getInt("outputDisplayOrder", -1);
        }
        return outputsDisplayOrder;    
    }
    
    // Rewrites stored settings of indicators whose parameter layout has changed, and renames deprecated indicators.
    private void patchIndicatorParams(Preferences indicatorNode) {
        // Every write below goes straight to the preference node, so the patched layout is what
        // later loads see. Each branch is guarded by a check that its old layout is still present,
        // so running the patch again leaves the node unchanged.
        try {
            String name = indicatorNode.get("indicatorName", null);
            if (name == null) {
                return;
            }
            // The map gives, per indicator name, the id of a PERIOD parameter that the indicator
            // no longer takes. The branches below are else-if, so an indicator in this map gets
            // none of the other name-specific patches.
            if (ChartPreferenceConstants.REMOVED_PERIOD_PARAMS.containsKey(name)) {
                Preferences paramsNode = indicatorNode.node("indicatorParameters");
                String paramId = Integer.toString(ChartPreferenceConstants.REMOVED_PERIOD_PARAMS.get(name));
                if (paramsNode.nodeExists(paramId)) {
                    Preferences paramNode = paramsNode.node(paramId);
                    String paramType = paramNode.get("paramType", null);
                    if ("PERIOD".equals(paramType)) {
                        String period = paramNode.get("paramValue", "null");
                        if (!"null".equals(period)) {
                            // The Period constant name from the parameter is converted to the
                            // indicatorPeriod string form that getIndicatorPeriod reads back.
                            period = PreferenceUtils.convertPeriodToString(Period.valueOf(period));
                            indicatorNode.put("indicatorPeriod", period);
                        }
                        paramNode.removeNode();
                        if (name.contains("PIVOT")) {
                            // PIVOT indicators lose their second input along with the period
                            // parameter, so the second side and price entries are dropped to keep
                            // the input arrays aligned.
                            indicatorNode.node("indicatorsSides").node("1").removeNode();
                            indicatorNode.node("indicatorsPricesForCandles").node("1").removeNode();
                        } else if (name.equals("ICHIMOKU_CUSTOM_PERIOD")) {
                            indicatorNode.put("indicatorName", "ICHIMOKU");
                            Preferences sidesNode = indicatorNode.node("indicatorsSides");
                            sidesNode.node("1").removeNode();
                            sidesNode.node("2").removeNode();
                            Preferences pricesNode = indicatorNode.node("indicatorsPricesForCandles");
                            pricesNode.node("1").removeNode();
                            pricesNode.node("2").removeNode();
                            // Parameter "1" holds the Ichimoku shift. For a shift of 26, output
                            // 002 is shifted by -26 and outputs 003 to 005 by +26, then output 5's
                            // opacity is set to fully opaque.
                            int shift = paramsNode.node("1").getInt("paramValue", 0);
                            Preferences outputShiftsNode = indicatorNode.node("indicatorOutputShifts");
                            outputShiftsNode.node("002").putInt("outputShiftValue", -shift);
                            outputShiftsNode.node("003").putInt("outputShiftValue",  shift);
                            outputShiftsNode.node("004").putInt("outputShiftValue",  shift);
                            outputShiftsNode.node("005").putInt("outputShiftValue",  shift);
                            indicatorNode.node("indicatorOpacityAlphas").putFloat("5", 1f);
                        }
                    }
                }
            }
            else if (name.equals("CAMPIVOT2") 
                    || name.equals("FIBPIVOT2") 
                    || name.equals("WOODPIVOT2")
                    || name.equals("MURRCH2")) {
                Preferences paramsNode = indicatorNode.node("indicatorParameters");
                // MURRCH2 receives the new BOOLEAN parameter at id 2, and the three pivot
                // indicators at id 0. It is only added when absent, with the value true.
                String nodeName = name.equals("MURRCH2") ? "2" : "0";
                if (!paramsNode.nodeExists(nodeName)) {
                    Preferences paramNode = paramsNode.node(nodeName);
                    paramNode.put("paramType", "BOOLEAN");
                    paramNode.putBoolean("paramValue", true);
                }
            }
            else if (name.equals("VOLUMEEXT")) {
                if (indicatorNode.node("indicatorParameters").nodeExists("0")) {
                // The old integer parameter 0 selected the chart style: 0 maps to HISTOGRAM and
                // any other value to LINE. The result is moved into output 000's drawing style and
                // the parameter is removed.
                OutputParameterInfo.DrawingStyle drawingStyle 
                        = indicatorNode.node("indicatorParameters").node("0").getInt("paramValue", 0) == 0
                                ? OutputParameterInfo.DrawingStyle.HISTOGRAM
                                : OutputParameterInfo.DrawingStyle.LINE;
                indicatorNode.node("indicatorParameters").node("0").removeNode();
                indicatorNode.node("indicatorDrawingStyles").node("000").put("drawingStyleValue", drawingStyle.toString());
                }
            } else if (name.equals("MAMA")) {
                Preferences paramsNode = indicatorNode.node("indicatorParameters");
                // Older MAMA settings lack parameter 2, so it is added as INTEGER 32. Settings
                // that already have it keep their stored value.
                if (!paramsNode.nodeExists("2")) {
                    Preferences paramNode = paramsNode.node("2");
                    paramNode.put("paramType", "INTEGER");
                    paramNode.putInt("paramValue", 32);
                }
            } else if (name.equals("TDI")) {
                Preferences paramsNode = indicatorNode.node("indicatorParameters");
                // A parameter 7 marks the old TDI layout. It is removed, and when no levels exist
                // yet, three dashed gray levels at 32, 50 and 68 are written, serialized with
                // PreferenceUtils.object2Bytes.
                if (paramsNode.nodeExists("7")) {
                    paramsNode.node("7").removeNode();
                    Preferences levelsNode = indicatorNode.node("indicatorLevels");
                    if (levelsNode.childrenNames().length == 0) {
                        LevelInfo[] levelInfos = {
                                new LevelInfo("", 32.0d, OutputParameterInfo.DrawingStyle.DASH_LINE, Color.GRAY, 1, 1f),
                                new LevelInfo("", 50.0d, OutputParameterInfo.DrawingStyle.DASH_LINE, Color.GRAY, 1, 1f),
                                new LevelInfo("", 68.0d, OutputParameterInfo.DrawingStyle.DASH_LINE, Color.GRAY, 1, 1f)
                        };
                        for (int i = 0; i < levelInfos.length; i++) {
                            Preferences levelNode = levelsNode.node(String.valueOf(i));
                            levelNode.putByteArray("levelContent", PreferenceUtils.object2Bytes(levelInfos[i]));
                        }
                    }
                }
            } else if (name.equals("CUSTOMCANDLE")) {
                Preferences paramsNode = indicatorNode.node("indicatorParameters");
                if (paramsNode.nodeExists("0")) {
                    Preferences paramNode = paramsNode.node("0");
                    int paramValue = paramNode.getInt("paramValue", -1);
                    if (paramValue != -1) {
                        // The stored int is mapped to a predefined Period and saved as
                        // indicatorPeriod. The per-output visual sub-nodes are deleted so the
                        // readers above return empty or null for them instead of values that no
                        // longer match the outputs.
                        Period period = IndicatorHelper.PeriodParameterMapper.mapToPredefPeriodOrdinal(paramValue);
                        String periodStr = PreferenceUtils.convertPeriodToString(period);
                        indicatorNode.put("indicatorPeriod", periodStr);
                    }
                    paramNode.removeNode();
                    indicatorNode.node("indicatorsSides").node("1").removeNode();
                    indicatorNode.node("indicatorsPricesForCandles").node("1").removeNode();
                    indicatorNode.node("indicatorColors").removeNode();
                    indicatorNode.node("indicatorColors2").removeNode();
                    indicatorNode.node("indicatorDrawingStyles").removeNode();
                    indicatorNode.node("indicatorLineWidths").removeNode();
                    indicatorNode.node("indicatorOpacityAlphas").removeNode();
                    indicatorNode.node("indicatorOutputShifts").removeNode();
                }
            } else if (name.equals("CORREL_2INSTRUMENTS")) {
                Preferences paramsNode = indicatorNode.node("indicatorParameters");
                for (int i = 1; i <= 2; i++) {
                    Preferences paramNode = paramsNode.node(Integer.toString(i));
                    String paramType = paramNode.get("paramType", null);
                    // Parameters 1 and 2 were stored as Instrument ordinals. They are rewritten as
                    // INSTRUMENT names, for example ordinal 0 becomes
                    // Instrument.values()[0].toString(). An out-of-range ordinal loses its value,
                    // which later reads back as null.
                    if ("INTEGER".equals(paramType)) {
                        paramNode.put("paramType", "INSTRUMENT");
                        int paramValue = paramNode.getInt("paramValue", -1);
                        if (paramValue >= 0 && paramValue < Instrument.size()) {
                            paramNode.put("paramValue", Instrument.values()[paramValue].toString());
                        } else {
                            paramNode.remove("paramValue");
                        }
                    }
                }
            } else if (name.equals("KDJ")) {
                Preferences paramsNode = indicatorNode.node("indicatorParameters");
                // A parameter 7 marks the old KDJ layout. Parameters 1, 6 and 7 are dropped, 2 to
                // 5 move down to 1 to 4, and new parameters 5 = -2 and 6 = 3 are added.
                if (paramsNode.nodeExists("7")) {
                    paramsNode.node("1").removeNode();
                    paramsNode.node("6").removeNode();
                    paramsNode.node("7").removeNode();
                    // Ascending order matters. Parameter i is read and deleted before slot i-1 is
                    // written, and that slot's old value was either dropped or already moved, so
                    // no value is overwritten before it is read.
                    for (int i = 2; i <= 5; i++) {
                        Preferences oldParamNode = paramsNode.node(Integer.toString(i));
                        int oldValue = oldParamNode.getInt("paramValue", -1);
                        oldParamNode.removeNode();
                        Preferences newParamNode = paramsNode.node(Integer.toString(i - 1));
                        newParamNode.put("paramType", "INTEGER");
                        newParamNode.putInt("paramValue", oldValue);
                    }
                    Preferences paramNode = paramsNode.node("5");
                    paramNode.put("paramType", "INTEGER");
                    paramNode.putInt("paramValue", -2);
                    paramNode = paramsNode.node("6");
                    paramNode.put("paramType", "INTEGER");
                    paramNode.putInt("paramValue", 3);
                }
            }
            // Renaming comes after the layout patches so they match the stored name. The check
            // uses the name read at the start, not the ICHIMOKU name written above.
            if (IndicatorsProvider.isIndicatorDeprecated(name)) {
                name = IndicatorsProvider.getIndicatorReplacement(name);
                indicatorNode.put("indicatorName", name);
            }
        } catch (BackingStoreException ex) {
            // A store failure stops patching partway. Writes made before it are kept, and loading
            // continues with whatever layout results.
            LOGGER.error(ex.getMessage(), ex);
        }
    }
}
