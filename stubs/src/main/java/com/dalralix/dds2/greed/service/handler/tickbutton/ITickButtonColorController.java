/*
 * Stand-in for the desktop's colour modes of the tick buttons, by group of widgets.
 */
package com.dalralix.dds2.greed.service.handler.tickbutton;

import com.dalralix.dds2.greed.gui.component.quoter.TickButtonColorMode;
import com.dalralix.dds2.greed.gui.component.widget.market.decorator.AbstractMarketDecorator;

public interface ITickButtonColorController {

    void addListener(AbstractMarketDecorator listener);

    void removeListener(AbstractMarketDecorator listener);

    void fireColorChanged(long groupId, TickButtonColorMode mode);
}
