package com.dalralix.charts.math.indicators;

import com.dalralix.api.IHistory;
import com.dalralix.api.IIndicators.MaType;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.api.indicators.IIndicator;
import com.dalralix.api.indicators.IndicatorContext;
import com.dalralix.api.indicators.IndicatorHolder;
import com.dalralix.dds2.greed.util.INotificationUtils;
import com.dalralix.dds2.greed.util.IndicatorHelper;

import java.util.Map;
import java.util.TreeMap;
import java.util.function.Supplier;

/**
 * The registry of indicators by name: the built-in ones (each moving average of IIndicators.MaType
 * by its name, BBANDS, PCHANNEL, AC2, AWESOME2). Each holder gets a new indicator, started in a
 * context of the given history.
 */
public class IndicatorsProvider {
    private static final IndicatorsProvider INSTANCE = new IndicatorsProvider();
    /**
     * Deprecated indicator names and the names that replace them.
     */
    private static final Map<String, String> DEPRECATED_INDICATORS = java.util.Collections.emptyMap();

    /**
     * Names are case-insensitive, so "sma" and "SMA" find the same supplier. The map is read under
     * the lock on this.
     */
    private final Map<String, Supplier<? extends IIndicator>> indicators = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    private IndicatorsProvider() {
        for (MaType type : MaType.values()) {
            // There is one entry per MaType, under its enum name.
            indicators.put(type.name(), () -> new MovingAverageIndicator(type));
        }
        indicators.put("BBANDS", BollingerBandsIndicator::new);
        indicators.put("PCHANNEL", PriceChannelIndicator::new);
        indicators.put("AC2", AcceleratorIndicator::new);
        indicators.put("AWESOME2", AwesomeIndicator::new);
    }

    public static IndicatorsProvider getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isIndicatorRegistered(String name) {
        return name != null && indicators.containsKey(name);
    }

    /**
     * A new started indicator of the name with its context, or null when no indicator has the
     * name.
     */
    public IndicatorHolder getIndicatorHolder(String name, IHistory history, INotificationUtils notificationUtils,
            IFeedDescriptor feedDescriptor) {
        Supplier<? extends IIndicator> supplier;
        // Only the lookup holds the lock. Creating and starting the indicator runs outside it.
        synchronized (this) {
            supplier = name == null ? null : indicators.get(name);
        }
        if (supplier == null) {
            return null;
        }
        // A new indicator is made on each call, so holders never share options, inputs or outputs.
        IIndicator indicator = supplier.get();
        IndicatorContext context = IndicatorHelper.createIndicatorContext(history, notificationUtils);
        context.setFeedDescriptor(feedDescriptor);
        // The indicator starts only after the context has its feed descriptor.
        indicator.onStart(context);
        return new IndicatorHolder(indicator, context);
    }

    /**
     * Tells the indicators' listeners that indicators stop; the client registers none.
     */
    public void fireIndicatorsStopEvent(boolean all) {
    }

    /**
     * Whether stored settings name an indicator that another replaces; none is replaced yet.
     */
    public static boolean isIndicatorDeprecated(String name) {
        // Names are looked up in upper case. The map is empty, so this is false for every name.
        return name != null && DEPRECATED_INDICATORS.containsKey(name.toUpperCase());
    }

    /**
     * The name of the indicator that replaces a deprecated one; the name itself for another.
     */
    public static String getIndicatorReplacement(String name) {
        // With the empty map every name comes back unchanged, and null gives null.
        return name == null ? null : DEPRECATED_INDICATORS.getOrDefault(name.toUpperCase(), name);
    }
}
