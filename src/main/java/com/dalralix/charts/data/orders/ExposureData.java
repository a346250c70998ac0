/*
 * Holds one exposure entry for an instrument: amount and commission start at zero, while side,
 * price and time stay unset until assigned, and copies are made through clone.
 */
package com.dalralix.charts.data.orders;

import com.dalralix.api.IEngine;
import com.dalralix.api.Instrument;

import java.math.BigDecimal;

public class ExposureData implements Cloneable{

    public Instrument    instrument;
    public BigDecimal    amount     = BigDecimal.ZERO;
    public IEngine.OrderCommand side;
    public BigDecimal    price;
    public long          time;
    public BigDecimal    commission = BigDecimal.ZERO;

    public ExposureData(Instrument instrument) {
        this.instrument = instrument;
    }

    @Override
    public ExposureData clone() {
        try {
            // The copy is shallow, so it shares the same Instrument, side and BigDecimal
            // references as the source.
            return (ExposureData)super.clone();
        } catch (Exception ex) {
            return null;
        }
    }
        
}
