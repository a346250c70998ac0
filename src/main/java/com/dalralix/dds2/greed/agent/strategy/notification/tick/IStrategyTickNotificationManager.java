/*
 * Binds the generic strategy notification manager contract to tick feeds, with ITickFeedListener
 * listeners, ITick data items and plain IFeedDescriptor descriptors.
 */
package com.dalralix.dds2.greed.agent.strategy.notification.tick;

import com.dalralix.api.ITick;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.api.feed.ITickFeedListener;
import com.dalralix.dds2.greed.agent.strategy.notification.IStrategyNotificationManager;

public interface IStrategyTickNotificationManager extends IStrategyNotificationManager <ITickFeedListener, ITick, IFeedDescriptor> {

}
