package com.dalralix.dds2.greed.agent.strategy.tester;

import com.dalralix.api.ICurrency;
import com.dalralix.api.IEngine;
import com.dalralix.api.IMessage;
import com.dalralix.api.IOrder;
import com.dalralix.api.IStrategy;
import com.dalralix.api.ITick;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFException;
import com.dalralix.api.impl.connect.PlatformMessageImpl;
import com.dalralix.api.system.IStrategyExceptionHandler;
import com.dalralix.api.system.ITesterEvent;
import com.dalralix.dds2.greed.util.AbstractCurrencyConverter;
import com.dalralix.dds2.greed.util.INotificationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * The engine of a test: fills the strategy's orders at the prices of the test's ticks, as the
 * order server does live. A market order fills at once at the last tick's ask (buy) or bid (sell);
 * limit and stop orders wait for a tick that crosses their price and fill at its ask or bid; a
 * pending order whose good-till time has passed at a tick is canceled. Each filled order is a
 * position of its own; close ends it at the last bid (long) or ask (short). No commission.
 */
public class TesterCustodian implements IEngine, ITesterCustodianData {
    private final TesterAccount account;
    private final ITesterReport testerReport;
    private final Consumer<IMessage> messageListener;
    private final Runnable accountListener;
    /**
     * Keyed by label and kept in submission order, which is the order ticks fill them in and
     * getOrders lists them in.
     */
    private final Map<String, TesterOrder> orders = new LinkedHashMap<>();
    private final Map<Instrument, ITick> lastTicks = new HashMap<>();
    private long currentTime;
    private int orderCounter;
    private IStrategy strategy;
    /**
     * Replaced whole by an unmodifiable copy, so a reader on another thread sees either the old
     * set or the new one, never one being changed.
     */
    private volatile Set<Instrument> activeInstruments = Collections.emptySet();

    public TesterCustodian(TesterAccount account, ITesterReport testerReport, Consumer<IMessage> messageListener,
            Runnable accountListener) {
        this.account = account;
        this.testerReport = testerReport;
        this.messageListener = messageListener;
        this.accountListener = accountListener;
    }

    /**
     * The engine of an optimizer's preset, whose test the runner's data drives over the instruments
     * given. The strategy gets the engine's messages and account updates with the delayed tasks of
     * the preset's context, after the strategy call in hand; what it throws there goes to the
     * exception handler. The orders provider is the one the preset's context is given.
     */
    public TesterCustodian(Set<Instrument> instruments, Set<Instrument> instrumentsForConversion,
            Map<Instrument, Double> minTradableAmounts, INotificationUtils notificationUtils, long from, TesterAccount account,
            Map<Instrument, ITick> firstTicks, ITesterReport testerReport, AbstractStrategyRunner runner,
            TesterOrdersProvider ordersProvider, IStrategyExceptionHandler exceptionHandler) {
        this.account = account;
        this.testerReport = testerReport;
        // The lambda reads the strategy field when the task runs, so setStrategy has to be called
        // before the first message is delivered. The context is looked up anew for each message.
        this.messageListener = message -> runner.getContext(this).executeTask(() -> {
            try {
                strategy.onMessage(message);
            } catch (Throwable t) {
                exceptionHandler.onException(1, IStrategyExceptionHandler.Source.ON_MESSAGE, t);
            }
            return null;
        });
        this.accountListener = () -> runner.getContext(this).executeTask(() -> {
            try {
                strategy.onAccount(account);
            } catch (Throwable t) {
                exceptionHandler.onException(1, IStrategyExceptionHandler.Source.ON_ACCOUNT_INFO, t);
            }
            return null;
        });
        // With the first ticks in place, a market order submitted before the test's first tick
        // fills at once.
        this.lastTicks.putAll(firstTicks);
        this.currentTime = from;
        setActiveInstruments(instruments);
    }

    @Override
    public IOrder submitOrder(String label, Instrument instrument, OrderCommand orderCommand, double amount, double price,
            double slippage, double stopLossPrice, double takeProfitPrice, long goodTillTime) throws JFException {
        // Written as a negation so that NaN is rejected along with zero and negative amounts.
        if (!(amount > 0)) {
            throw new JFException("Amount must be above zero: " + amount);
        }
        // A label stays taken for the whole test, because closed and canceled orders stay in the
        // map until dispose.
        if (orders.containsKey(label)) {
            throw new JFException("Label is already in use: " + label);
        }
        TesterOrder order = new TesterOrder(this, String.valueOf(++orderCounter), label, instrument, orderCommand, amount,
                price, stopLossPrice, goodTillTime, currentTime);
        orders.put(label, order);
        testerReport.getOrCreateInstrumentReportData(instrument).ordersTotal++;
        addEvent(ITesterEvent.EventType.ORDER_SUBMITTED, order);
        message(IMessage.Type.ORDER_SUBMIT_OK, "Order submitted: " + order, order);
        // A market order with no tick yet for its instrument stays CREATED. crosses always holds
        // for BUY and SELL, so the next tick of that instrument fills it.
        if (orderCommand == OrderCommand.BUY || orderCommand == OrderCommand.SELL) {
            ITick tick = lastTicks.get(instrument);
            if (tick != null) {
                fill(order, tick);
            }
        } else {
            order.state = IOrder.State.OPENED;
        }
        return order;
    }

