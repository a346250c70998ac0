/*
 * Mutable per-instrument report record holding position and order counts, turnover, commission,
 * opened and closed orders, and the first and last ticks.
 */
package com.dalralix.dds2.greed.agent.strategy.tester;

import com.dalralix.api.IOrder;
import com.dalralix.api.ITick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InstrumentReportData {
    public int positionsTotal;
    public int ordersTotal;
    public double turnover;
    public double commission;
    /**
     * Both lists are synchronized wrappers, so callers that iterate them must hold the list's own
     * lock.
     */
    public final List<IOrder> openedOrders = Collections.synchronizedList(new ArrayList<IOrder>());
    public final List<IOrder> closedOrders = Collections.synchronizedList(new ArrayList<IOrder>());
    public ITick firstTick;
    public ITick lastTick;
}
