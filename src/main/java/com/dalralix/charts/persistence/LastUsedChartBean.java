/*
 * Stores a chart's last-used settings: period, offer side, one presentation type for each data
 * kind (time period, ticks, price range, point-and-figure, tick bar, renko, n-line-break, kagi),
 * theme, OHLC display state and per-layer visibility. The full constructor takes every value
 * directly. The second constructor reads the values from a ChartBean and delegates to the full
 * one. Both paths copy the layer map into the bean's own EnumMap and drop the CANDLES entry, so
 * the stored map starts without that layer.
 */
package com.dalralix.charts.persistence;

import com.dalralix.api.DataType;
import com.dalralix.api.DataType.DataPresentationType;
import com.dalralix.api.OfferSide;
import com.dalralix.api.chart.IChartTheme;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.main.interfaces.ChartLayer;

import java.util.EnumMap;
import java.util.Map;

public class LastUsedChartBean {
    
    private final JForexPeriod  jForexPeriod;
    private final OfferSide offerSide;
    private final DataPresentationType timePeriodPresentationType;
    private final DataPresentationType ticksPresentationType;
    private final DataPresentationType  priceRangePresentationType;
    private final DataPresentationType  pointAndFigurePresentationType;
    private final DataPresentationType  tickBarPresentationType;
    private final DataPresentationType  renkoPresentationType;
    private final DataPresentationType  nLineBreakPresentationType;
    private final DataPresentationType  kagiPresentationType;
    private final IChartTheme theme;
    private final OhlcState ohlcState;
    /**
     * An EnumMap keyed by ChartLayer, so its entries iterate in the enum's declaration order; it
     * is filled by the constructor from a copy of the caller's map.
     */
    private final Map<ChartLayer, Boolean> layersVisibility = new EnumMap<ChartLayer, Boolean>(ChartLayer.class);
    
    /**
     * Stores each argument as given, without null checks, so any setting may be null.
     * layersVisibility must be non-null, because putAll on a null map throws NullPointerException.
     * Its entries are copied, so later changes to the caller's map do not reach this bean.
     */
    public LastUsedChartBean(JForexPeriod jForexPeriod, OfferSide offerSide, DataPresentationType timePeriodPresentationType,
            DataPresentationType ticksPresentationType, DataPresentationType priceRangePresentationType,
            DataPresentationType pointAndFigurePresentationType, DataPresentationType tickBarPresentationType,
            DataPresentationType renkoPresentationType, DataPresentationType nLineBreakPresentationType,
            DataPresentationType kagiPresentationType, IChartTheme theme, OhlcState ohlcState,
            final Map<ChartLayer, Boolean> layersVisibility) {
        this.jForexPeriod = jForexPeriod;
        this.offerSide = offerSide;
        this.timePeriodPresentationType = timePeriodPresentationType;
        this.ticksPresentationType = ticksPresentationType;
        this.priceRangePresentationType = priceRangePresentationType;
        this.pointAndFigurePresentationType = pointAndFigurePresentationType;
        this.tickBarPresentationType = tickBarPresentationType;
        this.renkoPresentationType = renkoPresentationType;
        this.nLineBreakPresentationType = nLineBreakPresentationType;
        this.kagiPresentationType = kagiPresentationType;
        this.theme = theme;
        this.ohlcState = ohlcState;
        // The map is copied first and the candles entry is removed from the copy, so the caller's
        // map keeps it. An input holding CANDLES and two other layers leaves two entries; an input
        // without CANDLES is stored unchanged.
        this.layersVisibility.putAll(layersVisibility);
        // the candles layer is not kept in the copy
        this.layersVisibility.remove(ChartLayer.CANDLES);
    }

    /**
     * chartBean must be non-null. Every setting is read from it except the theme, which is passed
     * as null, and the layer map goes through the same copy-and-strip step as the full
     * constructor.
     */
    public LastUsedChartBean(ChartBean chartBean) {
        this(chartBean.getJForexPeriod()
              , chartBean.getOfferSide()
              , chartBean.getTimePeriodPresentationType()
              , chartBean.getTicksPresentationType()
              , chartBean.getPriceRangePresentationType()
              , chartBean.getPointAndFigurePresentationType()
              , chartBean.getTickBarPresentationType()
              , chartBean.getRenkoPresentationType()
              , chartBean.getNLineBreakPresentationType()
              , chartBean.getKagiPresentationType()
              , null
              , chartBean.getOhlcState()
              , chartBean.getChartLayersVisibility());
    }

    public JForexPeriod getJForexPeriod() {
        return jForexPeriod;
    }

    public OfferSide getOfferSide() {
        return offerSide;
    }

    public DataType.DataPresentationType getTimePeriodPresentationType() {
        return timePeriodPresentationType;
    }

    public DataType.DataPresentationType getTicksPresentationType() {
        return ticksPresentationType;
    }

    public DataType.DataPresentationType getPriceRangePresentationType() {
        return priceRangePresentationType;
    }

    public DataType.DataPresentationType getPointAndFigurePresentationType() {
        return pointAndFigurePresentationType;
    }

    public DataType.DataPresentationType getTickBarPresentationType() {
        return tickBarPresentationType;
    }

    public DataType.DataPresentationType getRenkoPresentationType() {
        return renkoPresentationType;
    }

    public DataType.DataPresentationType getNLineBreakPresentationType() {
        return nLineBreakPresentationType;
    }

    public DataType.DataPresentationType getKagiPresentationType() {
        return kagiPresentationType;
    }

    /**
     * Returns null for beans built from a ChartBean, because that constructor passes no theme.
     */
    public IChartTheme getTheme() {
        return theme;
    }

    public OhlcState getOhlcState() {
        return ohlcState;
    }
    /**
     * Returns the internal map itself rather than a copy, so a caller that changes it changes this
     * bean's state.
     */
    public Map<ChartLayer, Boolean> getLayersVisibility() {
        return layersVisibility;
    }
}
