/*
 * Stand-in for the Dalralix order-execution server. It keeps the orders a client submits and fills
 * them against the quotes of the price feed: a market order at once at the current ask (buy) or
 * bid (sell); a limit or stop order once the price crosses its price (BUYSTOP_BYBID is triggered by
 * the bid, SELLSTOP_BYASK by the ask), at the ask or bid of that quote. A pending order that is
 * cancelled, or whose good-till time has passed at a quote, ends CANCELED, as a refused one does.
 * The fills of an instrument are netted into one position, an order labelled with the
 * instrument's name (EURUSD) whose id is its label; closing it fills the opposite side at the
 * current price. Every change goes to the listener. No commission is charged.
 */
package com.dalralix.server;

import com.dalralix.api.IEngine.OrderCommand;
import com.dalralix.api.IMessage;
import com.dalralix.api.IOrder;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.charts.data.datacache.FeedDataProvider;
import com.dalralix.charts.data.datacache.LiveFeedListener;
import com.dalralix.charts.data.datacache.TickData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public final class OrderServer {
    /** The account the server keeps for a client. */
    public static final String ACCOUNT_CURRENCY = "USD";
    public static final double INITIAL_BALANCE = 100000;
    public static final int LEVERAGE = 100;

    private static final AtomicLong lastOrderId = new AtomicLong(10000000);

    /**
     * An order or a position as the server keeps it; amounts in units. Listeners get copies.
     */
    public static final class ServerOrder implements Cloneable {
        public String id;
        public String label;
        public Instrument instrument;
        public OrderCommand command;
        public IOrder.State state;
        public boolean position;
        public long units;
        public long filledUnits;
        public double price;
        public double openPrice;
        public long goodTillTime;
        public long creationTime;
        public long fillTime;
        public long closeTime;

        private ServerOrder copy() {
            try {
                return (ServerOrder) clone();
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public interface Listener {
        /**
         * @param profit what the change realised, in the quote currency of the order's instrument
         */
        void onReport(IMessage.Type type, String content, ServerOrder order, double profit);
    }

    private final FeedDataProvider feed;
    private final Listener listener;
    private final Map<String, ServerOrder> orders = new HashMap<>();
    private final Map<Instrument, ServerOrder> positions = new HashMap<>();
    private final Set<Instrument> followed = new HashSet<>();
    private final LiveFeedListener quotes = new LiveFeedListener() {
        @Override
        public void newTick(Instrument instrument, TickData tick) {
            onQuote(instrument, tick);
        }

        @Override
        public void newCandle(Instrument instrument, Period period, OfferSide side, long time, double open,
                double close, double low, double high, double vol) {
        }
    };

    public OrderServer(FeedDataProvider feed, Listener listener) {
        this.feed = feed;
        this.listener = listener;
    }

    /**
     * Takes an order (amount in millions) and returns its id; a refusal is reported.
     */
    public synchronized String submit(String label, Instrument instrument, OrderCommand command, double amount,
            double price, long goodTillTime) {
        ServerOrder order = new ServerOrder();
        order.id = Long.toString(lastOrderId.incrementAndGet());
        order.label = label;
        order.instrument = instrument;
        order.command = command;
        order.units = Math.round(amount * 1e6);
        order.price = price;
        order.openPrice = price;
        order.goodTillTime = goodTillTime;
        order.creationTime = feed.getCurrentTime();
        orders.put(label, order);
        String reason = null;
        if (command != OrderCommand.BUY && command != OrderCommand.SELL && !(price > 0)) {
            reason = "price must be above zero";
        } else if (goodTillTime != 0 && goodTillTime <= order.creationTime) {
            reason = "good-till time has passed";
        }
        if (reason != null) {
            order.state = IOrder.State.CANCELED;
            report(IMessage.Type.ORDER_SUBMIT_REJECTED, "Order " + label + " rejected, REASON: " + reason, order, 0);
            return order.id;
        }
        order.state = IOrder.State.OPENED;
        report(IMessage.Type.ORDER_SUBMIT_OK, "Order " + label + " accepted: " + command + " " + amount + " "
                + instrument + (price > 0 ? " @ " + price : ""), order, 0);
        if (followed.add(instrument)) {
            feed.subscribeToLiveFeed(instrument, quotes);
        }
        TickData tick = feed.getOrLoadLastTick(instrument);
        if (tick != null) {
            match(order, tick);
        }
        return order.id;
    }

    /**
     * Cancels a pending order or closes the amount (in millions, 0 for all) of a position.
     */
    public synchronized void close(String label, double amount) {
        ServerOrder order = orders.get(label);
        long now = feed.getCurrentTime();
        if (order != null && order.state == IOrder.State.OPENED) {
            closePending(order, now, "cancelled");
        } else if (order != null && order.position && order.state == IOrder.State.FILLED) {
            TickData tick = feed.getOrLoadLastTick(order.instrument);
            long units = amount == 0 ? order.filledUnits : Math.min(order.filledUnits, Math.round(amount * 1e6));
            boolean isLong = order.command == OrderCommand.BUY;
            net(order.instrument, isLong ? -units : units, isLong ? tick.bid : tick.ask, now);
        } else if (order != null) {
            report(IMessage.Type.ORDER_CLOSE_REJECTED, "Order " + label + " not closed, REASON: order is "
                    + order.state, order, 0);
        }
    }

    private synchronized void onQuote(Instrument instrument, TickData tick) {
        long now = feed.getCurrentTime();
        for (ServerOrder order : new ArrayList<>(orders.values())) {
            if (order.instrument != instrument || order.state != IOrder.State.OPENED) {
                continue;
            }
            if (order.goodTillTime != 0 && now >= order.goodTillTime) {
                closePending(order, now, "expired");
            } else {
                match(order, tick);
            }
        }
    }

    private void closePending(ServerOrder order, long now, String what) {
        order.state = IOrder.State.CANCELED;
        order.closeTime = now;
        report(IMessage.Type.ORDER_CLOSE_OK, "Order " + order.label + " " + what, order, 0);
    }

    /**
     * Fills the order when the quote reaches its price.
     */
    private void match(ServerOrder order, TickData tick) {
        boolean crossed;
        switch (order.command) {
            case BUYLIMIT:
                crossed = tick.ask <= order.price;
                break;
            case SELLLIMIT:
                crossed = tick.bid >= order.price;
                break;
            case BUYSTOP:
                crossed = tick.ask >= order.price;
                break;
            case SELLSTOP:
                crossed = tick.bid <= order.price;
                break;
            case BUYSTOP_BYBID:
                crossed = tick.bid >= order.price;
                break;
            case SELLSTOP_BYASK:
                crossed = tick.ask <= order.price;
                break;
            default:
                crossed = true;
                break;
        }
        if (!crossed) {
            return;
        }
        boolean isLong = order.command.isLong();
        long now = feed.getCurrentTime();
        order.state = IOrder.State.FILLED;
        order.filledUnits = order.units;
        order.openPrice = isLong ? tick.ask : tick.bid;
        order.fillTime = now;
        report(IMessage.Type.ORDER_FILL_OK, "Order " + order.label + " filled @ " + order.openPrice, order, 0);
        net(order.instrument, isLong ? order.units : -order.units, order.openPrice, now);
    }

    /**
     * Adds a fill (units signed, negative for a sale) to the instrument's position.
     */
    private void net(Instrument instrument, long units, double price, long now) {
        ServerOrder position = positions.get(instrument);
        if (position == null) {
            position = new ServerOrder();
            position.id = instrument.name();
            position.label = position.id;
            position.instrument = instrument;
            position.position = true;
            position.state = IOrder.State.FILLED;
            position.command = units > 0 ? OrderCommand.BUY : OrderCommand.SELL;
            position.units = Math.abs(units);
            position.filledUnits = position.units;
            position.openPrice = price;
            position.creationTime = now;
            position.fillTime = now;
            positions.put(instrument, position);
            orders.put(position.label, position);
            report(IMessage.Type.ORDER_FILL_OK, "Position " + position.label + " opened", position, 0);
            return;
        }
        long held = position.command == OrderCommand.BUY ? position.filledUnits : -position.filledUnits;
        long after = held + units;
        double profit = 0;
        if (Long.signum(units) == Long.signum(held)) {
            position.openPrice = (position.openPrice * Math.abs(held) + price * Math.abs(units)) / Math.abs(after);
        } else {
            profit = Math.min(Math.abs(held), Math.abs(units)) * (price - position.openPrice) * Long.signum(held);
            if (Long.signum(after) == -Long.signum(held)) {
                position.openPrice = price;
                position.fillTime = now;
            }
        }
        if (after == 0) {
            // A closed position keeps the amount it had.
            positions.remove(instrument);
            position.state = IOrder.State.CLOSED;
            position.closeTime = now;
            report(IMessage.Type.ORDER_CLOSE_OK, "Position " + position.label + " closed", position, profit);
        } else {
            position.command = after > 0 ? OrderCommand.BUY : OrderCommand.SELL;
            position.units = Math.abs(after);
            position.filledUnits = position.units;
            report(IMessage.Type.ORDER_CHANGED_OK, "Position " + position.label + " changed", position, profit);
        }
    }

    private void report(IMessage.Type type, String content, ServerOrder order, double profit) {
        listener.onReport(type, content, order.copy(), profit);
    }
}
