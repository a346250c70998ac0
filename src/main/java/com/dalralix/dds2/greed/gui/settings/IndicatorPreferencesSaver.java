/*
 * Writes an indicator's settings into a java.util.prefs tree under a chart's node. The main path
 * is saveIndicatorBean: it gets the indicator's node, named by the indicator id, and writes name,
 * sub-panel and display order. It then calls saveIndicatorParams, saveAdvancedSettings,
 * saveChartObjects and saveLevelInfoList, and flushes the chart node. Array-valued properties
 * become children or keys named by element index. Most groups delete their old subtree before
 * rewriting, so a shorter array leaves no stale tail. Drawings go to an "indicatorDrawings"
 * subtree, named by the hash of each drawing's key.
 */
package com.dalralix.dds2.greed.gui.settings;

import com.dalralix.api.IChartObject;
import com.dalralix.api.IIndicators;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.indicators.LevelInfo;
import com.dalralix.api.indicators.OutputParameterInfo;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.persistence.IndicatorBean;
import com.dalralix.dds2.greed.gui.IChartObjectCommon;

import java.awt.Color;
import java.util.List;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("Duplicates")
class IndicatorPreferencesSaver {

    private static final Logger LOGGER = LoggerFactory.getLogger(IndicatorPreferencesSaver.class);
    private final JForexPeriodPreferences jForexPeriodPreferences;

    IndicatorPreferencesSaver(JForexPeriodPreferences jForexPeriodPreferences) {
        this.jForexPeriodPreferences = jForexPeriodPreferences;
    }

    /**
     * Each optional value is written with put when present and removed when null, so clearing a
     * setting on the bean also clears it in storage instead of leaving the last saved value.
     */
    void saveAdvancedSettings(IndicatorBean indicatorBean, Preferences indicatorNode) {
        if (indicatorBean.getInstrument() != null) {
            indicatorNode.put("indicatorInstrument", indicatorBean.getInstrument().name());
        } else {
            indicatorNode.remove("indicatorInstrument");
        }
        if (indicatorBean.getPeriod() != null) {
            indicatorNode.put("indicatorPeriod", PreferenceUtils.convertPeriodToString(indicatorBean.getPeriod()));
        } else {
            indicatorNode.remove("indicatorPeriod");
        }
        if (indicatorBean.getTimeZone() != null) {
            indicatorNode.put("indicatorTimeZone", indicatorBean.getTimeZone().name());
        } else {
            indicatorNode.remove("indicatorTimeZone");
        }
        if (indicatorBean.getOfferSide() != null) {
            indicatorNode.put("indicatorOfferSide", indicatorBean.getOfferSide().name());
        } else {
            indicatorNode.remove("indicatorOfferSide");
        }
        // The display mode is stored as an enum ordinal, so reordering that enum changes how
        // stored values read back; a null mode is written as 0, which is the same as the first
        // constant.
        indicatorNode.putInt("indicatorDisplayMode", (indicatorBean.getDisplayMode() != null)
            ? indicatorBean.getDisplayMode().ordinal()
            : 0);
        indicatorNode.putBoolean("recalculateOnNewCandleOnly", indicatorBean.isRecalculateOnNewCandleOnly());
        indicatorNode.putBoolean("indicatorHidden", indicatorBean.isHidden());
        if (indicatorBean.getBasePeriod() != null) {
            indicatorNode
                .put("indicatorBasePeriod", PreferenceUtils.convertPeriodToString(indicatorBean.getBasePeriod()));
        } else {
            indicatorNode.remove("indicatorBasePeriod");
        }
        indicatorNode.putBoolean("highlightTimePeriodZone", indicatorBean.isHighlightTimePeriodZone());
        // The nodeExists check can throw BackingStoreException; if it does, the error is logged
        // and the showing periods are not rewritten, while the keys written above stay.
        try {
            if (indicatorNode.nodeExists("indicatorShowingPeriods")) {
                PreferenceUtils.removeNode(indicatorNode.node("indicatorShowingPeriods"));
            }
            Set<JForexPeriod> showingPeriods = indicatorBean.getShowingPeriods();
            // Children are named "0", "1", … in the set's iteration order; a null set leaves no
            // node at all, while an empty set creates an empty node.
            if (showingPeriods != null) {
                Preferences periodsNode = indicatorNode.node("indicatorShowingPeriods");
                int i = 0;
                for (JForexPeriod period : showingPeriods) {
                    Preferences periodNode = periodsNode.node(Integer.toString(i));
                    JForexPeriodPreferences.saveJForexPeriod(periodNode, period);
                    i++;
                }
            }
        } catch (BackingStoreException ex) {
            LOGGER.error(ex.getMessage(), ex);
        }
    }

