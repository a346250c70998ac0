/*
 * Callback for incoming ticks, with a flag marking the last tick of a group.
 */
package com.dalralix.charts.data.datacache;

import com.dalralix.dds4.transport.msg.system.CurrencyMarket;

public interface TickListener {

    boolean tickReceived(CurrencyMarket tick, boolean lastInGroup);
}
