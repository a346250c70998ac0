/*
 * Stand-in for the desktop's builder of the instant-order widget: the instrument
 * selector and the amount above the SELL and BUY buttons, the market depth below.
 */
package com.dalralix.dds2.greed.gui.component.widget.instant.builder;

import com.dalralix.dds2.greed.gui.component.widget.market.MarketMediator;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class InstantOrderWidgetBuilder {

    public JComponent build(MarketMediator mediator) {
        JPanel top = new JPanel(new GridLayout(2, 2, 6, 4));
        top.add(new JLabel("Instrument"));
        top.add(mediator.getCurrencyPairComboBox());
        top.add(mediator.getAmountLabel());
        top.add(mediator.getAmountSpinnerComboBox());
        JPanel panel = new JPanel(new BorderLayout(0, 6));
        panel.add(top, BorderLayout.NORTH);
        panel.add(mediator.getTickerButtonsPanel(), BorderLayout.CENTER);
        panel.add(mediator.getMarketDepthPanel(), BorderLayout.SOUTH);
        return panel;
    }
}