    /**
     * Looks up the chart node for the id, then runs the full indicator save against it.
     */
    void saveIndicatorBean(Integer chartId, IndicatorBean indicatorBean) {
        Preferences chartNode = MainPreferenceNodes.getChartNode(chartId);
        saveIndicatorBean(indicatorBean, chartNode);
    }

    /**
     * A null or empty list does nothing; each bean is saved, and the chart node flushed, one at a
     * time.
     */
    void saveIndicatorBeans(List<IndicatorBean> indicatorBeans, Preferences chartNode) {
        if ((indicatorBeans != null) && !indicatorBeans.isEmpty()) {
            for (IndicatorBean indicatorBean : indicatorBeans) {
                saveIndicatorBean(indicatorBean, chartNode);
            }
        }
    }

    void saveIndicatorParams(IndicatorBean indicatorBean, Preferences indicatorNode) {
        Object[] optParams = indicatorBean.getOptParams();
        // The parameter subtree is only removed when there is at least one parameter, so an empty
        // array leaves any earlier "indicatorParameters" node as it was.
        if (optParams.length > 0) {
            PreferenceUtils.removeNode(indicatorNode.node("indicatorParameters"));
            Preferences paramsNode = indicatorNode.node("indicatorParameters");
            // Each parameter gets a child named by its index, holding a "paramType" tag and a
            // "paramValue"; a value of a type not listed below still creates the child but writes
            // neither key.
            for (int i = 0; i < optParams.length; i++) {
                Preferences paramNode = paramsNode.node(Integer.toString(i));
                Object param = optParams[i];
                if (param instanceof Integer) {
                    paramNode.put("paramType", "INTEGER");
                    paramNode.putInt("paramValue", (Integer) param);
                } else if (param instanceof Double) {
                    paramNode.put("paramType", "DOUBLE");
                    paramNode.putDouble("paramValue", (Double) param);
                } else if (param instanceof Boolean) {
                    paramNode.put("paramType", "BOOLEAN");
                    paramNode.putBoolean("paramValue", (Boolean) param);
                } else if (param instanceof String) {
                    paramNode.put("paramType", "STRING");
                    paramNode.put("paramValue", (String) param);
                } else if (param instanceof Color) {
                    paramNode.put("paramType", "COLOR");
                    // getRGB packs alpha and RGB into one int, stored as decimal text; for
                    // example, opaque red is 0xFFFF0000, which is saved as "-65536".
                    paramNode.put("paramValue", Integer.toString(((Color) param).getRGB()));
                } else if (param instanceof Period) {
                    paramNode.put("paramType", "PERIOD");
                    paramNode.put("paramValue", ((Period) param).name());
                } else if (param instanceof Instrument) {
                    paramNode.put("paramType", "INSTRUMENT");
                    paramNode.put("paramValue", param.toString());
                }
            }

        }

        // Sides and applied prices are read for their length without a null check, so the bean
        // must return arrays here, possibly empty.
        OfferSide[] sides = indicatorBean.getSidesForTicks();
        // node() creates the child if absent, and removeNode then deletes it, so old entries are
        // gone whichever branch follows.
        PreferenceUtils.removeNode(indicatorNode.node("indicatorsSides"));
        if (sides.length > 0) {
            Preferences sidesNode = indicatorNode.node("indicatorsSides");
            for (int i = 0; i < sides.length; i ++) {
                Preferences sideNode = sidesNode.node(Integer.toString(i));
                sideNode.put("sideValue", sides[i].name());
            }
        }

        IIndicators.AppliedPrice[] pricesForCandles = indicatorBean.getAppliedPricesForCandles();
        PreferenceUtils.removeNode(indicatorNode.node("indicatorsPricesForCandles"));
        if (pricesForCandles.length > 0) {
            Preferences pricesNode = indicatorNode.node("indicatorsPricesForCandles");
            for (int i = 0; i < pricesForCandles.length; i ++) {
                Preferences priceNode = pricesNode.node(Integer.toString(i));
                priceNode.put("priceValue", pricesForCandles[i].name());
            }
        }

        int[] parentIndicatorIds = indicatorBean.getParentIndicatorIds();
        int[] parentIndicatorOutputIndexes = indicatorBean.getParentIndicatorOutputIndexes();

        PreferenceUtils.removeNode(indicatorNode.node("parentIndicators"));
        // Ids and output indexes are written only as matched pairs: if either array is null or
        // their lengths differ, no parent links are stored at all.
        if (parentIndicatorIds != null && parentIndicatorIds.length > 0
                && parentIndicatorOutputIndexes != null && parentIndicatorOutputIndexes.length == parentIndicatorIds.length) {
            Preferences parentIndicatorsNode = indicatorNode.node("parentIndicators");
            for (int i = 0; i < parentIndicatorIds.length; i++) {
                Preferences parentIndicatorNode = parentIndicatorsNode.node(Integer.toString(i));
                // Pair i is kept in one child node, so an id and its output index can't drift
                // apart on reload.
                parentIndicatorNode.put("parentIndicatorId", Integer.toString(parentIndicatorIds[i]));
                parentIndicatorNode.put("parentIndicatorOutputIndex", Integer.toString(parentIndicatorOutputIndexes[i]));
            }
        }

        Color[] outputColors = indicatorBean.getOutputColors();
        PreferenceUtils.removeNode(indicatorNode.node("indicatorColors"));
        if (outputColors != null && outputColors.length > 0) {
            Preferences colorsNode = indicatorNode.node("indicatorColors");
            for (int i = 0; i < outputColors.length; i++) {
                // "%03d" pads to three digits so child names sort in index order as text: index 7
                // becomes "007" and 12 becomes "012", while 1000 and above widen to four digits.
                Preferences colorNode = colorsNode.node(String.format("%03d", i));
                if (outputColors[i] == null) {
                    // A null entry is kept as the literal text "null" so the positions of later
                    // colors don't shift.
                    colorNode.put("colorValue", "null");
                    continue;
                }
                colorNode.put("colorValue", Integer.toString(outputColors[i].getRGB()));
            }
        }

        Color[] outputColors2 = indicatorBean.getOutputColors2();
        PreferenceUtils.removeNode(indicatorNode.node("indicatorColors2"));
        if (outputColors2 != null && outputColors2.length > 0) {
            Preferences colorsNode = indicatorNode.node("indicatorColors2");
            for (int i = 0; i < outputColors2.length; i++) {
                Preferences colorNode = colorsNode.node(String.format("%03d", i));
                if (outputColors2[i] == null) {
                    colorNode.put("colorValue", "null");
                    continue;
                }
                colorNode.put("colorValue", Integer.toString(outputColors2[i].getRGB()));
            }
        }

        boolean[] valuesOnChart = indicatorBean.getShowValuesOnChart();
        PreferenceUtils.removeNode(indicatorNode.node("indicatorValuesOnChart"));
        // Here a non-null empty array still creates an empty node, unlike the color groups, which
        // need at least one element. Each flag is a key named by its index on a single node, not a
        // child node.
        if (valuesOnChart != null) {
            Preferences valuesNode = indicatorNode.node("indicatorValuesOnChart");
            for (int i = 0; i < valuesOnChart.length; i++) {
                valuesNode.putBoolean(Integer.toString(i), valuesOnChart[i]);
            }
        }

        boolean[] showPopupInfo = indicatorBean.getShowPopupInfo();
        PreferenceUtils.removeNode(indicatorNode.node("indicatorShowOutputPopupInfo"));
        if (showPopupInfo != null) {
            Preferences popupInfosNode = indicatorNode.node("indicatorShowOutputPopupInfo");
            for (int i = 0; i < showPopupInfo.length; i++) {
                popupInfosNode.putBoolean(Integer.toString(i), showPopupInfo[i]);
            }
        }

        boolean[] showOutputs = indicatorBean.getShowOutputs();
        PreferenceUtils.removeNode(indicatorNode.node("indicatorShowOutput"));
        if (showOutputs != null) {
            Preferences outputsNode = indicatorNode.node("indicatorShowOutput");
            for (int i = 0; i < showOutputs.length; i++) {
                outputsNode.putBoolean(Integer.toString(i), showOutputs[i]);
            }
        }

        float[] opacityAlphas = indicatorBean.getOpacityAlphas();
        PreferenceUtils.removeNode(indicatorNode.node("indicatorOpacityAlphas"));
        // Same layout as the boolean groups: one key per output index, holding the float alpha.
        if (null != opacityAlphas) {
            Preferences opacityAlphasNode = indicatorNode.node("indicatorOpacityAlphas");
            for (int i = 0; i < opacityAlphas.length; i++) {
                opacityAlphasNode.putFloat(Integer.toString(i), opacityAlphas[i]);
            }
        }

        OutputParameterInfo.DrawingStyle[] drawingStyles = indicatorBean.getDrawingStyles();
        PreferenceUtils.removeNode(indicatorNode.node("indicatorDrawingStyles"));
        if (drawingStyles != null && drawingStyles.length > 0) {
            Preferences drawingStylesNode = indicatorNode.node("indicatorDrawingStyles");
            for (int i = 0; i < drawingStyles.length; i ++) {
                Preferences node = drawingStylesNode.node(String.format("%03d", i));
                // String concatenation turns each style into its toString text, and a null element
                // into "null", without throwing.
                node.put("drawingStyleValue", drawingStyles[i] + "");
            }
        }

        int[] lineWidths = indicatorBean.getLineWidths();
        PreferenceUtils.removeNode(indicatorNode.node("indicatorLineWidths"));
        if (lineWidths != null && lineWidths.length > 0) {
            Preferences lineWidthsNode = indicatorNode.node("indicatorLineWidths");
            for (int i = 0; i < lineWidths.length; i ++) {
                Preferences node = lineWidthsNode.node(String.format("%03d", i));
                node.putInt("lineWidthValue", lineWidths[i]);
            }
        }

        int[] outputShifts = indicatorBean.getOutputShifts();
        PreferenceUtils.removeNode(indicatorNode.node("indicatorOutputShifts"));
        if (outputShifts != null && outputShifts.length > 0) {
            Preferences outputShiftsNode = indicatorNode.node("indicatorOutputShifts");
            for (int i = 0; i < outputShifts.length; i ++) {
                Preferences node = outputShiftsNode.node(String.format("%03d", i));
                node.putInt("outputShiftValue", outputShifts[i]);
            }
        }

        int[] outputsDisplayOrder = indicatorBean.getOutputsDisplayOrder();
        PreferenceUtils.removeNode(indicatorNode.node("indicatorOutputsDisplayOrder"));
        if (outputsDisplayOrder != null && outputsDisplayOrder.length > 0) {
            Preferences displayOrderNode = indicatorNode.node("indicatorOutputsDisplayOrder");
            for (int i = 0; i < outputsDisplayOrder.length; i++) {
                Preferences node = displayOrderNode.node(String.format("%03d", i));
                node.putInt("outputDisplayOrder", outputsDisplayOrder[i]);
            }
        }
    }

