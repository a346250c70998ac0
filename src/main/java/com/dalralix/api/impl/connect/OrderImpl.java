/*
 * Keeps the client's view of one order or position. The constructor fills it from the engine's
 * request, with state CREATED and the requested amount as both amounts. update then overwrites
 * almost every field with the order server's report. Label, instrument and stop-loss price never
 * change after construction. The other fields are volatile, so a reader on another thread sees the
 * last value written. close checks the state against the order-or-position kind and hands the work
 * to the engine; commission always reads as zero.
 */
package com.dalralix.api.impl.connect;

import com.dalralix.api.IEngine;
import com.dalralix.api.IOrder;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFException;
import com.dalralix.server.OrderServer;

/**
 * An order as the client knows it, or the position of an instrument (its id is its label). The
 * order server's reports update it on the strategy's thread; amounts are in millions.
 */
class OrderImpl implements IOrder {
    /**
     * The engine that close hands the order to.
     */
    private final EngineImpl engine;
    private final String label;
    private final Instrument instrument;
    /**
     * Set only by the constructor; update does not touch it, so getStopLossPrice keeps returning
     * the price the order was created with.
     */
    private final double stopLossPrice;
    private volatile String id;
    /**
     * Written only by update, so it stays false until the first report. Until then close applies
     * the pending-order rule.
     */
    private volatile boolean position;
    private volatile IEngine.OrderCommand orderCommand;
    private volatile State state;
    private volatile double amount;
    private volatile double requestedAmount;
    private volatile double openPrice;
    private volatile long creationTime;
    private volatile long fillTime;
    private volatile long closeTime;
    private volatile long goodTillTime;

    OrderImpl(EngineImpl engine, String label, Instrument instrument, IEngine.OrderCommand orderCommand,
            double amount, double price, double stopLossPrice, long goodTillTime, long creationTime) {
        this.engine = engine;
        this.label = label;
        this.instrument = instrument;
        this.orderCommand = orderCommand;
        // Every order starts as CREATED, whatever the server later reports.
        this.state = State.CREATED;
        this.amount = amount;
        // Both amounts are equal until the first report, which may split them.
        this.requestedAmount = amount;
        this.openPrice = price;
        this.stopLossPrice = stopLossPrice;
        this.goodTillTime = goodTillTime;
        this.creationTime = creationTime;
    }

    /**
     * Takes over what the server reports.
     */
    void update(OrderServer.ServerOrder order) {
        id = order.id;
        position = order.position;
        if (position) {
            // For a position the side comes from the server's isLong and replaces the created
            // command. For an order, the command given at creation is kept.
            orderCommand = order.isLong ? IEngine.OrderCommand.BUY : IEngine.OrderCommand.SELL;
        }
        // Units become millions: 250,000 units give 0.25.
        requestedAmount = order.units / 1e6;
        // Zero filled units means nothing is filled yet, so the requested units are used instead.
        // With units 1,000,000 and filled 400,000, amount is 0.4 and requestedAmount is 1.0.
        amount = (order.filledUnits != 0 ? order.filledUnits : order.units) / 1e6;
        openPrice = order.openPrice;
        creationTime = order.creationTime;
        fillTime = order.fillTime;
        closeTime = order.closeTime;
        goodTillTime = order.goodTillTime;
        // State is written last. A thread that reads the new state through getState therefore also
        // sees the fields written above it, by the ordering of volatile writes.
        state = order.state;
    }

    void setId(String id) {
        this.id = id;
    }

    boolean isPosition() {
        return position;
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
        // Follows the current command, so for a position it reflects the side the server last
        // reported.
        return orderCommand.isLong();
    }

    /**
     * A pending order is cancelled, a position closed; any other order can not be closed.
     */
    @Override
    public void close(double amount) throws JFException {
        // The state is read once, so the check and the error message use the same value even if
        // update changes it in between.
        State current = state;
        // A position can be closed only when FILLED. A pending order can be closed while CREATED
        // or OPENED. For example, a non-position order in state FILLED fails both tests and
        // throws.
        boolean open = position ? current == State.FILLED : current == State.CREATED || current == State.OPENED;
        if (!open) {
            throw new JFException("Order " + label + " is " + current + " and can not be closed");
        }
        // The amount goes to the engine unchanged; its range is not checked here.
        engine.close(this, amount);
    }

    @Override
    public String toString() {
        return "Order " + label + " " + orderCommand + " " + amount + " " + instrument + " " + state;
    }
}
