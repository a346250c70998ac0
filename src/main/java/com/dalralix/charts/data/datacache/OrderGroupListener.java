/*
 * Callback contract for order-group traffic, with one method each for a group update, a single
 * order update and a notice that positions were merged.
 */
package com.dalralix.charts.data.datacache;

import com.dalralix.dds3.transport.msg.ord.MergePositionsMessage;
import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessage;

public interface OrderGroupListener {
	void updateOrderGroup(OrderGroupMessage orderGroup);
	void updateOrder(OrderMessage order);
	void groupsMerged(MergePositionsMessage msg);
}
