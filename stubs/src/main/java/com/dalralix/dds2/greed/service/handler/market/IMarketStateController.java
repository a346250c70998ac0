/*
 * Stand-in for the desktop's market state events.
 */
package com.dalralix.dds2.greed.service.handler.market;

import com.dalralix.dds2.greed.gui.component.widget.market.decorator.AbstractMarketDecorator;

public interface IMarketStateController {

    void addListener(AbstractMarketDecorator listener);

    void removeListener(AbstractMarketDecorator listener);
}
