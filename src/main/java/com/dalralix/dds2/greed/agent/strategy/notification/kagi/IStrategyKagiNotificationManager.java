/*
 * Declares the line-break-free Kagi variant of the strategy notification manager contract, binding
 * listener type IFeedKagiListener, data type IKagi and feed key KagiFeedDescriptor.
 */
package com.dalralix.dds2.greed.agent.strategy.notification.kagi;

import com.dalralix.api.feed.IKagi;
import com.dalralix.api.feed.util.KagiFeedDescriptor;
import com.dalralix.api.impl.connect.IFeedKagiListener;
import com.dalralix.dds2.greed.agent.strategy.notification.IStrategyNotificationManager;

public interface IStrategyKagiNotificationManager
        extends IStrategyNotificationManager<IFeedKagiListener, IKagi, KagiFeedDescriptor> {
}
