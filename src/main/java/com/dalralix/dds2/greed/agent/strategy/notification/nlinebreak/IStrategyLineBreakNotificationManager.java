/*
 * Declares the line-break variant of the strategy notification manager contract, binding listener
 * type IFeedLineBreakListener, data type ILineBreak and feed key LineBreakFeedDescriptor.
 */
package com.dalralix.dds2.greed.agent.strategy.notification.nlinebreak;

import com.dalralix.api.feed.ILineBreak;
import com.dalralix.api.feed.util.LineBreakFeedDescriptor;
import com.dalralix.api.impl.connect.IFeedLineBreakListener;
import com.dalralix.dds2.greed.agent.strategy.notification.IStrategyNotificationManager;

public interface IStrategyLineBreakNotificationManager
    extends IStrategyNotificationManager<
                IFeedLineBreakListener,
                ILineBreak,
                LineBreakFeedDescriptor> {

}
