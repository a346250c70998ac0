/*
 * Stand-in for the desktop's mediator of a market widget: its components and the
 * group of widgets it belongs to.
 */
package com.dalralix.dds2.greed.gui.component.widget.market;

import com.dalralix.dds2.greed.gui.component.quoter.TickerButtonsPanel;

public class MarketMediator {
    private final TickerButtonsPanel tickerButtonsPanel = new TickerButtonsPanel();
    private final MarketDepthPanel marketDepthPanel = new MarketDepthPanel();
    private final AmountSpinnerComboBox amountSpinnerComboBox = new AmountSpinnerComboBox();
    private final AmountLabel amountLabel = new AmountLabel();
    private final CurrencyPairComboBox currencyPairComboBox = new CurrencyPairComboBox();
    private long groupId;

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public TickerButtonsPanel getTickerButtonsPanel() {
        return tickerButtonsPanel;
    }

    public MarketDepthPanel getMarketDepthPanel() {
        return marketDepthPanel;
    }

    public AmountSpinnerComboBox getAmountSpinnerComboBox() {
        return amountSpinnerComboBox;
    }

    public AmountLabel getAmountLabel() {
        return amountLabel;
    }

    public CurrencyPairComboBox getCurrencyPairComboBox() {
        return currencyPairComboBox;
    }
}
