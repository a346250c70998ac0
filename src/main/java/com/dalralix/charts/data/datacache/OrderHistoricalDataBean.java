/*
 * Pairs an order history record with its instrument: the constructor hands the source record to
 * OrderHistoricalData and keeps the instrument beside it.
 */
package com.dalralix.charts.data.datacache;

import com.dalralix.api.Instrument;

public class OrderHistoricalDataBean extends OrderHistoricalData {
    private Instrument instrument;

    public OrderHistoricalDataBean(OrderHistoricalData orderHistoricalData, Instrument instrument) {
        super(orderHistoricalData);
        this.instrument = instrument;
    }

    public Instrument getInstrument() {
        return instrument;
    }
}
