package com.dalralix.api.impl.connect;

import com.dalralix.api.IEngine;
import com.dalralix.api.IMessage;
import com.dalralix.api.IOrder;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFException;
import com.dalralix.charts.data.datacache.FeedDataProvider;
import com.dalralix.server.OrderServer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends a strategy's orders to the order server. The server's reports update the orders and the
 * account and reach the strategy's onMessage (and onAccount when a position changes), on its
 * thread.
 */
class EngineImpl implements IEngine {
    private final StrategyTaskManager taskManager;
    private final PlatformAccountImpl account;
    private final OrderServer server;
    /**
     * Every order and position by label, closed ones included.
     */
    private final Map<String, OrderImpl> orders = new LinkedHashMap<>();

    EngineImpl(StrategyTaskManager taskManager, PlatformAccountImpl account, FeedDataProvider feedDataProvider) {
        this.taskManager = taskManager;
        this.account = account;
        this.server = new OrderServer(feedDataProvider, this::onReport);
    }

    @Override
    public IOrder submitOrder(String label, Instrument instrument, OrderCommand orderCommand, double amount,
            double price, double slippage, double stopLossPrice, double takeProfitPrice, long goodTillTime)
            throws JFException {
        if (!(amount > 0)) {
            throw new JFException("Amount must be above zero: " + amount);
        }
        OrderImpl order;
        synchronized (orders) {
            if (orders.containsKey(label)) {
                throw new JFException("Label is already in use: " + label);
            }
            order = new OrderImpl(this, label, instrument, orderCommand, amount, price, stopLossPrice, goodTillTime,
                    System.currentTimeMillis());
            orders.put(label, order);
        }
        order.setId(server.submit(label, instrument, orderCommand, amount, price, goodTillTime));
        return order;
    }

    @Override
    public IOrder getOrder(String label) {
        synchronized (orders) {
            return orders.get(label);
        }
    }

    @Override
    public List<IOrder> getOrders() {
        List<IOrder> result = new ArrayList<>();
        synchronized (orders) {
            for (OrderImpl order : orders.values()) {
                IOrder.State state = order.getState();
                if (order.isPosition() ? state == IOrder.State.FILLED
                        : state == IOrder.State.CREATED || state == IOrder.State.OPENED) {
                    result.add(order);
                }
            }
        }
        return result;
    }

    void close(OrderImpl order, double amount) {
        server.close(order.getLabel(), amount);
    }

    /**
     * Called by the server; the report is applied on the strategy's thread, in the order sent.
     */
    private void onReport(IMessage.Type type, String content, OrderServer.ServerOrder report, double profit) {
        long time = System.currentTimeMillis();
        taskManager.post(strategy -> {
            OrderImpl order;
            synchronized (orders) {
                order = orders.get(report.label);
                if (order == null) {
                    order = new OrderImpl(this, report.label, report.instrument, report.command, 0, 0, 0, 0, time);
                    orders.put(report.label, order);
                }
            }
            order.update(report);
            if (report.position) {
                account.positionChanged(order, profit);
            }
            strategy.onMessage(new PlatformMessageImpl(content, order, type, time));
            if (report.position) {
                strategy.onAccount(account);
            }
        });
    }
}
