/*
 * Stand-in for the desktop's base of the market widgets' decorators: it wires the
 * instrument selector, the BUY and SELL buttons (a market order of the widget's instrument) and a
 * timer that shows the feed's market state every half second.
 */
package com.dalralix.dds2.greed.gui.component.widget.market.decorator;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.component.widget.market.MarketMediator;
import com.dalralix.dds2.greed.model.CurrencyMarketWrapper;
import com.dalralix.dds2.greed.model.MarketView;
import com.dalralix.dds2.greed.service.handler.instrument.tradability.InstrumentTradabilityStateEvent;
import com.dalralix.dds2.greed.service.handler.tickbutton.TickButtonColorEvent;
import com.dalralix.dds3.transport.msg.types.OrderSide;
import com.dalralix.dds3.transport.msg.types.TradabilityState;

import java.util.Set;

import javax.swing.Timer;

public abstract class AbstractMarketDecorator {
    protected MarketMediator mediator;
    private Timer timer;

    protected abstract MarketMediator getMediator();

    protected abstract Instrument getInstrument();

    protected abstract String getInstrumentAsString();

    protected abstract void fireInstrumentSelected(Instrument selectedInstrument);

    public abstract void quickieOrder(Instrument instrument, OrderSide side);

    public abstract void updateTradability(InstrumentTradabilityStateEvent event);

    public abstract void lotAmountUnitsChanged();

    public abstract void onMarketState(CurrencyMarketWrapper state);

    public abstract void onTickButtonColorChanged(TickButtonColorEvent event);

    protected void decorateCurrencyPairComboBox() {
        getMediator().getCurrencyPairComboBox().addActionListener(e -> {
            Instrument selected = getMediator().getCurrencyPairComboBox().getSelectedInstrument();
            if (selected != null && !selected.equals(getInstrument())) {
                fireInstrumentSelected(selected);
            }
        });
    }

    protected void decoratePlaceBidOfferButtons() {
        getMediator().getTickerButtonsPanel().getAskButton().addActionListener(e -> quickieOrder(getInstrument(), OrderSide.BUY));
        getMediator().getTickerButtonsPanel().getBidButton().addActionListener(e -> quickieOrder(getInstrument(), OrderSide.SELL));
    }

    protected void decorateTickButtons() {
        getMediator().getTickerButtonsPanel().getAskButton().setAmountHolder(getMediator().getAmountSpinnerComboBox());
        getMediator().getTickerButtonsPanel().getBidButton().setAmountHolder(getMediator().getAmountSpinnerComboBox());
    }

    /**
     * Stops once the decorator is disposed.
     */
    protected void decorateTickButtonsTimer() {
        timer = new Timer(500, e -> {
            if (mediator == null) {
                timer.stop();
            } else {
                refresh();
            }
        });
        timer.start();
    }

    /**
     * Shows the instrument's current market state: its prices on the tick buttons and its depth.
     */
    protected void refresh() {
        CurrencyMarketWrapper state = ((MarketView) GreedContext.get("marketView")).getLastMarketState(getInstrumentAsString());
        if (state != null) {
            getMediator().getTickerButtonsPanel().setInstrument(getInstrument());
            getMediator().getTickerButtonsPanel().onTick(getInstrument(), state.getTick());
        }
        onMarketState(state);
    }

    protected void setSubmitEnabled(TradabilityState state) {
        boolean enabled = state == TradabilityState.TRADING_ALLOWED;
        getMediator().getTickerButtonsPanel().getAskButton().setEnabled(enabled);
        getMediator().getTickerButtonsPanel().getBidButton().setEnabled(enabled);
    }

    protected void checkTickButtons() {
        getMediator().getTickerButtonsPanel().repaint();
    }

    protected void setMarketDepthVisible(boolean visible) {
        getMediator().getMarketDepthPanel().setVisible(visible);
    }

    protected void updateSubscribedInstruments(Set<Instrument> subscribedInstruments) {
        getMediator().getCurrencyPairComboBox().setInstruments(subscribedInstruments);
    }
}
