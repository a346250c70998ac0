package com.dalralix.charts.data.datacache.wrapper;

import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.charts.data.datacache.CandleData;

/**
 * A triple, consisting of {@link Period}, {@link OfferSide} and {@link CandleData}.
 */
public class PeriodOfferSideCandle {

    /**
     * A period of the candle.
     */
    private Period period;

    /**
     * An offer side of the candle.
     */
    private OfferSide offerSide;

    /**
     * The candle data.
     */
    private CandleData candleData;

    /**
     * The only constructor.
     * @param period a period of the candle.
     * @param offerSide an offer side of the candle.
     * @param candleData the candle data.
     */
    public PeriodOfferSideCandle(Period period, OfferSide offerSide,
            CandleData candleData) {
        this.period = period;
        this.offerSide = offerSide;
        this.candleData = candleData;
    }

    /**
     * @return the period
     */
    public Period getPeriod() {
        return period;
    }

    /**
     * @param period the period to set
     */
    public void setPeriod(Period period) {
        this.period = period;
    }

    /**
     * @return the offerSide
     */
    public OfferSide getOfferSide() {
        return offerSide;
    }

    /**
     * @param offerSide the offerSide to set
     */
    public void setOfferSide(OfferSide offerSide) {
        this.offerSide = offerSide;
    }

    /**
     * @return the candleData
     */
    public CandleData getCandleData() {
        return candleData;
    }

    /**
     * @param candleData the candleData to set
     */
    public void setCandleData(CandleData candleData) {
        this.candleData = candleData;
    }

    @Override
    public String toString() {
        return period + " " + offerSide + " " + candleData;
    }

    /**
     * Equality and hashing depend on all three mutable fields, so an instance must not be changed
     * while it is held in a hash-based collection.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Any field may be null. A null field hashes as 0 and equals only another null, as the
        // checks in equals below show.
        result = prime * result
                + ((candleData == null) ? 0 : candleData.hashCode());
        result = prime * result
                + ((offerSide == null) ? 0 : offerSide.hashCode());
        result = prime * result + ((period == null) ? 0 : period.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        PeriodOfferSideCandle other = (PeriodOfferSideCandle) obj;
        // Candle equality is delegated to CandleData.equals, so two triples match only as far as
        // that method treats their candles as equal.
        if (candleData == null) {
            if (other.candleData != null)
                return false;
        } else if (!candleData.equals(other.candleData))
            return false;
        // Offer sides are compared by reference with !=, not with equals.
        if (offerSide != other.offerSide)
            return false;
        if (period == null) {
            if (other.period != null)
                return false;
        } else if (!period.equals(other.period))
            return false;
        return true;
    }

}