    /**
     * Parameters are written before advanced settings, then drawings and levels, and the chart
     * node is flushed last so everything written above is persisted together.
     */
    void saveIndicatorBean(IndicatorBean indicatorBean, Preferences chartNode) {
        Preferences indicatorsNode = MainPreferenceNodes.getIndicatorsNode(chartNode);
        // The node is named by the id, so saving the same id again writes over the same node
        // instead of adding a second one.
        Preferences indicatorNode = indicatorsNode.node(String.valueOf(indicatorBean.getId()));
        indicatorNode.put("indicatorName", indicatorBean.getName());
        indicatorNode.putInt("subPanelId", indicatorBean.getSubPanelId());
        indicatorNode.putInt("displayOrder", indicatorBean.getDisplayOrder());
        saveIndicatorParams(indicatorBean, indicatorNode);
        saveAdvancedSettings(indicatorBean, indicatorNode);
        // The chart node is passed instead of indicatorNode because saveChartObject finds the
        // indicator node again from the id.
        saveChartObjects(indicatorBean.getId(), indicatorBean.getChartObjects(), chartNode);
        saveLevelInfoList(indicatorBean, indicatorNode);
        PreferenceUtils.flush(chartNode);
    }

    void saveLevelInfoList(IndicatorBean indicatorBean, Preferences indicatorNode) {
        // Both the children and the node's own keys are cleared, so neither old level nodes nor
        // stray values under "indicatorLevels" survive a save with fewer levels.
        Preferences indicatorLevelsNode = indicatorNode.node("indicatorLevels");
        PreferenceUtils.dropChildren(indicatorLevelsNode);
        PreferenceUtils.clear(indicatorLevelsNode);
        List<LevelInfo> levelInfoList = indicatorBean.getLevelInfoList();
        if (levelInfoList != null && !levelInfoList.isEmpty()) {
            for (int i = 0; i < levelInfoList.size(); i++) {
                LevelInfo levelInfo = levelInfoList.get(i);
                Preferences levelNode = indicatorLevelsNode.node(String.valueOf(i));
                // Each LevelInfo is serialized to bytes; putByteArray stores them Base64-encoded,
                // and Preferences caps value length, so an oversized level makes it throw
                // IllegalArgumentException.
                levelNode.putByteArray("levelContent", PreferenceUtils.object2Bytes(levelInfo));
            }
        }
        // When called from saveIndicatorBean, the chart node is flushed again right after this.
        PreferenceUtils.flush(indicatorNode);
    }

