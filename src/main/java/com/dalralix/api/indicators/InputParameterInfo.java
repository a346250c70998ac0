package com.dalralix.api.indicators;

import com.dalralix.api.Filter;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFTimeZone;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;

/**
 * An input of an indicator: one price per bar (DOUBLE), open, close, high, low and volume rows
 * (PRICE) or the bars themselves (BAR). Instrument, period, side and filter are null unless the
 * input is pinned to its own.
 */
public class InputParameterInfo {
    public enum Type {
        DOUBLE, PRICE, BAR
    }

    private final String name;
    private final Type type;
    /**
     * Name and type are fixed at construction; the four pinned fields stay null until their
     * setters are called.
     */
    private Instrument instrument;
    private Period period;
    private OfferSide offerSide;
    private Filter filter;

    public InputParameterInfo(String name, Type type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }

    public Instrument getInstrument() {
        return instrument;
    }

    public void setInstrument(Instrument instrument) {
        this.instrument = instrument;
    }

    public Period getPeriod() {
        return period;
    }

    /**
     * The input's period with its bars starting in the time zone, where the period allows it.
     */
    public Period getPeriod(JFTimeZone timeZone) {
        // A null period or null zone comes back unchanged, as it does in
        // IndicatorWrapper.inTimeZone.
        return IndicatorWrapper.inTimeZone(period, timeZone);
    }

    public void setPeriod(Period period) {
        this.period = period;
    }

    public OfferSide getOfferSide() {
        return offerSide;
    }

    public void setOfferSide(OfferSide offerSide) {
        this.offerSide = offerSide;
    }

    public Filter getFilter() {
        return filter;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }
}
