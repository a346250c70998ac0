/*
 * Stores indicator settings in java.util.prefs nodes. It keeps a "last used" list keyed by a
 * normalized indicator name, and per-chart indicator nodes keyed by numeric id. init must run
 * first, because saving and loading go through the loader, chart-bean, drawings and saver
 * collaborators it stores. A chart's indicators are read through the loader into IndicatorWrapper
 * objects, sorted by id, and then filled with drawings and level infos read from each indicator's
 * child nodes. Entries that fail while loading (an unbuildable wrapper, an unreadable level) are
 * deleted from the store instead of being returned.
 */
package com.dalralix.dds2.greed.gui.settings;

import com.dalralix.api.IChartObject;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.api.indicators.IndicatorContext;
import com.dalralix.api.indicators.IndicatorWrapper;
import com.dalralix.api.indicators.LevelInfo;
import com.dalralix.charts.math.indicators.IndicatorsProvider;
import com.dalralix.charts.persistence.ChartBean;
import com.dalralix.charts.persistence.IdManager;
import com.dalralix.charts.persistence.IndicatorBean;
import com.dalralix.charts.persistence.LastUsedIndicatorBean;
import com.dalralix.dds2.greed.util.IndicatorHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class IndicatorPreferences {
    private static final Logger LOGGER = LoggerFactory.getLogger(IndicatorPreferences.class);

    private IndicatorPreferencesLoader indicatorPreferencesLoader;
    private ChartBeanPreferences chartBeanPreferences;
    private DrawingsPreferences drawingsPreferences;
    private IndicatorPreferencesSaver indicatorPreferencesSaver;


    /**
     * Must be called before any method that uses the collaborators, since all four fields stay
     * null until then. Only removeIndicator, clearAllLastUsedIndicatorNames and the name
     * conversions work without it.
     */
    void init(IndicatorPreferencesLoader indicatorPreferencesLoader,
              ChartBeanPreferences chartBeanPreferences,
              DrawingsPreferences drawingsPreferences,
              IndicatorPreferencesSaver indicatorPreferencesSaver) {
        this.indicatorPreferencesLoader = indicatorPreferencesLoader;
        this.chartBeanPreferences = chartBeanPreferences;
        this.drawingsPreferences = drawingsPreferences;
        this.indicatorPreferencesSaver = indicatorPreferencesSaver;
    }

    /**
     * The node for the normalized name is created or reused, stamped with the current time in
     * milliseconds, and filled with params, levels and advanced settings by the saver. The parent
     * is then flushed so the whole subtree is persisted. Because names are upper-cased, saving
     * "rsi" and then "RSI" writes to the same entry.
     */
    void addLastUsedIndicatorName(LastUsedIndicatorBean indicatorBean) {
        String indicatorName = indicatorBean.getName();
        String nodeName = getIndicatorNodeName(indicatorName);

        Preferences lastUsedIndicatorsPrefs = MainPreferenceNodes.getLastUsedIndicatorsNode();
        Preferences indicatorNode = lastUsedIndicatorsPrefs.node(nodeName);
        indicatorNode.putLong("lastUsedDate", System.currentTimeMillis());

        indicatorPreferencesSaver.saveIndicatorParams(indicatorBean, indicatorNode);
        indicatorPreferencesSaver.saveLevelInfoList(indicatorBean, indicatorNode);
        indicatorPreferencesSaver.saveAdvancedSettings(indicatorBean, indicatorNode);

        PreferenceUtils.flush(lastUsedIndicatorsPrefs);
    }

    void removeLastUsedIndicatorName(LastUsedIndicatorBean indicatorBean) {
        removeLastUsedIndicatorByName(indicatorBean.getName());
    }

    /**
     * Preferences.node creates the child if it is absent, so removing a name that was never stored
     * first creates an empty node and then removes it.
     */
    void removeLastUsedIndicatorByName(String indicatorName) {
        String nodeName = getIndicatorNodeName(indicatorName);

        Preferences lastUsedIndicatorsPrefs = MainPreferenceNodes.getLastUsedIndicatorsNode();
        Preferences indicatorNode = lastUsedIndicatorsPrefs.node(nodeName);
        PreferenceUtils.removeNode(indicatorNode);
        PreferenceUtils.flush(indicatorNode);
    }

    /**
     * Clears the whole list.
     */
    void clearAllLastUsedIndicatorNames() {
        // Removing the root last-used node drops every entry at once. A backing store failure is
        // only logged, so the caller gets no signal.
        try {
            MainPreferenceNodes.getLastUsedIndicatorsNode().removeNode();
        } catch (BackingStoreException ex) {
            LOGGER.warn("Failed to clean a last used indicators list.", ex);
        }
    }

    /**
     * Unlike addLastUsedIndicatorName, this does nothing when no node exists for the name, and it
     * leaves lastUsedDate unchanged.
     */
    void updateLastUsedIndicatorName(LastUsedIndicatorBean indicatorBean) {
        try {
            String indicatorName = indicatorBean.getName();
            String nodeName = getIndicatorNodeName(indicatorName);

            Preferences lastUsedIndicatorsPrefs = MainPreferenceNodes.getLastUsedIndicatorsNode();
            if (lastUsedIndicatorsPrefs.nodeExists(nodeName)) {
                Preferences indicatorNode = lastUsedIndicatorsPrefs.node(nodeName);

                indicatorPreferencesSaver.saveIndicatorParams(indicatorBean, indicatorNode);
                indicatorPreferencesSaver.saveLevelInfoList(indicatorBean, indicatorNode);
                indicatorPreferencesSaver.saveAdvancedSettings(indicatorBean, indicatorNode);

                PreferenceUtils.flush(lastUsedIndicatorsPrefs);
            }
        } catch (BackingStoreException e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Each child node name is mapped back to an indicator name, and deprecated indicators are
     * skipped. Each bean the loader returns (nulls dropped) goes into a TreeSet, so the order and
     * the removal of duplicates follow LastUsedIndicatorBean's natural ordering.
     */
    List<LastUsedIndicatorBean> getLastUsedIndicatorNames() {
        try {
            Preferences lastUsedIndicatorsPrefs = MainPreferenceNodes.getLastUsedIndicatorsNode();
            String[] nodeNames = lastUsedIndicatorsPrefs.childrenNames();

            SortedSet<LastUsedIndicatorBean> sortedIndicators = new TreeSet<LastUsedIndicatorBean>();
            for (String nodeName : nodeNames) {
                String indicatorName = getIndicatorName(nodeName);
                if (!IndicatorsProvider.isIndicatorDeprecated(indicatorName)) {
                    LastUsedIndicatorBean lastUsedIndicatorBean = indicatorPreferencesLoader.getLastUsedIndicatorByName(indicatorName);
                    if (lastUsedIndicatorBean != null) {
                        sortedIndicators.add(lastUsedIndicatorBean);
                    }
                }
            }
            // Keep only the first 10 entries
            if (sortedIndicators.size() > 10) {
                // i starts at 10 and is decremented after each element, so the first ten elements
                // see values 10 down to 1 and stay, while the 11th sees 0 and every later one a
                // negative value, so all of those are removed. With 13 entries, 10 are kept and 3
                // are removed. The trimmed entries stay in preferences; only the returned list is
                // cut.
                int i = 10;
                Iterator<LastUsedIndicatorBean> iterator = sortedIndicators.iterator();
                while (iterator.hasNext()) {
                    LastUsedIndicatorBean lastUsedIndicatorBean = iterator.next();
                    if (i <= 0) {
                        iterator.remove();
                    }
                    i--;
                }
            }
            return new ArrayList<LastUsedIndicatorBean>(sortedIndicators);
        } catch (BackingStoreException e) {
            // On a backing store failure the error is logged and an empty list is returned instead
            // of null.
            LOGGER.error(e.getMessage(), e);
        }
        return new ArrayList<LastUsedIndicatorBean>(0);
    }

    private String getIndicatorName(String nodeName) {
        // This reverses only the "/" escaping, not the upper-casing, so "A&#47;B" comes back as
        // "A/B", never "a/b".
        String indicatorName = nodeName.replace("&#47;", "/");
        return indicatorName;
    }

    /**
     * Returns null, not an empty list, when there is no node for the chart id, so callers can tell
     * "no saved chart" from "chart with no indicators". The node name is the id's decimal string,
     * so 7 maps to "7".
     */
    List<IndicatorWrapper> getIndicatorWrappers(int chartPanelId) {
        Preferences chartsNode = MainPreferenceNodes.getChartsNode();
        String chartNodeName = String.valueOf(chartPanelId);
        if (!PreferenceUtils.nodeExists(chartsNode, chartNodeName)) return null;
        Preferences chartNode = chartsNode.node(chartNodeName);

        ChartBean chartBean = chartBeanPreferences.getChartBean(chartPanelId);
        return getIndicatorWrappers(chartBean, chartNode);
    }

    public void removeIndicator(Integer chartId, Integer indicatorId) {
        final Preferences chartNode = MainPreferenceNodes.getChartNode(chartId);
        removeIndicator(chartNode, indicatorId);
    }

    /**
     * Deletes the indicator child named by its id and flushes the parent indicators node.
     * getIndicatorWrappers also calls this to discard indicators it cannot rebuild.
     */
    public void removeIndicator(Preferences chartNode, Integer indicatorId) {
        Preferences indicatorsNode = MainPreferenceNodes.getIndicatorsNode(chartNode);
        final Preferences indicatorNode = indicatorsNode.node(String.valueOf(indicatorId));
        PreferenceUtils.removeNode(indicatorNode);
        PreferenceUtils.flush(indicatorsNode);
    }


    /**
     * Beans whose names are not registered with IndicatorsProvider are skipped but left in
     * preferences. Every other bean gets a new IndicatorContext with the chart's feed descriptor
     * and instruments, and is then wrapped with the chart id.
     */
    List<IndicatorWrapper> getIndicatorWrappers(ChartBean chartBean, Preferences chartNode) {
        List<IndicatorBean> indicatorBeans = indicatorPreferencesLoader.getIndicatorBeans(chartNode);
        List<IndicatorWrapper> indicatorWrappers = new ArrayList<IndicatorWrapper>();
        for (IndicatorBean indicatorBean : indicatorBeans) {
            if (!IndicatorsProvider.getInstance().isIndicatorRegistered(indicatorBean.getName())) {
                continue;
            }
            try {
                IFeedDescriptor feedDesc = IndicatorHelper.extractFeedDescriptor(chartBean);
                IndicatorContext context = IndicatorHelper.createIndicatorContext();
                context.setFeedDescriptor(feedDesc);
                context.setChartInstruments(chartBean.getInstruments());

                final IndicatorWrapper indicatorWrapper = new IndicatorWrapper(indicatorBean, context, chartBean.getId());

                // Register indicator ID as taken so that new one cannot assign it accidentally.
                IdManager.getInstance().reserveIndicatorId(indicatorBean.getId());

                indicatorWrappers.add(indicatorWrapper);
            } catch (IllegalArgumentException e) {
                // An IllegalArgumentException from extracting the feed descriptor, building the
                // context or building the wrapper deletes the stored indicator, so the next load
                // does not try it again.
                LOGGER.warn(e.getMessage(), e);
                // lets try to remove it
                removeIndicator(chartNode, indicatorBean.getId());
            }
        }
        // Sorts by ascending id. Collections.sort is stable, so wrappers with equal ids keep the
        // loader's order.
        Collections.sort(indicatorWrappers, new Comparator<IndicatorWrapper>() {
            @Override
            public int compare(IndicatorWrapper x, IndicatorWrapper y) {
                if (x.getId() > y.getId()) {
                    return 1;
                }
                if (x.getId() < y.getId()) {
                    return -1;
                }
                return 0;
            }
        });
        // Drawings and levels are attached after sorting. Each is looked up by the wrapper's id
        // under the same chart node.
        indicatorWrappers = populateIndicatorWrappersWithChartObjects(chartNode, indicatorWrappers);
        indicatorWrappers = populateIndicatorWrappersWithLevelInfos(chartNode, indicatorWrappers);
        return indicatorWrappers;
    }

    /**
     * A null or empty list is returned as is. Otherwise each wrapper is given the list loaded from
     * its "indicatorDrawings" child.
     */
    private List<IndicatorWrapper> populateIndicatorWrappersWithChartObjects(Preferences chartNode, List<IndicatorWrapper> indicatorWrappers) {
        if (indicatorWrappers == null || indicatorWrappers.isEmpty()) {
            return indicatorWrappers;
        }
        for (IndicatorWrapper indicatorWrapper : indicatorWrappers) {
            List<IChartObject> chartObjects = getSubIndicatorDrawingsFor(chartNode, indicatorWrapper.getId());
            indicatorWrapper.setChartObjects(chartObjects);
        }
        return indicatorWrappers;
    }

    /**
     * Same shape as the drawings step, but it reads each indicator's "indicatorLevels" child
     * through loadLevelInfosFromNode, so broken levels are pruned as a side effect.
     */
    private List<IndicatorWrapper> populateIndicatorWrappersWithLevelInfos(Preferences chartNode, List<IndicatorWrapper> indicatorWrappers) {
        if (indicatorWrappers == null || indicatorWrappers.isEmpty()) {
            return indicatorWrappers;
        }
        for (IndicatorWrapper indicatorWrapper : indicatorWrappers) {
            List<LevelInfo> levelInfoList = getSubIndicatorLevelInfoListFor(chartNode, indicatorWrapper.getId());
            indicatorWrapper.setLevelInfoList(levelInfoList);
        }
        return indicatorWrappers;
    }

    List<IChartObject> getSubIndicatorDrawingsFor(int chartPanelId, int subIndicatorId) {
        Preferences chartNode = MainPreferenceNodes.getChartNode(chartPanelId);
        return getSubIndicatorDrawingsFor(chartNode, subIndicatorId);
    }

    private List<LevelInfo> getSubIndicatorLevelInfoListFor(Preferences chartNode, int subIndicatorId) {
        Preferences indicatorsNode = MainPreferenceNodes.getIndicatorsNode(chartNode);
        // Preferences.node creates the indicator node if it does not exist, so asking for an
        // unknown id leaves an empty node behind.
        Preferences indicatorNode = indicatorsNode.node(String.valueOf(subIndicatorId));
        return loadLevelInfosFromNode(indicatorNode);
    }

    private List<IChartObject> getSubIndicatorDrawingsFor(Preferences chartNode, int subIndicatorId) {
        Preferences indicatorsNode = MainPreferenceNodes.getIndicatorsNode(chartNode);
        Preferences indicatorNode = indicatorsNode.node(String.valueOf(subIndicatorId));
        Preferences indicatorDrawingsNode = indicatorNode.node("indicatorDrawings");
        return drawingsPreferences.loadDrawingFromNode(indicatorDrawingsNode);
    }

    /**
     * Each child of "indicatorLevels" holds one serialized LevelInfo under the key "levelContent".
     * A child whose value is missing, empty, fails to deserialize or holds another type is logged
     * at debug level and removed. Valid levels are returned in the order the child names are
     * listed.
     */
    public List<LevelInfo> loadLevelInfosFromNode(Preferences indicatorNode) {
        boolean flushNeeded = false;
        List<LevelInfo> levelInfoList = new ArrayList<LevelInfo>();
        Preferences indicatorLevelsNode = indicatorNode.node("indicatorLevels");
        String ids[] = PreferenceUtils.getChildrenNames(indicatorLevelsNode);
        for (String id : ids) {
            Preferences levelNode = indicatorLevelsNode.node(id);
            try {
                byte[] levelContent = levelNode.getByteArray("levelContent", null);
                // Missing and empty content are both treated as errors, so both lead to the node
                // being removed.
                if (levelContent == null || levelContent.length == 0) {
                    throw new Exception("Level content is empty");
                }
                Object object = PreferenceUtils.bytesToObject(levelContent);
                if (!(object instanceof LevelInfo)) {
                    throw new Exception("Object stored in level content isn't instance of LevelInfo");
                }
                LevelInfo chartObject = (LevelInfo) object;
                levelInfoList.add(chartObject);
            } catch (Exception e) {
                LOGGER.debug("Unable to restore LevelInfo : " + e.getMessage());
                PreferenceUtils.removeNode(levelNode);
                flushNeeded = true;
            }
        }
        // The levels node is flushed once, after the loop, and only when at least one child was
        // removed.
        if (flushNeeded) {
            PreferenceUtils.flush(indicatorLevelsNode);
        }
        return levelInfoList;
    }

    /**
     * Since the node name doesn't allow to store '/' we are replacing it with &#47;
     */
    String getIndicatorNodeName(String indicatorName) {
        // Upper-casing makes names differing only in case share one node. "/" is the Preferences
        // path separator, so it is escaped. For example, "a/b" becomes "A&#47;B".
        String nodeName = indicatorName.toUpperCase();
        nodeName = nodeName.replace("/", "&#47;");
        return nodeName;
    }

    /**
     * Delegates to the saver. The caller supplies the chart node the beans are written under.
     */
    void saveIndicatorBeans(List<IndicatorBean> indicatorsBeans, Preferences chartNode) {
        indicatorPreferencesSaver.saveIndicatorBeans(indicatorsBeans, chartNode);
    }
}
