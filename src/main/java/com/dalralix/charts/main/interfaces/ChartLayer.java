/*
 * Lists the chart layers. Each layer carries a visible-by-default flag, a localization key and a
 * hotkey name, which may be null. Two static lookups scan values() in declaration order and return
 * the first layer whose key or hotkey name equals the argument, or null if none does.
 */
package com.dalralix.charts.main.interfaces;

public enum ChartLayer {
    CANDLES(true, "layer.historical.prices", "hotkey.chart.prices"),
    /**
     * A null hotkey name never equals a non-null argument, so fromHotkeyName cannot return this
     * layer or OPPOSITE_BEST_PRICE.
     */
    CURRENT_BEST_PRICE(true, "layer.current.best.price", null),
    OPPOSITE_BEST_PRICE(false,"layer.opposite.best.price", null),
    HIGH_LOW_PRICE_LABELS(false, "layer.high.low.price.labels", "hotkey.high.low.price.labels"),
    GRID(true, "layer.grid", "hotkey.grid"), 
    PERIOD_SEPARATORS(false, "layer.period.separators", "hotkey.period.separators"),
    DRAWINGS(true, "layer.drawings", "hotkey.drawings"), 
    INDICATORS(true, "layer.indicators", "hotkey.indicators"), 
    ALERTS(true, "layer.alerts", "hotkey.alerts"),
    TOOLTIPS(true, "layer.tooltips", "hotkey.tooltips"),
    PENDING_ORDERS(true, "layer.pending.orders", "hotkey.pending.orders"),
    OPEN_POSITIONS(true, "layer.open.positions", "hotkey.open.positions"),
    HISTORICAL_ORDERS(true, "layer.historical.orders", "hotkey.historical.orders"),
    ORDERS_PREVIEW(true, "layer.orders.preview", "hotkey.orders.preview");

    /**
     * This field is not final, so the default visibility can change at runtime.
     */
    private boolean visibleByDefault;
    private final String localizationKey;
    private final String hotkeyName;

    private ChartLayer(boolean visibleByDefault, String localizationKey, String hotkeyName) {
        this.visibleByDefault = visibleByDefault;
        this.localizationKey = localizationKey;
        this.hotkeyName = hotkeyName;
    }

    /**
     * An enum constant exists once per class loader, so this change is seen by every user of the
     * layer.
     */
    public void setVisibleByDefault(boolean visibleByDefault) {
        this.visibleByDefault = visibleByDefault;
    }
    
    public boolean isVisibleByDefault() {
        return visibleByDefault;
    }

    public String getLocalizationKey() {
        return localizationKey;
    }
    
    public String getHotkeyName() {
        return hotkeyName;
    }
    
    public static ChartLayer fromLocalizationKey(String localizationKey) {
        for (ChartLayer chartLayer : ChartLayer.values()) {
            // The argument is the receiver of equals, so a null key throws NullPointerException
            // instead of returning null.
            if (localizationKey.equals(chartLayer.getLocalizationKey())) {
                return chartLayer;
            }
        }
        return null;
    }
    
    public static ChartLayer fromHotkeyName(String hotkeyName) {
        for (ChartLayer chartLayer : ChartLayer.values()) {
            // A null hotkeyName throws NullPointerException here on the first iteration.
            if (hotkeyName.equals(chartLayer.getHotkeyName())) {
                return chartLayer;
            }
        }
        return null;
    }
    
}