    @Override
    public IOrder getOrder(String label) {
        return orders.get(label);
    }

    @Override
    public List<IOrder> getOrders() {
        List<IOrder> result = new ArrayList<>();
        for (TesterOrder order : orders.values()) {
            if (order.state != IOrder.State.CLOSED && order.state != IOrder.State.CANCELED) {
                result.add(order);
            }
        }
        return result;
    }

    public ICurrency getAccountCurrency() {
        return account.getAccountCurrency();
    }

    /**
     * Time of the test's last tick.
     */
    public long getCurrentTime() {
        return currentTime;
    }

    @Override
    public ITick getLastTick(Instrument instrument) {
        return lastTicks.get(instrument);
    }

    /**
     * The test reached a tick: fills or expires the orders it crosses and values the positions.
     */
    public void onTick(Instrument instrument, ITick tick) {
        currentTime = tick.getTime();
        lastTicks.put(instrument, tick);
        // Loops over a copy because fill and the expiry message run the listeners, and a listener
        // that submits an order synchronously would otherwise change the map under the loop. An
        // order added during the loop waits for the next tick.
        for (TesterOrder order : new ArrayList<>(orders.values())) {
            if (order.getInstrument() != instrument || (order.state != IOrder.State.CREATED && order.state != IOrder.State.OPENED)) {
                continue;
            }
            // Expiry is checked first, so a tick at or after the good-till time cancels the order
            // even if it crosses the price. A good-till time of zero or less never expires.
            if (order.getGoodTillTime() > 0 && tick.getTime() >= order.getGoodTillTime()) {
                order.state = IOrder.State.CANCELED;
                order.closeTime = tick.getTime();
                addEvent(ITesterEvent.EventType.ORDER_CANCELED, order);
                message(IMessage.Type.ORDER_CLOSE_OK, "Order expired: " + order, order);
            } else if (crosses(order, tick)) {
                fill(order, tick);
            }
        }
        updateAccount();
    }

    private static boolean crosses(TesterOrder order, ITick tick) {
        switch (order.getOrderCommand()) {
        case BUY:
        case SELL:
            return true;
        case BUYLIMIT:
            return tick.getAsk() <= order.price;
        case SELLLIMIT:
            return tick.getBid() >= order.price;
        case BUYSTOP:
            return tick.getAsk() >= order.price;
        case SELLSTOP:
            return tick.getBid() <= order.price;
        // These stops trigger on the other side of the quote, but fill still prices them by
        // isLong, like the other orders.
        case BUYSTOP_BYBID:
            return tick.getBid() >= order.price;
        case SELLSTOP_BYASK:
            return tick.getAsk() <= order.price;
        default:
            return false;
        }
    }

    private void fill(TesterOrder order, ITick tick) {
        order.state = IOrder.State.FILLED;
        order.amount = order.getRequestedAmount();
        // Filled in full at the requested amount: a long pays the ask, a short gets the bid.
        order.openPrice = order.isLong() ? tick.getAsk() : tick.getBid();
        order.fillTime = tick.getTime();
        InstrumentReportData reportData = testerReport.getOrCreateInstrumentReportData(order.getInstrument());
        reportData.positionsTotal++;
        reportData.openedOrders.add(order);
        addTurnover(order, reportData, order.openPrice);
        addEvent(ITesterEvent.EventType.ORDER_FILLED, order);
        // The account is revalued before the message and the account update go out, so listeners
        // see the new position in it.
        updateAccount();
        message(IMessage.Type.ORDER_FILL_OK, "Order filled: " + order, order);
        accountListener.run();
    }

    void close(TesterOrder order) throws JFException {
        // A pending order is only canceled; the account and the report's positions are left as
        // they are.
        if (order.state == IOrder.State.CREATED || order.state == IOrder.State.OPENED) {
            order.state = IOrder.State.CANCELED;
            order.closeTime = currentTime;
            addEvent(ITesterEvent.EventType.ORDER_CANCELED, order);
            message(IMessage.Type.ORDER_CLOSE_OK, "Order canceled: " + order, order);
            return;
        }
        if (order.state != IOrder.State.FILLED) {
            throw new JFException("Order is not open: " + order);
        }
        ITick tick = lastTicks.get(order.getInstrument());
        // A long ends at the bid and a short at the ask, the sides opposite to its fill. A round
        // trip at an unchanged quote therefore loses the spread.
        order.closePrice = order.isLong() ? tick.getBid() : tick.getAsk();
        order.closeTime = currentTime;
        order.state = IOrder.State.CLOSED;
        // When no tick joins the instrument's quote currency to the account currency, the realized
        // amount is NaN.
        account.realize(toAccountCurrency(order.getInstrument(), order.getProfit(order.closePrice)));
        InstrumentReportData reportData = testerReport.getOrCreateInstrumentReportData(order.getInstrument());
        reportData.openedOrders.remove(order);
        reportData.closedOrders.add(order);
        addTurnover(order, reportData, order.closePrice);
        addEvent(ITesterEvent.EventType.ORDER_CLOSED, order);
        updateAccount();
        message(IMessage.Type.ORDER_CLOSE_OK, "Order closed: " + order, order);
        accountListener.run();
    }

