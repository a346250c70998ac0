/*
 * Hands out the preference nodes for chart settings, themes, indicators, drawings and templates.
 * Most nodes are resolved by PreferenceUtils.getNode from a SettingsNode constant. A few are
 * fixed-name children of a node the caller passes in, and the chart template root is created on
 * first use and then cached.
 */
package com.dalralix.dds2.greed.gui.settings;

import com.dalralix.api.IChartObject;
import com.dalralix.dds2.greed.gui.JForexPreferences;
import com.dalralix.dds2.greed.gui.SettingsNode;

import java.util.prefs.Preferences;

public class MainPreferenceNodes {

    /**
     * Filled by getChartTemplateRootNode on its first call and reused afterwards.
     */
    private static Preferences chartTemplateRoot = null;

    /**
     * Returns only the tag title, not a node.
     */
    public static String getThemesNodeName() {
        return SettingsNode.THEMES.getTagTitle();
    }

    public static Preferences getLastUsedIndicatorsNode() {
        return PreferenceUtils.getNode(SettingsNode.LAST_USED_INDICATORS);
    }

    public static Preferences getUserRoot() {
        return Preferences.userRoot();
    }

    public static Preferences getSystemRoot() {
        return Preferences.systemRoot();
    }

    /**
     * @return root node of the JForex system
     */
    public static Preferences getJForexNode() {
        return PreferenceUtils.getNode(SettingsNode.JFOREX);
    }

    /**
     * @return charts root node
     */
    public static Preferences getChartsNode() {
        return PreferenceUtils.getNode(SettingsNode.CHARTS);
    }

    public static Preferences getLastUsedChartsNode() {
        return PreferenceUtils.getNode(SettingsNode.LAST_USED_CHARTS_SETTINGS);
    }

    public static Preferences getDefaultChartTemplateNode() {
        return PreferenceUtils.getNode(SettingsNode.DEFAULT_CHART_TEMPLATE);
    }

    public static Preferences getThemesNode() {
        return PreferenceUtils.getNode(SettingsNode.THEMES);
    }

    public static Preferences getCustomColorsNode() {
        return PreferenceUtils.getNode(SettingsNode.CUSTOM_COLORS);
    }

    public static Preferences getLastUsedDrawingsSettingsNode() {
        return PreferenceUtils.getNode(SettingsNode.LAST_USED_DRAWINGS_SETTINGS);
    }

    public static Preferences getChartSettingsNode() {
        return PreferenceUtils.getNode(SettingsNode.CHART_SETTINGS);
    }

    /**
     * Creates the child if it does not exist, as Preferences.node does for every fixed-name getter
     * here.
     */
    public static Preferences getThemeColorsNode(Preferences node) {
        return node.node("Colors");
    }

    public static Preferences getThemeFontsNode(Preferences node) {
        return node.node("Fonts");
    }

    public static Preferences getThemeStrokesNode(Preferences node) {
        return node.node("Strokes");
    }

    public static Preferences getIndicatorsNode(Preferences chartNode) {
        return chartNode.node("indicators");
    }

    /**
     * synchronized so that concurrent first calls see one cached root rather than racing on the
     * null check.
     */
    static synchronized Preferences getChartTemplateRootNode() {
        if (chartTemplateRoot == null)
            chartTemplateRoot = JForexPreferences.systemRoot.node("ChartTemplate");
        return chartTemplateRoot;
    }

    /**
     * The child under "drawings" is named by the decimal hash code of the object's key, so the
     * name depends only on that key's hashCode.
     */
    public static Preferences getDrawingNode(Preferences chartNode, IChartObject chartObject) {
        return chartNode.node("drawings").node(String.valueOf(chartObject.getKey().hashCode()));
    }

    static Preferences getHorizontalRetracementNode() {
        return PreferenceUtils.getNode(SettingsNode.HORIZONTAL_RETRACEMENT_LEVELS);
    }

    /**
     * String.valueOf on a null Integer yields a child literally named "null".
     */
    public static Preferences getChartNode(Integer chartId) {
        return getChartsNode().node(String.valueOf(chartId));
    }

}
