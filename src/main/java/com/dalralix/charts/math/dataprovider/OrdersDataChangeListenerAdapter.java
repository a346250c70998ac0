/*
 * Implements every OrdersDataChangeListener callback as an empty method, so a subclass overrides
 * only the callbacks it needs.
 */
package com.dalralix.charts.math.dataprovider;

import com.dalralix.api.Instrument;

public class OrdersDataChangeListenerAdapter implements OrdersDataChangeListener {

    @Override
    public void dataChanged(Instrument instrument, long from, long to) {
    }

    @Override
    public void loadingStarted(Instrument instrument) {
    }

    @Override
    public void loadingFinished(Instrument instrument) {
    }

}
