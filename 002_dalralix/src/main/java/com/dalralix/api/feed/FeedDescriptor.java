package com.dalralix.api.feed;

import com.dalralix.api.DataType;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.PriceRange;
import com.dalralix.api.TickBarSize;

import java.util.Objects;

/**
 * A feed descriptor with settable fields; descriptors with equal fields are equal, so they serve
 * as cache keys.
 */
public class FeedDescriptor implements IFeedDescriptor {
    private DataType dataType;
    private Instrument instrument;
    private OfferSide offerSide;
    private TickBarSize tickBarSize;
    private PriceRange priceRange;

    @Override
    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    @Override
    public Instrument getInstrument() {
        return instrument;
    }

    public void setInstrument(Instrument instrument) {
        this.instrument = instrument;
    }

    @Override
    public OfferSide getOfferSide() {
        return offerSide;
    }

    public void setOfferSide(OfferSide offerSide) {
        this.offerSide = offerSide;
    }

    @Override
    public TickBarSize getTickBarSize() {
        return tickBarSize;
    }

    public void setTickBarSize(TickBarSize tickBarSize) {
        this.tickBarSize = tickBarSize;
    }

    @Override
    public PriceRange getPriceRange() {
        return priceRange;
    }

    public void setPriceRange(PriceRange priceRange) {
        this.priceRange = priceRange;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FeedDescriptor)) {
            return false;
        }
        FeedDescriptor other = (FeedDescriptor) o;
        return dataType == other.dataType && instrument == other.instrument && offerSide == other.offerSide
                && Objects.equals(tickBarSize, other.tickBarSize) && Objects.equals(priceRange, other.priceRange);
    }

    @Override
    public int hashCode() {
        return Objects.hash(dataType, instrument, offerSide, tickBarSize, priceRange);
    }

    @Override
    public String toString() {
        return dataType + " " + instrument + " " + offerSide
                + (tickBarSize != null ? " " + tickBarSize : "") + (priceRange != null ? " " + priceRange : "");
    }
}
