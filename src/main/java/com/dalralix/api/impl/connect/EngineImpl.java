/*
 * Places a strategy's market and pending orders and closes positions, sending each order message
 * and waiting up to 20 seconds for the order server's reply. Orders are kept by label in one map,
 * which the caller's thread and the strategy's thread share under its lock. Server reports arrive
 * on the transport thread, are posted to the strategy's thread, update or create the order, and
 * then reach the strategy. The engine registers itself with the transport when built and keeps
 * taking reports until stop.
 */
package com.dalralix.api.impl.connect;

import com.dalralix.api.IEngine;
import com.dalralix.api.IOrder;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFException;
import com.dalralix.api.impl.connect.order.OrderMessageBuilder;
import com.dalralix.dds2.greed.agent.indicator.AccountProvider;
import com.dalralix.dds2.greed.agent.statistics.OrderExecutionStatisticsRegistry;
import com.dalralix.dds2.greed.service.PlatformServiceProvider;
import com.dalralix.dds2.greed.util.ProtocolUtils;
import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessageExt;
import com.dalralix.dds3.transport.msg.types.OrderDirection;
import com.dalralix.dds3.transport.msg.types.OrderSide;
import com.dalralix.dds3.transport.msg.types.OrderState;
import com.dalralix.dds3.transport.msg.types.StopDirection;
import com.dalralix.dds4.transport.RequestListenableFuture;
import com.dalralix.dds4.transport.client.ITransportClient;
import com.dalralix.dds4.transport.common.mina.ClientListener;
import com.dalralix.dds4.transport.common.mina.DisconnectedEvent;
import com.dalralix.dds4.transport.msg.system.ProtocolMessage;
import com.dalralix.server.OrderServer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Sends a strategy's orders to the order server through the transport, as order messages. The
 * server's reports update the orders and the account and reach the strategy's onMessage (and
 * onAccount when a position changes), on its thread.
 */
class EngineImpl implements IEngine, ClientListener {
    /**
     * The wait for each request in send, for both submitting and closing.
     */
    private static final long RESPONSE_TIMEOUT_SEC = 20;

    private final StrategyTaskManager taskManager;
    private final ITransportClient transport;
    /**
     * Every order and position by label, closed ones included.
     */
    private final Map<String, OrderImpl> orders = new LinkedHashMap<>();

    EngineImpl(StrategyTaskManager taskManager, ITransportClient transport) {
        this.taskManager = taskManager;
        this.transport = transport;
        // Registered here and removed only by stop, so an engine that is never stopped keeps
        // getting reports.
        transport.addListener(this);
    }

    @Override
    public IOrder submitOrder(String label, Instrument instrument, OrderCommand orderCommand, double amount,
            double price, double slippage, double stopLossPrice, double takeProfitPrice, long goodTillTime)
            throws JFException {
        // Written as a negation so that NaN is rejected along with zero and negative amounts.
        if (!(amount > 0)) {
            throw new JFException("Amount must be above zero: " + amount);
        }
        OrderImpl order;
        // The check and the put share one lock, so two threads cannot claim the same label. The
        // order is in the map before sending, so an early report for it finds it.
        synchronized (orders) {
            if (orders.containsKey(label)) {
                throw new JFException("Label is already in use: " + label);
            }
            order = new OrderImpl(this, label, instrument, orderCommand, amount, price, stopLossPrice, goodTillTime,
                    System.currentTimeMillis());
            orders.put(label, order);
        }
        OrderMessageExt message = new OrderMessageBuilder(null, null, label, instrument)
                .setManagerData(taskManager)
                .setState(OrderState.CREATED)
                .setSide(orderCommand.isLong() ? OrderSide.BUY : OrderSide.SELL)
                .setAmount(amount)
                .setDirection(OrderDirection.OPEN)
                .setSlippage(slippage)
                .build();
        // Null for a market order.
        message.setStopDirection(getStopDirection(orderCommand));
        // A price of 0 or less sends no trigger price; 1.1 becomes BigDecimal "1.1".
        if (price > 0) {
            message.setPriceStop(BigDecimal.valueOf(price));
        }
        // A goodTillTime of 0 sends no expiry.
        if (goodTillTime != 0) {
            message.setGoodTillTime(goodTillTime);
        }
        // The group is only passed to the statistics registry; the single message is what send
        // transmits.
        OrderGroupMessage group = ProtocolUtils.get(message);
        group.getOrders().add(message);
        OrderExecutionStatisticsRegistry.onSend(group, PlatformServiceProvider.getInstance().isGlobal(), false);
        try {
            // The reply is cast to an order message, and its order id is stored on the order.
            order.setId(((OrderMessage) send(message)).getOrderId());
        } catch (JFException e) {
            synchronized (orders) {
                // The two-argument remove frees the label only if it still maps to this order.
                orders.remove(label, order);
            }
            throw e;
        }
        return order;
    }

