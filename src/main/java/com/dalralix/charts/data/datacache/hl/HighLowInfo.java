/*
 * Holds, for one instrument and period, the current and previous candle on both the ask and the
 * bid side. Candles are stored in four plain fields, and the side-keyed methods route each call to
 * the matching field by OfferSide. Any side other than ASK or BID is rejected with
 * IllegalArgumentException. Equality and hashing take in all six fields, so changing any of them
 * through a setter changes how the object compares and hashes.
 */
package com.dalralix.charts.data.datacache.hl;

import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.charts.data.datacache.CandleData;

/**
 * Keeps high low information about single instrument and period.
 * 
 */
public class HighLowInfo {
    /**
     * Together with period, names what the candles belong to; both stay null when the no-argument
     * constructor is used.
     */
    private Instrument instrument;
    private Period period;
    
    /**
     * Null until set; there is one slot per side, so setting a side again replaces its earlier
     * candle.
     */
    private CandleData currentAskCandle;
    private CandleData currentBidCandle;
    
    /**
     * Filled only through explicit setter calls; nothing here moves a current candle into these
     * slots.
     */
    private CandleData previousAskCandle;
    private CandleData previousBidCandle;
    
    
    /**
     * Leaves all six fields null, so callers fill instrument and period through the setters.
     */
    public HighLowInfo() {
        
    }
    
    public HighLowInfo(Instrument instrument, Period period) {
        this.instrument = instrument;
        this.period = period;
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


    public void setPeriod(Period period) {
        this.period = period;
    }


    public CandleData getCurrentAskCandle() {
        return currentAskCandle;
    }


    public void setCurrentAskCandle(CandleData currentAskCandle) {
        this.currentAskCandle = currentAskCandle;
    }


    public CandleData getCurrentBidCandle() {
        return currentBidCandle;
    }


    public void setCurrentBidCandle(CandleData currentBidCandle) {
        this.currentBidCandle = currentBidCandle;
    }


    public CandleData getPreviousAskCandle() {
        return previousAskCandle;
    }


    public void setPreviousAskCandle(CandleData previousAskCandle) {
        this.previousAskCandle = previousAskCandle;
    }


    public CandleData getPreviousBidCandle() {
        return previousBidCandle;
    }


    public void setPreviousBidCandle(CandleData previousBidCandle) {
        this.previousBidCandle = previousBidCandle;
    }


    /**
     * Calls ASK.equals(offerSide) rather than offerSide.equals(...), so a null side ends in the
     * IllegalArgumentException branch and not in a NullPointerException.
     */
    public void setCurrentCandle(CandleData newCandle, OfferSide offerSide) {
        if (OfferSide.ASK.equals(offerSide)) {
            setCurrentAskCandle(newCandle);
        } else if (OfferSide.BID.equals(offerSide)) {
            setCurrentBidCandle(newCandle);
        } else {
            throw new IllegalArgumentException("Unsupported offer side " + offerSide);
        }
    }

    /**
     * Returns null when that side's current candle has not been set; an unsupported or null side
     * throws.
     */
    public CandleData getCurrentCandle(OfferSide offerSide) {
        if (OfferSide.ASK.equals(offerSide)) {
            return getCurrentAskCandle();
        } else if (OfferSide.BID.equals(offerSide)) {
            return getCurrentBidCandle();
        } else {
            throw new IllegalArgumentException("Unsupported offer side " + offerSide);
        }
    }

    /**
     * Same routing as setCurrentCandle, applied to the previous-candle slots.
     */
    public void setPreviousCandle(CandleData newCandle, OfferSide offerSide) {
        if (OfferSide.ASK.equals(offerSide)) {
            setPreviousAskCandle(newCandle);
        } else if (OfferSide.BID.equals(offerSide)) {
            setPreviousBidCandle(newCandle);
        } else {
            throw new IllegalArgumentException("Unsupported offer side " + offerSide);
        }
    }

    /**
     * Returns null when that side's previous candle was never set.
     */
    public CandleData getPreviousCandle(OfferSide offerSide) {
        if (OfferSide.ASK.equals(offerSide)) {
            return getPreviousAskCandle();
        } else if (OfferSide.BID.equals(offerSide)) {
            return getPreviousBidCandle();
        } else {
            throw new IllegalArgumentException("Unsupported offer side " + offerSide);
        }
    }


    /**
     * Prefers ask over bid: with both set it returns the ask candle, with only bid set it returns
     * the bid candle, and with neither set it returns null.
     */
    public CandleData getAnyCurrentCandle() {
        if (currentAskCandle != null) {
            return currentAskCandle;
        } else if (currentBidCandle != null) {
            return currentBidCandle;
        }
        return null;
    }

    
    /**
     * Folds the six fields in a fixed order with multiplier 31, with a null field adding 0; it
     * covers the same fields as equals, so equal objects get equal hashes. A setter call changes
     * the hash, so an instance should not be mutated while it is a key in a hash-based collection.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((currentAskCandle == null) ? 0 : currentAskCandle.hashCode());
        result = prime * result + ((currentBidCandle == null) ? 0 : currentBidCandle.hashCode());
        result = prime * result + ((instrument == null) ? 0 : instrument.hashCode());
        result = prime * result + ((period == null) ? 0 : period.hashCode());
        result = prime * result + ((previousAskCandle == null) ? 0 : previousAskCandle.hashCode());
        result = prime * result + ((previousBidCandle == null) ? 0 : previousBidCandle.hashCode());
        return result;
    }


    /**
     * Requires the exact same runtime class, so a subclass instance never equals a HighLowInfo,
     * and it compares all six fields with null meaning equal only to null.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        HighLowInfo other = (HighLowInfo) obj;
        if (currentAskCandle == null) {
            if (other.currentAskCandle != null) {
                return false;
            }
        } else if (!currentAskCandle.equals(other.currentAskCandle)) {
            return false;
        }
        if (currentBidCandle == null) {
            if (other.currentBidCandle != null) {
                return false;
            }
        } else if (!currentBidCandle.equals(other.currentBidCandle)) {
            return false;
        }
        if (instrument == null) {
            if (other.instrument != null) {
                return false;
            }
        } else if (!instrument.equals(other.instrument)) {
            return false;
        }
        if (period == null) {
            if (other.period != null) {
                return false;
            }
        } else if (!period.equals(other.period)) {
            return false;
        }
        if (previousAskCandle == null) {
            if (other.previousAskCandle != null) {
                return false;
            }
        } else if (!previousAskCandle.equals(other.previousAskCandle)) {
            return false;
        }
        if (previousBidCandle == null) {
            if (other.previousBidCandle != null) {
                return false;
            }
        } else if (!previousBidCandle.equals(other.previousBidCandle)) {
            return false;
        }
        return true;
    }


    /**
     * Leaves out the class name and prints each field through its own toString.
     */
    @Override
    public String toString() {
        return "[instrument=" + instrument + ", period=" + period + ", currentAskCandle=" + currentAskCandle 
                + ", currentBidCandle=" + currentBidCandle + ", previousAskCandle=" + previousAskCandle
                + ", previousBidCandle=" + previousBidCandle + "]";
    }

}
