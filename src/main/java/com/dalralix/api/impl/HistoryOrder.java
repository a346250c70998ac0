/*
 * Wraps one loaded order group as a closed order that can't change. The group supplies the id,
 * close price and close time, and its entry order supplies the label, side, amount, open price and
 * creation and fill times. The instrument comes from the caller. Good-till time, commission and
 * stop loss are always zero, and the state is always CLOSED.
 */
package com.dalralix.api.impl;

import com.dalralix.api.IEngine;
import com.dalralix.api.IOrder;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFException;
import com.dalralix.charts.data.datacache.OrderHistoricalData;

/**
 * A closed order of the history, made from the group that was loaded; it can not change.
 */
public class HistoryOrder implements IOrder {
    private final Instrument instrument;
    private final OrderHistoricalData orderData;
    private final OrderHistoricalData.OpenData entryOrder;

    public HistoryOrder(Instrument instrument, OrderHistoricalData orderData) {
        this.instrument = instrument;
        this.orderData = orderData;
        // The entry order is fetched once here and kept, so every getter below reads this same
        // object rather than asking the group again.
        this.entryOrder = orderData.getEntryOrder();
    }

    @Override
    public String getId() {
        return orderData.getOrderGroupId();
    }

    @Override
    public String getLabel() {
        return entryOrder.getLabel();
    }

    @Override
    public Instrument getInstrument() {
        return instrument;
    }

    @Override
    public IEngine.OrderCommand getOrderCommand() {
        // A long entry maps to BUY and any other to SELL, so no other command is ever returned.
        return entryOrder.isLong() ? IEngine.OrderCommand.BUY : IEngine.OrderCommand.SELL;
    }

    @Override
    public State getState() {
        return State.CLOSED;
    }

    @Override
    public double getAmount() {
        return entryOrder.getAmount();
    }

    @Override
    public double getRequestedAmount() {
        // This reads the same entry amount as getAmount, so the requested and filled amounts
        // always match.
        return entryOrder.getAmount();
    }

    @Override
    public double getOpenPrice() {
        return entryOrder.getOpenPrice();
    }

    /**
     * The price the order was closed at.
     */
    public double getClosePrice() {
        return orderData.getClosePrice();
    }

    @Override
    public long getCreationTime() {
        return entryOrder.getCreationTime();
    }

    @Override
    public long getFillTime() {
        return entryOrder.getFillTime();
    }

    @Override
    public long getCloseTime() {
        return orderData.getCloseTime();
    }

    @Override
    public long getGoodTillTime() {
        return 0;
    }

    @Override
    public double getCommission() {
        return 0;
    }

    @Override
    public double getCommissionInUSD() {
        return 0;
    }

    @Override
    public double getStopLossPrice() {
        return 0;
    }

    @Override
    public boolean isLong() {
        return entryOrder.isLong();
    }

    @Override
    public void close(double amount) throws JFException {
        // Every call throws, whatever the amount, even zero, and the message names the entry
        // order's label.
        throw new JFException("Order " + getLabel() + " of the history is closed");
    }
}