    /**
     * Null entries are skipped; drawings already stored for this indicator are not removed here,
     * so a save can only add or overwrite.
     */
    void saveChartObjects(int indicatorId, List<IChartObject> drawings, Preferences chartNode) {
        if ((drawings != null) && !drawings.isEmpty()) {
            for (IChartObject chartObject : drawings) {
                if (chartObject == null){
                    continue;
                }
                saveChartObject(indicatorId, chartObject, chartNode);
            }
        }
    }

    /**
     * Takes a chart panel id and looks up its chart node before saving the single drawing.
     */
    void saveChartObject(int chartPanelId, int indicatorId, IChartObject drawing) {
        Preferences chartNode = MainPreferenceNodes.getChartNode(chartPanelId);
        saveChartObject(indicatorId, drawing, chartNode);
    }

    void saveChartObject(int indicatorId, IChartObject drawing, Preferences chartNode) {
        Preferences indicatorsNode = MainPreferenceNodes.getIndicatorsNode(chartNode);
        Preferences indicatorNode = indicatorsNode.node(String.valueOf(indicatorId));
        Preferences indicatorDrawingsNode = indicatorNode.node("indicatorDrawings");
        // The child name is the hash of the drawing's key: saving the same key again overwrites
        // its node, and two keys with equal hashes share one node.
        Preferences drawingNode = indicatorDrawingsNode.node(String.valueOf(drawing.getKey().hashCode()));
        drawingNode.put("type", drawing.getType().name());
        // The type and version keys are written before the drawing's own values, which
        // savePreferences adds to the same node.
        drawingNode.putInt("version", 1);//put current version
        // Any exception, including a ClassCastException if the drawing isn't an
        // IChartObjectCommon, is logged, and the type and version keys already written stay.
        try {
            ((IChartObjectCommon) drawing).savePreferences(drawingNode, false);
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage(), ex);
        }
        // Flushing the chart node persists the drawing even when this is called on its own,
        // outside saveIndicatorBean.
        PreferenceUtils.flush(chartNode);
    }
}
