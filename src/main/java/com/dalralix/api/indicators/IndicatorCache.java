/*
 * Keeps indicator holders, registered custom indicator classes and computed indicator values in
 * synchronized maps. getCachedIndicator takes a holder out of the cache and builds one from a
 * custom class or IndicatorsProvider when none is cached. Callers return holders through
 * cacheIndicator.
 */
package com.dalralix.api.indicators;

import com.dalralix.api.JFException;
import com.dalralix.api.impl.History;
import com.dalralix.charts.math.indicators.IndicatorsProvider;
import com.dalralix.dds2.greed.util.INotificationUtils;
import com.dalralix.dds2.greed.util.IndicatorHelper;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

class IndicatorCache {
    private History history;
    private INotificationUtils notificationUtils;

    IndicatorCache(History history, INotificationUtils notificationUtils) {
        this.history = history;
        this.notificationUtils = notificationUtils;
    }

    // Access-ordered maps that evict the least recently used entry once the size limit is exceeded
    private final Map<String, IndicatorHolder> cachedIndicators = Collections.synchronizedMap(new LinkedHashMap<String, IndicatorHolder>(32, 0.75f, true) {
        protected boolean removeEldestEntry(Map.Entry<String, IndicatorHolder> eldest) {
            return size() > 15;
        }
    });

    /**
     * Insertion-ordered and unbounded, this map is filled by callers through getCustomIndicators.
     * getCustomIndicatorHolder instantiates its classes with a no-argument constructor.
     */
    private final Map<String, Class<? extends IIndicator>> customIndicators = Collections.synchronizedMap(new LinkedHashMap<String, Class<? extends IIndicator>>());
    /**
     * Uses the same eviction scheme as the holder cache but keeps up to 30 computed value arrays
     * keyed by IndicatorCalc.
     */
    private final Map<IndicatorCalc, Object[]> indicatorsValuesCache = Collections.synchronizedMap(new LinkedHashMap<IndicatorCalc, Object[]>(64, 0.75f, true) {
        protected boolean removeEldestEntry(Map.Entry<IndicatorCalc, Object[]> eldest) {
            return size() > 30;
        }
    });


    IndicatorHolder getCachedIndicator(String name) throws JFException {
        // Removing the entry instead of reading it hands a cached holder to only one caller. It
        // stays out of the cache until cacheIndicator puts it back.
        IndicatorHolder indicatorHolder = cachedIndicators.remove(name);
        if (indicatorHolder == null) {
            indicatorHolder = getCustomIndicatorHolder(name);
            if (indicatorHolder == null) {
                // Names not registered as custom indicators fall through to the shared provider.
                indicatorHolder = IndicatorsProvider.getInstance().getIndicatorHolder(name, history, notificationUtils, null);
            }
        }
        return indicatorHolder;
    }

    void cacheIndicator(String name, IndicatorHolder indicator) {
        cachedIndicators.put(name, indicator);
    }

    IndicatorHolder getCustomIndicatorHolder(String customIndicatorName) throws JFException {
        if (customIndicators.containsKey(customIndicatorName)) {
            IIndicator custom;
            try {
                custom = customIndicators.get(customIndicatorName).newInstance();
            } catch (Throwable th) {
                // Any failure to instantiate, including a missing no-argument constructor, is
                // turned into a JFException.
                throw new JFException("Error while creating custom indicator [" + customIndicatorName + "] instance");
            }
            IndicatorContext indicatorContext = IndicatorHelper.createIndicatorContext(history, notificationUtils);
            IndicatorsProvider.getInstance().fireIndicatorsStopEvent(false);
            try {
                custom.onStart(indicatorContext);
            } catch (Throwable th) {
                throw new JFException("Exception in onStart method");
            }
            return new IndicatorHolder(custom, indicatorContext);
        }
        // A null return makes getCachedIndicator try the provider instead.
        return null;
    }

    Map<String, Class<? extends IIndicator>> getCustomIndicators() {
        // This returns the live synchronized map, so iterating it needs a lock on the map itself.
        return customIndicators;
    }

    Map<IndicatorCalc, Object[]> getIndicatorsValuesCache() {
        return indicatorsValuesCache;
    }

}
