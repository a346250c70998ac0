/*
 * Stand-in for the Dalralix order-execution server, on the other end of the transport. It takes
 * the order messages a client sends, alone or in an order group, and fills them against the quotes of the price feed: a market
 * order at once at the current ask (buy) or bid (sell); a pending order once the quote its stop
 * direction names crosses its price (for example LESS_ASK: the ask at or below it), at the ask or
 * bid of that quote. A pending order that is cancelled, or whose good-till time has passed at a
 * quote, ends CANCELED, as a refused one does. The fills of an instrument are netted into one
 * position, an order labelled with the instrument's name (EURUSD) whose id is its label; closing
 * it fills the opposite side at the current price. It keeps the client's account, in USD with a
 * leverage of 1:100: the balance takes the profit that fills realise, converted at the current
 * price. Every change is sent to the client as a Report, after an account message when a fill
 * changed a position, and a filled order also as the order group that answers its request. The
 * positions that went flat make the order history it answers. No
 * commission is charged.
 */
package com.dalralix.server;

import com.dalralix.api.IMessage;
import com.dalralix.api.IOrder;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFCurrency;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.impl.connect.PlatformAccountImpl;
import com.dalralix.charts.data.datacache.FeedDataProvider;
import com.dalralix.charts.data.datacache.LiveFeedListener;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.dds3.transport.msg.acc.AccountInfoMessage;
import com.dalralix.dds3.transport.msg.acc.AccountInfoMessageInit;
import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.ord.OrderHistoryRequestMessage;
import com.dalralix.dds3.transport.msg.ord.OrderHistoryResponseMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessageExt;
import com.dalralix.dds3.transport.msg.types.OrderDirection;
import com.dalralix.dds3.transport.msg.types.OrderSide;
import com.dalralix.dds3.transport.msg.types.OrderState;
import com.dalralix.dds3.transport.msg.types.PositionSide;
import com.dalralix.dds3.transport.msg.types.StopDirection;
import com.dalralix.dds4.transport.client.netty.TransportClient;
import com.dalralix.dds4.transport.msg.system.ProtocolMessage;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public final class OrderServer implements TransportClient.Server {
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
        public String requestId;
        public Instrument instrument;
        public boolean isLong;
        public StopDirection stopDirection;
        public IOrder.State state;
        public boolean position;
        public long units;
        public long filledUnits;
        public double price;
        public double openPrice;
        public double closePrice;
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

    /**
     * A change of an order or a position, as the server tells the client.
     */
    public static final class Report extends ProtocolMessage {
        public final IMessage.Type type;
        public final String content;
        public final ServerOrder order;

        private Report(IMessage.Type type, String content, ServerOrder order) {
            this.type = type;
            this.content = content;
            this.order = order;
        }
    }

    private final FeedDataProvider feed;
    private final TransportClient client;
    private final String userName;
    private final JFCurrency accountCurrency = JFCurrency.getInstance(ACCOUNT_CURRENCY);
    private double balance = INITIAL_BALANCE;
    private final Map<String, ServerOrder> orders = new HashMap<>();
    private final Map<Instrument, ServerOrder> positions = new HashMap<>();
    private final List<ServerOrder> closedPositions = new ArrayList<>();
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

    /**
     * Serves the client of the transport, and sends it the account of the user.
     */
    public OrderServer(FeedDataProvider feed, TransportClient client, String userName) {
        this.feed = feed;
        this.client = client;
        this.userName = userName;
        client.addServer(this);
        client.push(accountMessage(new AccountInfoMessageInit()));
    }

    /**
     * Takes an order message: one that opens is answered with the order's id; one that closes
     * cancels a pending order or closes the amount of a position (all of it when 0).
     */
    @Override
    public ProtocolMessage onMessage(TransportClient client, ProtocolMessage message) {
        if (message instanceof OrderHistoryRequestMessage) {
            return getHistory((OrderHistoryRequestMessage) message);
        }
        if (message instanceof OrderGroupMessage) {
            for (OrderMessageExt order : ((OrderGroupMessage) message).getOrders()) {
                onMessage(client, order);
            }
            return message;
        }
        if (!(message instanceof OrderMessageExt)) {
            return null;
        }
        OrderMessage order = (OrderMessage) message;
        double amount = order.getAmount() == null ? 0 : order.getAmount().doubleValue() / 1e6;
        if (order.getDirection() == OrderDirection.CLOSE) {
            close(order.getExternalSysId(), amount);
        } else {
            order.setOrderId(submit(order.getRequestId(), order.getExternalSysId(), Instrument.fromString(order.getInstrument()),
                    order.getSide() == OrderSide.BUY, order.getStopDirection(), amount,
                    order.getPriceStop() == null ? 0 : order.getPriceStop().doubleValue(),
                    order.getGoodTillTime() == null ? 0 : order.getGoodTillTime()));
        }
        return order;
    }

    /**
     * The positions of the instrument closed from from to to, both included.
     */
    private synchronized OrderHistoryResponseMessage getHistory(OrderHistoryRequestMessage request) {
        OrderHistoryResponseMessage response = new OrderHistoryResponseMessage();
        for (ServerOrder position : closedPositions) {
            if (position.instrument.toString().equals(request.getInstrument()) && position.closeTime >= request.getFrom()
                    && position.closeTime <= request.getTo()) {
                OrderGroupMessage group = new OrderGroupMessage();
                group.setOrderGroupId(position.id);
                group.setExternalSysId(position.label);
                group.setInstrument(request.getInstrument());
                group.setSide(position.isLong ? PositionSide.LONG : PositionSide.SHORT);
                group.setAmount(BigDecimal.valueOf(position.units));
                group.setPricePosOpen(BigDecimal.valueOf(position.openPrice));
                group.setPriceClose(BigDecimal.valueOf(position.closePrice));
                group.setCreationTime(position.creationTime);
                group.setFillTime(position.fillTime);
                group.setCloseTime(position.closeTime);
                response.getOrderGroups().add(group);
            }
        }
        return response;
    }

    /**
     * Takes an order (amount in millions) and returns its id; a refusal is reported.
     */
    private synchronized String submit(String requestId, String label, Instrument instrument, boolean isLong, StopDirection stopDirection,
            double amount, double price, long goodTillTime) {
        ServerOrder order = new ServerOrder();
        order.id = Long.toString(lastOrderId.incrementAndGet());
        order.label = label;
        order.requestId = requestId;
        order.instrument = instrument;
        order.isLong = isLong;
        order.stopDirection = stopDirection;
        order.units = Math.round(amount * 1e6);
        order.price = price;
        order.openPrice = price;
        order.goodTillTime = goodTillTime;
        order.creationTime = feed.getCurrentTime();
        orders.put(label, order);
        String reason = null;
        if (stopDirection != null && !(price > 0)) {
            reason = "price must be above zero";
        } else if (goodTillTime != 0 && goodTillTime <= order.creationTime) {
            reason = "good-till time has passed";
        }
        if (reason != null) {
            order.state = IOrder.State.CANCELED;
            report(IMessage.Type.ORDER_SUBMIT_REJECTED, "Order " + label + " rejected, REASON: " + reason, order);
            return order.id;
        }
        order.state = IOrder.State.OPENED;
        report(IMessage.Type.ORDER_SUBMIT_OK, "Order " + label + " accepted: " + (isLong ? "BUY" : "SELL")
                + (stopDirection != null ? " " + stopDirection : "") + " " + amount + " " + instrument
                + (price > 0 ? " @ " + price : ""), order);
        if (followed.add(instrument)) {
            feed.getFeedServer().subscribe(instrument, tick -> quotes.newTick(instrument, tick));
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
    private synchronized void close(String label, double amount) {
        ServerOrder order = orders.get(label);
        long now = feed.getCurrentTime();
        if (order != null && order.state == IOrder.State.OPENED) {
            closePending(order, now, "cancelled");
        } else if (order != null && order.position && order.state == IOrder.State.FILLED) {
            TickData tick = feed.getOrLoadLastTick(order.instrument);
            long units = amount == 0 ? order.filledUnits : Math.min(order.filledUnits, Math.round(amount * 1e6));
            net(order.instrument, order.isLong ? -units : units, order.isLong ? tick.bid : tick.ask, now);
        } else if (order != null) {
            report(IMessage.Type.ORDER_CLOSE_REJECTED, "Order " + label + " not closed, REASON: order is "
                    + order.state, order);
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
        report(IMessage.Type.ORDER_CLOSE_OK, "Order " + order.label + " " + what, order);
    }

    /**
     * Fills the order when the quote reaches its price.
     */
    private void match(ServerOrder order, TickData tick) {
        boolean crossed;
        if (order.stopDirection == null) {
            crossed = true;
        } else {
            switch (order.stopDirection) {
                case GREATER_ASK:
                    crossed = tick.ask >= order.price;
                    break;
                case LESS_ASK:
                    crossed = tick.ask <= order.price;
                    break;
                case GREATER_BID:
                    crossed = tick.bid >= order.price;
                    break;
                default:
                    crossed = tick.bid <= order.price;
                    break;
            }
        }
        if (!crossed) {
            return;
        }
        boolean isLong = order.isLong;
        long now = feed.getCurrentTime();
        order.state = IOrder.State.FILLED;
        order.filledUnits = order.units;
        order.openPrice = isLong ? tick.ask : tick.bid;
        order.fillTime = now;
        report(IMessage.Type.ORDER_FILL_OK, "Order " + order.label + " filled @ " + order.openPrice, order);
        client.push(filledGroup(order));
        net(order.instrument, isLong ? order.units : -order.units, order.openPrice, now);
    }

    /**
     * The order group of a filled order, the answer to the request that sent it.
     */
    private static OrderGroupMessage filledGroup(ServerOrder order) {
        OrderMessageExt filled = new OrderMessageExt();
        filled.setOrderId(order.id);
        filled.setOrderGroupId(order.id);
        filled.setExternalSysId(order.label);
        filled.setInstrument(order.instrument.toString());
        filled.setState(OrderState.FILLED);
        filled.setDirection(OrderDirection.OPEN);
        filled.setStopDirection(order.stopDirection);
        OrderGroupMessage group = new OrderGroupMessage();
        group.setOrderGroupId(order.id);
        group.setSynchRequestId(order.requestId);
        group.getOrders().add(filled);
        return group;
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
            position.isLong = units > 0;
            position.units = Math.abs(units);
            position.filledUnits = position.units;
            position.openPrice = price;
            position.creationTime = now;
            position.fillTime = now;
            positions.put(instrument, position);
            orders.put(position.label, position);
            client.push(accountMessage(new AccountInfoMessage()));
            report(IMessage.Type.ORDER_FILL_OK, "Position " + position.label + " opened", position);
            return;
        }
        long held = position.isLong ? position.filledUnits : -position.filledUnits;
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
        if (profit != 0) {
            balance += profit * PlatformAccountImpl.getRate(feed, instrument.getSecondaryJFCurrency(), accountCurrency);
        }
        client.push(accountMessage(new AccountInfoMessage()));
        if (after == 0) {
            // A closed position keeps the amount it had.
            positions.remove(instrument);
            position.state = IOrder.State.CLOSED;
            position.closeTime = now;
            position.closePrice = price;
            closedPositions.add(position.copy());
            report(IMessage.Type.ORDER_CLOSE_OK, "Position " + position.label + " closed", position);
        } else {
            position.isLong = after > 0;
            position.units = Math.abs(after);
            position.filledUnits = position.units;
            report(IMessage.Type.ORDER_CHANGED_OK, "Position " + position.label + " changed", position);
        }
    }

    private AccountInfoMessage accountMessage(AccountInfoMessage message) {
        message.setAccountLoginId(userName);
        message.setCurrency(ACCOUNT_CURRENCY);
        message.setBalance(BigDecimal.valueOf(balance));
        message.setLeverage(LEVERAGE);
        return message;
    }

    private void report(IMessage.Type type, String content, ServerOrder order) {
        client.push(new Report(type, content, order.copy()));
    }
}
