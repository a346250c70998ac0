/*
 * Stand-in for the desktop's lot amount units setting.
 */
package com.dalralix.dds2.greed.service.handler.amount;

import com.dalralix.dds2.greed.gui.component.widget.market.decorator.AbstractMarketDecorator;

public interface ILotAmountUnitsController {

    void addListener(AbstractMarketDecorator listener);

    void removeListener(AbstractMarketDecorator listener);
}
