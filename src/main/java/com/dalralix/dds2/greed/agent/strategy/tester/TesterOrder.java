package com.dalralix.dds2.greed.agent.strategy.tester;

import com.dalralix.api.IEngine;
import com.dalralix.api.IOrder;
import com.dalralix.api.ITick;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFCurrency;
import com.dalralix.api.JFException;

/**
 * An order of a test; once filled it is a position of its own until it is closed.
 */
public class TesterOrder implements IOrder {
    private final TesterCustodian custodian;
    private final String id;
    private final String label;
    private final Instrument instrument;
    private final IEngine.OrderCommand orderCommand;
    private final double requestedAmount;
    private final long creationTime;
    private final long goodTillTime;
    private final double stopLossPrice;
    final double price;
    /**
     * These fields are package-private and change as the order is filled and closed. amount,
     * openPrice and the times stay 0 until they are set.
     */
    State state = State.CREATED;
    double amount;
    double openPrice;
    double closePrice;
    long fillTime;
    long closeTime;

    TesterOrder(TesterCustodian custodian, String id, String label, Instrument instrument, IEngine.OrderCommand orderCommand,
            double amount, double price, double stopLossPrice, long goodTillTime, long creationTime) {
        this.custodian = custodian;
        this.id = id;
        this.label = label;
        this.instrument = instrument;
        this.orderCommand = orderCommand;
        this.requestedAmount = amount;
        this.price = price;
        this.stopLossPrice = stopLossPrice;
        this.goodTillTime = goodTillTime;
        this.creationTime = creationTime;
    }

    /**
     * Profit in the quote currency of a position at the given close price.
     */
    double getProfit(double atPrice) {
        // The amount is in millions of units, e.g. a long of 0.1 opened at 1.1000 and valued at
        // 1.1050 gives 0.0050 * 0.1 * 1,000,000 = 500.
        return (atPrice - openPrice) * amount * 1_000_000 * (isLong() ? 1 : -1);
    }

    /**
     * Pips won at the close price, or at the last tick's bid (long) or ask (short) while open.
     */
    public double getProfitLossInPips() {
        // An openPrice of 0 means the order was never filled, so it has no pips to count.
        if (openPrice == 0) {
            return 0;
        }
        double price = closePrice;
        if (state != State.CLOSED) {
            // While the order is open, this needs a last tick for the instrument from the
            // custodian.
            ITick tick = custodian.getLastTick(instrument);
            price = isLong() ? tick.getBid() : tick.getAsk();
        }
        // E.g. a long opened at 1.1000 with a bid of 1.1025 and a pip value of 0.0001 gives 25
        // pips. A short's sign is flipped, so a fall in price counts as a gain.
        return (price - openPrice) / instrument.getPipValue() * (isLong() ? 1 : -1);
    }

    @Override
    public double getProfitLossInUSD() {
        // Pips times pip value times units gives the profit in the quote currency, which the
        // custodian converts to USD.
        return custodian.toCurrency(instrument, getProfitLossInPips() * instrument.getPipValue() * amount * 1_000_000,
                JFCurrency.getInstance("USD"));
    }

    public double getAmountInUnits() {
        return amount * 1_000_000;
    }

    /**
     * The units the close took: the whole position, since it closes at once.
     */
    public double getClosedAmount() {
        // A partial close is not tracked, so this is either all units or none.
        return state == State.CLOSED ? getAmountInUnits() : 0;
    }

    /**
     * Orders are not merged in a test.
     */
    public boolean wasMerged() {
        return false;
    }

    /**
     * No swaps in a test.
     */
    public double getOvernightCommission() {
        return 0;
    }

    public TesterCustodian getEngine() {
        return custodian;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public Instrument getInstrument() {
        return instrument;
    }

    @Override
    public IEngine.OrderCommand getOrderCommand() {
        return orderCommand;
    }

    @Override
    public State getState() {
        return state;
    }

    @Override
    public double getAmount() {
        return amount;
    }

    @Override
    public double getRequestedAmount() {
        return requestedAmount;
    }

    @Override
    public double getOpenPrice() {
        return openPrice;
    }

    public double getClosePrice() {
        return closePrice;
    }

    @Override
    public long getCreationTime() {
        return creationTime;
    }

    @Override
    public long getFillTime() {
        return fillTime;
    }

    @Override
    public long getCloseTime() {
        return closeTime;
    }

    @Override
    public long getGoodTillTime() {
        return goodTillTime;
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
        return stopLossPrice;
    }

    @Override
    public boolean isLong() {
        return orderCommand.isLong();
    }

    /**
     * Closes the whole position or cancels the pending order; the amount is not used.
     */
    @Override
    public void close(double amount) throws JFException {
        custodian.close(this);
    }

    @Override
    public String toString() {
        return label + " " + orderCommand + " " + instrument + " " + requestedAmount + " " + state;
    }
}
