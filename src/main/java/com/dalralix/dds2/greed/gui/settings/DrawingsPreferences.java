package com.dalralix.dds2.greed.gui.settings;

import com.dalralix.api.IChartObject;
import com.dalralix.dds2.greed.gui.IChartObjectCommon;
import com.dalralix.dds2.greed.gui.IDrawingsFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes a chart's drawings under its "drawings" node, one child a drawing with its type and
 * format version, and makes them again through the drawings factory.
 */
class DrawingsPreferences {
    private static final Logger LOGGER = LoggerFactory.getLogger(DrawingsPreferences.class);

    private final IDrawingsFactory drawingsFactory;

    DrawingsPreferences(IDrawingsFactory drawingsFactory) {
        this.drawingsFactory = drawingsFactory;
    }

    /**
     * Replaces the drawings stored under the chart node with these.
     */
    void saveChartObjects(List<IChartObject> chartObjects, Preferences chartNode) {
        // The old drawings are cleared first, so a null or empty list leaves none stored.
        PreferenceUtils.clearNode(chartNode.node("drawings"));
        if (chartObjects == null) {
            return;
        }
        for (IChartObject chartObject : chartObjects) {
            if (chartObject == null) {
                continue;
            }
            Preferences drawingNode = MainPreferenceNodes.getDrawingNode(chartNode, chartObject);
            drawingNode.put("type", chartObject.getType().name());
            drawingNode.putInt("version", 1);
            // A drawing that is not an IChartObjectCommon, or whose save throws, is logged and
            // skipped. Its type and version have already been written.
            try {
                ((IChartObjectCommon) chartObject).savePreferences(drawingNode, false);
            } catch (Exception ex) {
                LOGGER.error(ex.getMessage(), ex);
            }
        }
    }

    List<IChartObject> getDrawingsFor(Preferences chartNode) {
        return loadDrawingFromNode(chartNode.node("drawings"));
    }

    /**
     * The drawings of the node's children; a child whose type the factory does not know is left
     * out.
     */
    List<IChartObject> loadDrawingFromNode(Preferences drawingsNode) {
        List<IChartObject> chartObjects = new ArrayList<IChartObject>();
        String[] ids = PreferenceUtils.getChildrenNames(drawingsNode);
        // No child names gives an empty list, never null.
        if (ids == null) {
            return chartObjects;
        }
        for (String id : ids) {
            Preferences drawingNode = drawingsNode.node(id);
            String type = drawingNode.get("type", null);
            // A child without a "type" key is left out without asking the factory.
            IChartObject chartObject = type == null ? null : drawingsFactory.createChartObject(type, drawingNode);
            if (chartObject != null) {
                chartObjects.add(chartObject);
            }
        }
        return chartObjects;
    }
}
