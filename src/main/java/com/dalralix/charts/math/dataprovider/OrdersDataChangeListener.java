/*
 * Callbacks for order data on an instrument: a changed time range, plus the start and finish of
 * loading.
 */
package com.dalralix.charts.math.dataprovider;

import com.dalralix.api.Instrument;

public interface OrdersDataChangeListener {

    void dataChanged(Instrument instrument, long from, long to);

    void loadingStarted(Instrument instrument);

    void loadingFinished(Instrument instrument);

}
