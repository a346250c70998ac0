/*
 * Converts objects to and from Java serialization bytes, and repairs a JForexPeriod so that its
 * data type and its aggregation fields agree. The byte helpers are symmetric around null: null
 * becomes an empty array, and an empty or null array becomes null again. validateJForexPeriod
 * changes the given period in place.
 */
package com.dalralix.dds2.greed.gui;

import com.dalralix.api.DataType;
import com.dalralix.api.LineBreakLookback;
import com.dalralix.api.Period;
import com.dalralix.api.PriceRange;
import com.dalralix.api.ReversalAmount;
import com.dalralix.api.TickBarSize;
import com.dalralix.api.feed.CreationPoint;
import com.dalralix.charts.data.datacache.JForexPeriod;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Helper class for serializing/deserializing various Objects
 */
public final class StorageUtils {

    private StorageUtils() {
    }

    /**
     * Serializes the object with ObjectOutputStream into memory. The object's graph must be
     * serializable, or writeObject throws.
     */
    public static byte[] object2bytes(Object object) throws IOException {
        // Gives an empty array for null so that bytes2Object can map it back to null.
        if (object == null) {
            return new byte[0];
        } else {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(object);
            return byteArrayOutputStream.toByteArray();
        }
    }

    /**
     * Reverses object2bytes. A ClassNotFoundException arises when the stored class cannot be
     * loaded.
     */
    public static Object bytes2Object(byte[] raw) throws IOException, ClassNotFoundException {
        // Null and zero-length input both mean "no object", matching what object2bytes writes for
        // null.
        if (raw == null || raw.length == 0) {
            return null;
        } else {
            ByteArrayInputStream bais = new ByteArrayInputStream(raw);
            ObjectInputStream ois = new ObjectInputStream(bais);
            return ois.readObject();
        }
    }

    /**
     * jForexPeriod must be non-null. If both data type and period are missing, the method sets
     * ticks. If only the data type is missing, it infers the type and stops. Otherwise it fills
     * defaults for the given type and clears fields that do not apply to it.
     */
    public static void validateJForexPeriod(JForexPeriod jForexPeriod) {
        DataType dataType = jForexPeriod.getDataType();
        Period period = jForexPeriod.getPeriod();
        // Nothing to infer from, so the result is plain tick data.
        if (dataType == null && period == null) {
            jForexPeriod.setDataType(DataType.TICKS);
            jForexPeriod.setPeriod(Period.TICK);
            return;
        }
        // In this branch period is non-null, because the both-null case has already returned.
        if (dataType == null) {
            // A positive interval means time aggregation. Otherwise the first present field
            // decides the type: a tick bar size gives TICK_BAR, no price range gives TICKS, a
            // price range without a reversal amount gives price-range aggregation, and a price
            // range with a reversal amount gives point and figure.
            if (period.getInterval() > 0) {// TIME_PERIOD_AGGREGATION
                dataType = DataType.TIME_PERIOD_AGGREGATION;
            } else {
                TickBarSize tickBarSize = jForexPeriod.getTickBarSize();
                if (tickBarSize != null) {// TICK_BAR
                    dataType = DataType.TICK_BAR;
                } else {
                    PriceRange priceRange = jForexPeriod.getPriceRange();
                    if (priceRange == null) {// TICKS
                        dataType = DataType.TICKS;
                    } else {
                        ReversalAmount reversalAmount = jForexPeriod.getReversalAmount();
                        if (reversalAmount == null) {// PRICE_RANGE_AGGREGATION
                            dataType = DataType.PRICE_RANGE_AGGREGATION;
                        } else {// POINT_AND_FIGURE
                            dataType = DataType.POINT_AND_FIGURE;
                        }
                    }
                }
            }
            // Returns with only the data type set. Defaults and clearing happen only when a call
            // sees the data type already present.
            jForexPeriod.setDataType(dataType);
            return;
        }
        switch (dataType) {
            case RENKO:
                if (jForexPeriod.getPriceRange() == null) {
                    jForexPeriod.setPriceRange(PriceRange.THREE_PIPS);
                }
                if (jForexPeriod.getCreationPoint() == null) {
                    jForexPeriod.setCreationPoint(CreationPoint.CLOSE);
                }
                if (jForexPeriod.getTimeSession() == null) {
                    jForexPeriod.setTimeSession(Period.TICK);
                }
                // Renko keeps a price range but uses neither a reversal amount nor a tick bar
                // size.
                jForexPeriod.setReversalAmount(null);
                jForexPeriod.setTickBarSize(null);
                break;
            case LINE_BREAK:
                if (jForexPeriod.getLineBreakLookback() == null) {
                    jForexPeriod.setLineBreakLookback(LineBreakLookback.THREE_LINES);
                }
                if (jForexPeriod.getCreationPoint() == null) {
                    jForexPeriod.setCreationPoint(CreationPoint.CLOSE);
                }
                if (jForexPeriod.getTimeSession() == null) {
                    jForexPeriod.setTimeSession(Period.TICK);
                }
                break;
            case KAGI:
                if (jForexPeriod.getPriceRange() == null) {
                    jForexPeriod.setPriceRange(PriceRange.ONE_PIP);
                }
                if (jForexPeriod.getCreationPoint() == null) {
                    jForexPeriod.setCreationPoint(CreationPoint.CLOSE);
                }
                if (jForexPeriod.getTimeSession() == null) {
                    jForexPeriod.setTimeSession(Period.TICK);
                }
                break;
            case PRICE_RANGE_AGGREGATION:
                if (jForexPeriod.getPriceRange() == null) {
                    jForexPeriod.setPriceRange(PriceRange.THREE_PIPS);
                }
                jForexPeriod.setReversalAmount(null);
                jForexPeriod.setTickBarSize(null);
                break;
            case POINT_AND_FIGURE:
                // If either value is missing, both are reset. A period with a price range but no
                // reversal amount therefore also loses its price range to ONE_PIP.
                if (jForexPeriod.getPriceRange() == null || jForexPeriod.getReversalAmount() == null) {
                    jForexPeriod.setPriceRange(PriceRange.ONE_PIP);
                    jForexPeriod.setReversalAmount(ReversalAmount.THREE);
                }
                jForexPeriod.setTickBarSize(null);
                break;
            case TICKS:
                // Tick data is always forced to Period.TICK, whatever period it carried.
                jForexPeriod.setPeriod(Period.TICK);
                jForexPeriod.setPriceRange(null);
                jForexPeriod.setReversalAmount(null);
                jForexPeriod.setTickBarSize(null);
                break;
            case TICK_BAR:
                if (jForexPeriod.getTickBarSize() == null) {
                    jForexPeriod.setTickBarSize(TickBarSize.THREE);
                }
                jForexPeriod.setPriceRange(null);
                jForexPeriod.setReversalAmount(null);
                break;
            case TIME_PERIOD_AGGREGATION:
                // Time aggregation needs a non-tick period, so a missing or tick-based period
                // falls back to one minute.
                if (jForexPeriod.getPeriod() == null || jForexPeriod.getPeriod().isTickBasedPeriod()) {
                    jForexPeriod.setPeriod(Period.ONE_MIN);
                }
                jForexPeriod.setPriceRange(null);
                jForexPeriod.setReversalAmount(null);
                jForexPeriod.setTickBarSize(null);
                break;
            // Any data type without a case above is rejected rather than left unvalidated.
            default:
                throw new IllegalStateException("unknown DataType");
        }
    }
}
