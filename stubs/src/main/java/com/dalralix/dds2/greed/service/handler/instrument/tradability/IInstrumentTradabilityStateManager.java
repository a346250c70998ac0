/*
 * Stand-in for the desktop's tradability events of instruments.
 */
package com.dalralix.dds2.greed.service.handler.instrument.tradability;

import com.dalralix.dds2.greed.gui.component.widget.market.decorator.AbstractMarketDecorator;

public interface IInstrumentTradabilityStateManager {

    void subscribe(AbstractMarketDecorator listener);

    void unsubscribe(AbstractMarketDecorator listener);
}
