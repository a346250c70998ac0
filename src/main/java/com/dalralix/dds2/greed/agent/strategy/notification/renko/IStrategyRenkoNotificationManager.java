/*
 * Binds the generic strategy notification manager contract to Renko feeds: the listeners are
 * IFeedRenkoListener, the data items are IRenkoBar and the feeds are described by
 * RenkoFeedDescriptor.
 */
package com.dalralix.dds2.greed.agent.strategy.notification.renko;

import com.dalralix.api.feed.IRenkoBar;
import com.dalralix.api.feed.util.RenkoFeedDescriptor;
import com.dalralix.api.impl.connect.IFeedRenkoListener;
import com.dalralix.dds2.greed.agent.strategy.notification.IStrategyNotificationManager;

public interface IStrategyRenkoNotificationManager extends IStrategyNotificationManager <IFeedRenkoListener, IRenkoBar, RenkoFeedDescriptor>{
}