    private void addTurnover(TesterOrder order, InstrumentReportData reportData, double price) {
        // The amount is scaled by a million: 0.1 at a price of 1.1 is 110,000 in the quote
        // currency, before conversion to the account currency.
        double value = toAccountCurrency(order.getInstrument(), order.getAmount() * 1_000_000 * price);
        reportData.turnover += value;
        testerReport.addTurnover(value);
    }

    /**
     * Values the open positions at the last prices: their profit and, over the leverage, the
     * used margin.
     */
    private void updateAccount() {
        double openProfit = 0;
        double positionsValue = 0;
        for (TesterOrder order : orders.values()) {
            if (order.state == IOrder.State.FILLED) {
                ITick tick = lastTicks.get(order.getInstrument());
                // Valued at the price a close would get now.
                double price = order.isLong() ? tick.getBid() : tick.getAsk();
                openProfit += toAccountCurrency(order.getInstrument(), order.getProfit(price));
                positionsValue += toAccountCurrency(order.getInstrument(), order.getAmount() * 1_000_000 * price);
            }
        }
        account.update(openProfit, positionsValue);
    }

    /**
     * An amount in the instrument's quote currency, in the account currency at the last mid price
     * of the pair that joins them; NaN when the test has no tick of it.
     */
    private double toAccountCurrency(Instrument instrument, double amount) {
        return toCurrency(instrument, amount, account.getAccountCurrency());
    }

    /**
     * An amount in the instrument's quote currency, in the currency given, likewise.
     */
    double toCurrency(Instrument instrument, double amount, ICurrency currency) {
        if (instrument.getSecondaryJFCurrency() == currency) {
            return amount;
        }
        // Only a pair that joins the two currencies directly is used, the first one found in the
        // map's order. Take quote currency Q and a pair of the target over Q at mid 1.25: 100 Q
        // gives 80. With Q over the target at 1.25, 100 Q gives 125.
        for (Map.Entry<Instrument, ITick> entry : lastTicks.entrySet()) {
            Instrument pair = entry.getKey();
            double mid = (entry.getValue().getAsk() + entry.getValue().getBid()) / 2;
            if (pair.getPrimaryJFCurrency() == currency
                    && pair.getSecondaryJFCurrency() == instrument.getSecondaryJFCurrency()) {
                return amount / mid;
            }
            if (pair.getSecondaryJFCurrency() == currency
                    && pair.getPrimaryJFCurrency() == instrument.getSecondaryJFCurrency()) {
                return amount * mid;
            }
        }
        return Double.NaN;
    }

    private void addEvent(ITesterEvent.EventType type, TesterOrder order) {
        TesterEvent event = new TesterEvent();
        event.type = type;
        event.time = currentTime;
        // The text follows the order's state, so callers set the state before adding the event.
        event.text = order.getLabel() + " " + order.getOrderCommand() + " " + order.getInstrument() + " "
                + order.getRequestedAmount() + (order.state == IOrder.State.CLOSED ? " closed at " + order.closePrice
                        : order.state == IOrder.State.FILLED ? " at " + order.openPrice : "");
        testerReport.addEvent(event);
    }

    private void message(IMessage.Type type, String content, IOrder order) {
        messageListener.accept(new PlatformMessageImpl(content, order, type, currentTime));
    }

    /**
     * The strategy whose orders the engine fills.
     */
    public void setStrategy(IStrategy strategy) {
        this.strategy = strategy;
    }

    /**
     * Tells the strategy the account as it stands.
     */
    public void sendAccountInfo() {
        accountListener.run();
    }

    /**
     * The engine's messages wait in the delayed tasks of the test's context, which run them.
     */
    public void doDelayedTasks() {
    }

    /**
     * The turnover is counted at each fill and close, and a test charges no commission, so nothing
     * is left to count at the end.
     */
    public void calculateTurnoverAndCommission(long time) {
    }

    /**
     * Forgets the orders and prices of the finished test.
     */
    public void dispose() {
        orders.clear();
        lastTicks.clear();
    }

    /**
     * The test converts no currencies: its profits are counted in the account currency.
     */
    public AbstractCurrencyConverter getCurrencyConverter() {
        return null;
    }

    /**
     * The instruments the strategy is subscribed to in the test.
     */
    public Set<Instrument> getActiveInstruments() {
        return activeInstruments;
    }

    public void setActiveInstruments(Set<Instrument> instruments) {
        activeInstruments = Collections.unmodifiableSet(new HashSet<>(instruments));
    }
}