    /**
     * The quote and direction that trigger a pending order; null for a market order.
     */
    private static StopDirection getStopDirection(OrderCommand orderCommand) {
        // Limit and stop orders map to an ask or bid condition: for example, BUYSTOP waits for the
        // ask to rise (GREATER_ASK) and SELLSTOP for the bid to fall (LESS_BID). BUY, SELL and any
        // other command give null.
        switch (orderCommand) {
            case BUYLIMIT:
            case SELLSTOP_BYASK:
                return StopDirection.LESS_ASK;
            case BUYSTOP:
                return StopDirection.GREATER_ASK;
            case SELLLIMIT:
            case BUYSTOP_BYBID:
                return StopDirection.GREATER_BID;
            case SELLSTOP:
                return StopDirection.LESS_BID;
            default:
                return null;
        }
    }

    @Override
    public IOrder getOrder(String label) {
        synchronized (orders) {
            // Finds closed orders too, since nothing is ever removed except on a failed submit.
            return orders.get(label);
        }
    }

    @Override
    public List<IOrder> getOrders() {
        List<IOrder> result = new ArrayList<>();
        synchronized (orders) {
            for (OrderImpl order : orders.values()) {
                IOrder.State state = order.getState();
                // Positions count only while filled, and pending orders only while created or
                // opened, so closed or cancelled ones are left out.
                if (order.isPosition() ? state == IOrder.State.FILLED
                        : state == IOrder.State.CREATED || state == IOrder.State.OPENED) {
                    result.add(order);
                }
            }
        }
        return result;
    }

    void close(OrderImpl order, double amount) throws JFException {
        // Sends the order's own id with the opposite side and CLOSE direction. The reply content
        // is not used, but a missing, failed or late reply throws.
        OrderMessageExt message = new OrderMessageBuilder(null, order.getId(), order.getLabel(), order.getInstrument())
                .setManagerData(taskManager)
                .setState(OrderState.CREATED)
                .setSide(order.isLong() ? OrderSide.SELL : OrderSide.BUY)
                .setAmount(amount)
                .setDirection(OrderDirection.CLOSE)
                .build();
        send(message);
    }

    private ProtocolMessage send(OrderMessageExt message) throws JFException {
        RequestListenableFuture future = transport.sendRequestAsync(message);
        // The transport gives null when it cannot send, which is reported as not connected.
        if (future == null) {
            throw new JFException("Not connected");
        }
        try {
            // A timeout, failure or interrupt all become one JFException carrying the cause's
            // text.
            return future.get(RESPONSE_TIMEOUT_SEC, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new JFException("Order server did not answer: " + e);
        }
    }

    /**
     * Called by the transport; a report is applied on the strategy's thread, in the order sent.
     */
    @Override
    public void feedbackMessageReceived(ITransportClient client, ProtocolMessage message) {
        // Every message received counts toward the statistics, not only order reports.
        OrderExecutionStatisticsRegistry.onReceived(message, PlatformServiceProvider.getInstance().isGlobal());
        if (!(message instanceof OrderServer.Report)) {
            return;
        }
        OrderServer.Report report = (OrderServer.Report) message;
        OrderServer.ServerOrder serverOrder = report.order;
        // Taken on the transport thread when the report arrives, not when the strategy's thread
        // runs it.
        long time = System.currentTimeMillis();
        taskManager.post(strategy -> {
            OrderImpl order;
            synchronized (orders) {
                order = orders.get(serverOrder.label);
                if (order == null) {
                    // A report for an unknown label adds an order with zero amount, price, stop
                    // loss and expiry, and BUY or SELL from the server's side.
                    order = new OrderImpl(this, serverOrder.label, serverOrder.instrument,
                            serverOrder.isLong ? OrderCommand.BUY : OrderCommand.SELL, 0, 0, 0, 0, time);
                    orders.put(serverOrder.label, order);
                }
            }
            order.update(serverOrder);
            PlatformAccountImpl account = AccountProvider.getAccount();
            if (serverOrder.position) {
                // The account is updated before onMessage, so the strategy already sees the new
                // position; onAccount follows the message.
                account.positionChanged(order);
            }
            strategy.onMessage(new PlatformMessageImpl(report.content, order, report.type, time));
            if (serverOrder.position) {
                strategy.onAccount(account);
            }
        });
    }

    @Override
    public void authorized(ITransportClient client) {
    }

    @Override
    public void disconnected(ITransportClient client, DisconnectedEvent disconnectedEvent) {
    }

    /**
     * Stops taking the server's reports.
     */
    void stop() {
        transport.removeListener(this);
    }
}
