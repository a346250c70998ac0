/*
 * Acts as the order engine for a strategy run inside a tester, layered over a main
 * TesterCustodian. Each order operation is first recorded as an ISignal in this object's own
 * signals processor. Only when the strategy mode is INDEPENDENT is the same call also forwarded to
 * the main engine. Orders the strategy sees come from a label-keyed map that updateOrders
 * refreshes from a supplied list, and operations on an order are redirected to the main engine's
 * order with the same label. Clock, ticks, commission, account, engine type, new order ids and
 * currency conversion are all read from the main engine.
 */
package com.dalralix.dds2.greed.agent.strategy.tester;

import com.dalralix.api.IEngine;
import com.dalralix.api.IOrder;
import com.dalralix.api.ISignal;
import com.dalralix.api.ISignalsProcessor;
import com.dalralix.api.ITick;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFException;
import com.dalralix.api.OfferSide;
import com.dalralix.api.impl.connect.SignalImpl;
import com.dalralix.api.impl.connect.SignalsProcessorImpl;
import com.dalralix.api.system.IStrategyExceptionHandler;
import com.dalralix.dds2.greed.agent.strategy.StratUtils;
import com.dalralix.dds2.greed.util.AbstractCurrencyConverter;
import com.dalralix.dds2.greed.util.INotificationUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InternalTesterCustodian extends TesterCustodian {

    /**
     * Scales a strategy amount into a TesterOrder amount; for example, 0.05 becomes 50000.0 after
     * rounding to two decimals.
     */
    private static final long MILLION = 1000000;
    /**
     * Supplies prices, time, validation and the orders that local ones are mapped to, and receives
     * forwarded calls in INDEPENDENT mode.
     */
    private final TesterCustodian mainEngine;
    /**
     * Not final, because setStrategyMode can switch forwarding on or off between calls.
     */
    private IEngine.StrategyMode strategyMode;

    /**
     * Receives one signal per intercepted operation and is exposed through getSignalsProcessor.
     */
    private final ISignalsProcessor signalsProcessor;
    /**
     * Local order copies keyed by label; within this class only updateOrders writes to it.
     */
    private final Map<String, TesterOrder> internalStrategyOrders = new HashMap<String, TesterOrder>();

    public InternalTesterCustodian(Set<Instrument> activeInstruments, Set<Instrument> instrumentsForConversion,
                                   Map<Instrument, Double> minTradableAmounts, INotificationUtils notificationUtils,
                                   long currentTime, TesterAccount account, Map<Instrument, ITick> firstTicks,
                                   ITesterReport testerReportData, IStrategyRunner strategyRunner,
                                   TesterOrdersProvider testerOrdersProvider, IStrategyExceptionHandler exceptionHandler,
                                   TesterCustodian mainEngine, IEngine.StrategyMode strategyMode) {
        super(activeInstruments, instrumentsForConversion, minTradableAmounts, notificationUtils, currentTime, account,
                firstTicks, testerReportData, strategyRunner, testerOrdersProvider, exceptionHandler);
        this.mainEngine = mainEngine;
        this.strategyMode = strategyMode;
        // Each custodian gets its own processor instance, so its signals are kept apart from any
        // other custodian's.
        this.signalsProcessor = new SignalsProcessorImpl();
    }

    @SuppressWarnings("deprecation")
    @Override
    public IOrder submitOrder(String label, Instrument instrument, IEngine.OrderCommand orderCommand, double amount,
                              double price, double slippage, double stopLossPrice, double takeProfitPrice,
                              long goodTillTime, String comment) throws JFException {
        // The price and the stop-loss and take-profit prices are rounded half-even to pipScale + 2
        // decimals.
        double newAmount = StratUtils.roundHalfEven((amount * MILLION), 2);
        // Slippage arrives in pips and becomes a price distance; with pip value 0.0001 and pip
        // scale 4, a slippage of 3 becomes 0.0003, rounded to 6 decimals.
        double newSlippage = StratUtils.roundHalfEven(slippage * instrument.getPipValue(), instrument.getPipScale() + 2);
        TesterOrder order = new TesterOrder(this, label, instrument, orderCommand, newAmount,
                StratUtils.roundHalfEven(price, instrument.getPipScale() + 2), newSlippage, comment);
        // The stop of a long order is tied to BID and that of a short order to ASK; the last two
        // arguments, which setStopLoss fills with the trailing step and the current bid or ask,
        // are 0 here.
        order.setStopLossSubmitted(StratUtils.roundHalfEven(stopLossPrice, instrument.getPipScale() + 2),
                order.getOrderCommand().isLong() ? OfferSide.BID : OfferSide.ASK, 0, 0);
        order.setTakeProfitSubmitted(StratUtils.roundHalfEven(takeProfitPrice, instrument.getPipScale() + 2));
        // Validation runs after the order object is built but before the signal, so if it throws,
        // no signal is recorded and nothing is forwarded.
        mainEngine.getOrderValidator().validateGoodTillTime(goodTillTime, orderCommand);
        // Only a positive good-till time is stored on the order.
        if (goodTillTime > 0) {
            order.setGoodTillTimeSubmitted(goodTillTime);
        }
        // Only BUY yields ORDER_BUY; any other command is signalled as ORDER_SELL.
        this.createSignal(order, (order.getOrderCommand().equals(IEngine.OrderCommand.BUY) ? ISignal.Type.ORDER_BUY
                : ISignal.Type.ORDER_SELL));
        // In INDEPENDENT mode the caller gets the main engine's order, built from the original
        // unscaled arguments, while the signal keeps the local order; otherwise the local,
        // unforwarded order is returned.
        if (strategyMode == IEngine.StrategyMode.INDEPENDENT) {
            order = (TesterOrder) mainEngine.submitOrder(label, instrument, orderCommand, amount, price, slippage,
                    stopLossPrice, takeProfitPrice, goodTillTime, comment);
        }

        return order;
    }

    @SuppressWarnings("deprecation")
    @Override
    public IOrder submitOrder(String label, Instrument instrument, IEngine.OrderCommand orderCommand, double amount,
                              double price, double slippage, double stopLossPrice, double takeProfitPrice,
                              long goodTillTime) throws JFException {
        // Follows the same steps as the overload with a comment, except that any non-zero
        // good-till time, including a negative one, is stored.
        double newAmount = StratUtils.roundHalfEven((amount * MILLION), 2);
        double newSlippage = StratUtils.roundHalfEven(slippage * instrument.getPipValue(), instrument.getPipScale() + 2);
        TesterOrder order = new TesterOrder(this, label, instrument, orderCommand, newAmount,
                StratUtils.roundHalfEven(price, instrument.getPipScale() + 2), newSlippage);
        order.setStopLossSubmitted(StratUtils.roundHalfEven(stopLossPrice, instrument.getPipScale() + 2),
                order.getOrderCommand().isLong() ? OfferSide.BID : OfferSide.ASK, 0, 0);
        order.setTakeProfitSubmitted(StratUtils.roundHalfEven(takeProfitPrice, instrument.getPipScale() + 2));
        mainEngine.getOrderValidator().validateGoodTillTime(goodTillTime, orderCommand);
        if (goodTillTime != 0) {
            order.setGoodTillTimeSubmitted(goodTillTime);
        }
        this.createSignal(order, (order.getOrderCommand().equals(IEngine.OrderCommand.BUY) ? ISignal.Type.ORDER_BUY
                : ISignal.Type.ORDER_SELL));
        if (strategyMode == IEngine.StrategyMode.INDEPENDENT) {
            order = (TesterOrder) mainEngine.submitOrder(label, instrument, orderCommand, amount, price, slippage,
                    stopLossPrice, takeProfitPrice, goodTillTime);
        }
        return order;
    }

    @SuppressWarnings("deprecation")
    @Override
    public IOrder submitOrder(String label, Instrument instrument, IEngine.OrderCommand orderCommand, double amount,
                              double price, double slippage, double stopLossPrice, double takeProfitPrice)
            throws JFException {
        // This overload has no good-till time, so the validator is not consulted.
        double newAmount = StratUtils.roundHalfEven((amount * MILLION), 2);
        double newSlippage = StratUtils.roundHalfEven(slippage * instrument.getPipValue(), instrument.getPipScale() + 2);
        TesterOrder order = new TesterOrder(this, label, instrument, orderCommand, newAmount,
                StratUtils.roundHalfEven(price, instrument.getPipScale() + 2), newSlippage);
        order.setStopLossSubmitted(StratUtils.roundHalfEven(stopLossPrice, instrument.getPipScale() + 2),
                order.getOrderCommand().isLong() ? OfferSide.BID : OfferSide.ASK, 0, 0);
        order.setTakeProfitSubmitted(StratUtils.roundHalfEven(takeProfitPrice, instrument.getPipScale() + 2));
        this.createSignal(order, (order.getOrderCommand().equals(IEngine.OrderCommand.BUY) ? ISignal.Type.ORDER_BUY
                : ISignal.Type.ORDER_SELL));
        if (strategyMode == IEngine.StrategyMode.INDEPENDENT) {
            order = (TesterOrder) mainEngine.submitOrder(label, instrument, orderCommand, amount, price, slippage,
                    stopLossPrice, takeProfitPrice);
        }
        return order;
    }

    @SuppressWarnings("deprecation")
    @Override
    public IOrder submitOrder(String label, Instrument instrument, IEngine.OrderCommand orderCommand, double amount,
                              double price, double slippage) throws JFException {
        // The rounded slippage overwrites the parameter; in INDEPENDENT mode the local order
        // object itself is handed to the main engine instead of the raw arguments, and that same
        // object is returned.
        double newAmount = StratUtils.roundHalfEven((amount * MILLION), 2);
        slippage = StratUtils.roundHalfEven(slippage * instrument.getPipValue(), instrument.getPipScale() + 2);
        TesterOrder order = new TesterOrder(this, label, instrument, orderCommand, newAmount,
                StratUtils.roundHalfEven(price, instrument.getPipScale() + 2), slippage);
        this.createSignal(order, (order.getOrderCommand().equals(IEngine.OrderCommand.BUY) ? ISignal.Type.ORDER_BUY
                : ISignal.Type.ORDER_SELL));
        if (strategyMode == IEngine.StrategyMode.INDEPENDENT) {
            mainEngine.submitOrder(order);
        }
        return order;
    }

    @SuppressWarnings("deprecation")
    @Override
    public IOrder submitOrder(String label, Instrument instrument, IEngine.OrderCommand orderCommand, double amount,
                              double price) throws JFException {
        // Handles a priced order without slippage; the price is rounded like the others.
        double newAmount = StratUtils.roundHalfEven((amount * MILLION), 2);
        TesterOrder order = new TesterOrder(this, label, instrument, orderCommand, newAmount,
                StratUtils.roundHalfEven(price, instrument.getPipScale() + 2));
        this.createSignal(order, (order.getOrderCommand().equals(IEngine.OrderCommand.BUY) ? ISignal.Type.ORDER_BUY
                : ISignal.Type.ORDER_SELL));
        if (strategyMode == IEngine.StrategyMode.INDEPENDENT) {
            mainEngine.submitOrder(order);
        }
        return order;
    }

    @SuppressWarnings("deprecation")
    @Override
    public IOrder submitOrder(String label, Instrument instrument, IEngine.OrderCommand orderCommand, double amount)
            throws JFException {
        // Without a price only market BUY and SELL can be placed, so any other command is rejected
        // before an order or signal is created.
        if (orderCommand != IEngine.OrderCommand.BUY && orderCommand != IEngine.OrderCommand.SELL) {
            throw new JFException("STOP, LIMIT type orders and PLACE_BID, PLACE_OFFER should be submitted "
                    + "using method with price");
        }
        double newAmount = StratUtils.roundHalfEven((amount * MILLION), 2);
        TesterOrder order = new TesterOrder(this, label, instrument, orderCommand, newAmount);
        this.createSignal(order, order.getOrderCommand().equals(IEngine.OrderCommand.BUY) ? ISignal.Type.ORDER_BUY
                : ISignal.Type.ORDER_SELL);
        if (strategyMode == IEngine.StrategyMode.INDEPENDENT) {
            mainEngine.submitOrder(order);
        }
        return order;
    }

    @Override
    public synchronized IOrder getOrder(String label) {
        // Searches only the local map, never the main engine; a null label fails at once with a
        // NullPointerException.
        if (label == null) {
            throw new java.lang.NullPointerException("Label is null");
        }
        return internalStrategyOrders.get(label);
    }


    @Override
    public synchronized IOrder getOrderById(String orderId) {
        if (orderId == null) {
            throw new NullPointerException("OrderId is null");
        }
        // Scans the local orders linearly and returns null when no id matches.
        for (TesterOrder order : internalStrategyOrders.values()) {
            if (order.getId().equals(orderId)) {
                return order;
            }
        }

        return null;
    }

    @Override
    public synchronized List<IOrder> getOrders(Instrument instrument) {
        List<IOrder> orders = new ArrayList<IOrder>();
        for (IOrder order : internalStrategyOrders.values()) {
            // Instruments are compared by reference.
            if (order.getInstrument() == instrument) {
                orders.add(order);
            }
        }

        return orders;
    }

    @Override
    public synchronized List<IOrder> getOrders() {
        // Returns a new list, so callers cannot change the map through it.
        return new ArrayList<IOrder>(internalStrategyOrders.values());
    }


    @SuppressWarnings("deprecation")
    @Override
    public void mergeOrders(IOrder... orders) throws JFException {
        // Swaps each order for the main engine's order with the same label; unlike the labelled
        // overload, there are no checks and no resulting order, so the signal has a null order and
        // the real orders as old orders.
        List<IOrder> realOrders = getRealOrders(orders);
        this.createSignal(null, ISignal.Type.ORDER_MERGE, realOrders);
        if (strategyMode == IEngine.StrategyMode.INDEPENDENT) {
            mainEngine.mergeOrders(realOrders.toArray(new IOrder[0]));
        }
    }


    @SuppressWarnings("deprecation")
    @Override
    public IOrder mergeOrders(String label, IOrder... orders) throws JFException {
        // Every order is checked before the size test, so even a lone order must be FILLED and
        // have no stop loss or take profit; the first order fixes the instrument, and any later
        // order on a different one is rejected.
        Instrument instrument = null;
        for (IOrder order : orders) {
            if (instrument == null) {
                instrument = order.getInstrument();
            }
            if (order.getInstrument() != instrument) {
                throw new JFException("Cannot merge orders with stop loss or take profit");
            }
            if (order.getState() != IOrder.State.FILLED) {
                throw new JFException("Cannot merge orders in state other than FILLED");
            }
            if (order.getStopLossPrice() != 0.0) {
                throw new JFException("Cannot merge orders with stop loss");
            }
            if (order.getTakeProfitPrice() != 0.0) {
                throw new JFException("Cannot merge orders with take profit");
            }
        }
        // With fewer than two orders nothing is signalled or forwarded: a single order is returned
        // unchanged and an empty call gives null.
        if (orders.length < 2) {
            if (orders.length == 1) {
                return orders[0];
            }
            return null;
        }

        // The label passes through the main engine's validator, and the returned value replaces
        // it.
        label = mainEngine.getOrderValidator().validateLabel(label);
        IOrder order = null;
        List<IOrder> realOrders = getRealOrders(orders);
        if (strategyMode == IEngine.StrategyMode.INDEPENDENT) {
            order = mainEngine.mergeOrders(label, realOrders.toArray(new IOrder[0]));
        } else {
            // Outside INDEPENDENT mode nothing is merged; a new TesterOrder with a null command
            // and zero amount is used as the result in both the signal and the return value.
            order = new TesterOrder(this, label, instrument, null, 0);
        }

        // The signal lists the real orders as the ones that were merged.
        this.createSignal(order, ISignal.Type.ORDER_MERGE, realOrders);

        return order;
    }

    @Override
    public void closeOrders(IOrder... orders) throws JFException {
        // Each order gets a close signal; forwarded only in INDEPENDENT mode.
        List<IOrder> realOrders = getRealOrders(orders);
        for (IOrder realOrder : realOrders) {
            this.createSignal(realOrder, ISignal.Type.ORDER_CLOSE);
        }
        if (strategyMode == IEngine.StrategyMode.INDEPENDENT) {
            mainEngine.closeOrders(realOrders.toArray(new IOrder[0]));
        }
    }

    @Override
    public IEngine.Type getType() {
        // Engine type, account and broadcasts are handled entirely by the main engine.
        return mainEngine.getType();
    }

    @Override
    public String getAccount() {
        return mainEngine.getAccount();
    }

    @Override
    public void broadcast(String topic, String message) {
        mainEngine.broadcast(topic, message);
    }

    @Override
    public void closeOrder(TesterOrder order) throws JFException {
        // Both the signal and the forwarded call use the main engine's order with this order's
        // label, not the order passed in.
        TesterOrder realOrder = (TesterOrder) getRealOrder(order);
        this.createSignal(realOrder, ISignal.Type.ORDER_CLOSE);
        if (strategyMode == IEngine.StrategyMode.INDEPENDENT) {
            mainEngine.closeOrder(realOrder);
        }
    }

    @Override
    public void closeOrder(TesterOrder order, double price, double amount) throws JFException {
        // Price and amount only take effect when forwarded; the signal is the same ORDER_CLOSE a
        // full close produces.
        TesterOrder realOrder = (TesterOrder) getRealOrder(order);
        this.createSignal(realOrder, ISignal.Type.ORDER_CLOSE);
        if (strategyMode == IEngine.StrategyMode.INDEPENDENT) {
            mainEngine.closeOrder(realOrder, price, amount);
        }
    }

    @Override
    public void cancelOrder(TesterOrder order) throws JFException {
        TesterOrder realOrder = (TesterOrder) getRealOrder(order);
        this.createSignal(realOrder, ISignal.Type.ORDER_CANCEL);
        if (strategyMode == IEngine.StrategyMode.INDEPENDENT) {
            mainEngine.cancelOrder(realOrder);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void changeAmount(TesterOrder order, double amount) throws JFException {
        // The signal records only that the order was modified; the new amount goes nowhere unless
        // forwarded.
        TesterOrder realOrder = (TesterOrder) getRealOrder(order);
        this.createSignal(realOrder, ISignal.Type.ORDER_MODIFY);
        if (strategyMode == IEngine.StrategyMode.INDEPENDENT) {
            mainEngine.changeAmount(realOrder, amount);
        }
    }

    @Override
    public void changeOpenPrice(TesterOrder order, double price, double slippage) throws JFException {
        TesterOrder realOrder = (TesterOrder) getRealOrder(order);
        this.createSignal(realOrder, ISignal.Type.ORDER_MODIFY);
        if (strategyMode == IEngine.StrategyMode.INDEPENDENT) {
            mainEngine.changeOpenPrice(realOrder, price, slippage);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setStopLoss(TesterOrder order, double price, OfferSide side, double trailingStep) throws JFException {
        // Unlike the other modifiers, the passed-in order itself receives the new stop, with the
        // main engine's last bid for BID side or last ask otherwise as its reference price; the
        // signal carries it with the real order as the old order.
        TesterOrder realOrder = (TesterOrder) getRealOrder(order);
        ((TesterOrder) order).setStopLossSubmitted(price, side, trailingStep,
                side == OfferSide.BID ? mainEngine.getLastTick(order.getInstrument()).getBid() :
                        mainEngine.getLastTick(order.getInstrument()).getAsk());
        this.createSignal(order, ISignal.Type.ORDER_MODIFY, realOrder);
        if (strategyMode == IEngine.StrategyMode.INDEPENDENT) {
            mainEngine.setStopLoss(realOrder, price, side, trailingStep);
        }
    }

    @Override
    public void setTakeProfit(TesterOrder order, double price) throws JFException {
        // The passed-in order records the new take-profit price, and the real order goes into the
        // signal as the old order.
        TesterOrder realOrder = (TesterOrder) getRealOrder(order);
        ((TesterOrder) order).setTakeProfitSubmitted(price);
        this.createSignal(order, ISignal.Type.ORDER_MODIFY, realOrder);
        if (strategyMode == IEngine.StrategyMode.INDEPENDENT) {
            mainEngine.setTakeProfit(realOrder, price);
        }
    }

    @Override
    public void setGoodTillTime(TesterOrder order, long goodTillTime) throws JFException {
        TesterOrder realOrder = (TesterOrder) getRealOrder(order);
        this.createSignal(realOrder, ISignal.Type.ORDER_MODIFY);
        if (strategyMode == IEngine.StrategyMode.INDEPENDENT) {
            mainEngine.setGoodTillTime(realOrder, goodTillTime);
        }
    }

    @Override
    public void mergeOrders(Collection<IOrder> orders) throws JFException {
        // The Collection overloads convert to arrays and reuse the varargs versions.
        mergeOrders(orders.toArray(new IOrder[0]));
    }

    @Override
    public IOrder mergeOrders(String label, Collection<IOrder> orders) throws JFException {
        return mergeOrders(label, orders.toArray(new IOrder[0]));
    }

    @Override
    public String getNewOrderId() {
        // New order ids are produced by the main engine.
        return mainEngine.getNewOrderId();
    }

    @Override
    public synchronized void addCurrentTime(long time) {
        // Passes the time to the superclass, while getCurrentTime reads the main engine's clock
        // instead.
        super.addCurrentTime(time);
    }

    @Override
    public synchronized ITick[] getLastTicks() {
        return mainEngine.getLastTicks();
    }

    @Override
    public double getCurrentCommission() {
        return mainEngine.getCurrentCommission();
    }

    @Override
    public synchronized long getCurrentTime() {
        return mainEngine.getCurrentTime();
    }

    @Override
    public ITick getLastTick(Instrument instrument) {
        return mainEngine.getLastTick(instrument);
    }

    @Override
    AbstractCurrencyConverter getCurrencyConverter() {
        return mainEngine.getCurrencyConverter();
    }

    @Override
    public IEngine.StrategyMode getStrategyMode() {
        return strategyMode;
    }

    public void setStrategyMode(IEngine.StrategyMode strategyMode) {
        // Affects only later calls; signals already recorded and calls already forwarded stay as
        // they were.
        this.strategyMode = strategyMode;
    }

    public void createSignal(IOrder order, ISignal.Type type) {
        // Appends one SignalImpl per call to this custodian's own processor.
        signalsProcessor.add(new SignalImpl(order, type));
    }

    public void createSignal(IOrder order, ISignal.Type type, List<IOrder> oldOrders) {
        signalsProcessor.add(new SignalImpl(order, type, oldOrders));
    }

    public void createSignal(IOrder order, ISignal.Type type, IOrder oldOrders) {
        // Wraps the single old order in a one-element list for the list-based overload.
        List<IOrder> oldOrdersList = new ArrayList<IOrder>();
        oldOrdersList.add(oldOrders);
        createSignal(order, type, oldOrdersList);
    }

    public ISignalsProcessor getSignalsProcessor() {
        return signalsProcessor;
    }

    public synchronized void setOrders(List<IOrder> orders) throws JFException {
        // Behaves exactly like updateOrders, under the same lock.
        updateOrders(orders);
    }

    /**
     * Reconciles the local map with the given list by label in two passes, holding this object's
     * lock so the synchronized lookups never see a half-updated map.
     */
    public synchronized void updateOrders(List<IOrder> orders) throws JFException {
        // Iterates over an array copy of the values because entries are removed inside the loop;
        // removing while iterating the live view would throw ConcurrentModificationException.
        for (TesterOrder internalOrder : internalStrategyOrders.values().toArray(new TesterOrder[internalStrategyOrders
                .size()])) {
            boolean isNotExist = true;
            for (IOrder order : orders) {
                // For a matching label, hackClone is called on the incoming order with the local
                // one as argument, and the local object stays in the map under that label.
                if (order.getLabel().equals(internalOrder.getLabel())) {
                    ((TesterOrder) order).hackClone(internalOrder);
                    isNotExist = false;
                    internalStrategyOrders.put(order.getLabel(), internalOrder);
                    break;

                }
            }
            // Drops local orders whose label is absent from the list.
            if (isNotExist) {
                internalStrategyOrders.remove(internalOrder.getLabel());
            }
        }

        // Labels still missing get a clone bound to this custodian; with two incoming orders
        // labelled "a" and no local one, the first is cloned and the second is skipped because "a"
        // is then present.
        for (IOrder order : orders) {
            if (internalStrategyOrders.get(order.getLabel()) == null) {
                // Each element must be a TesterOrder, or the cast throws ClassCastException.
                TesterOrder newOrder = copyOrder((TesterOrder) order);
                internalStrategyOrders.put(newOrder.getLabel(), newOrder);
            }
        }
    }

    private TesterOrder copyOrder(TesterOrder oldOrder) throws JFException {
        TesterOrder newOrder = oldOrder.clone();
        // The clone's custodian is set to this object rather than the source order's.
        newOrder.setCustodian(this);
        return newOrder;
    }

    private IOrder getRealOrder(IOrder order) {
        // Maps a local order to the main engine's order with the same label.
        return mainEngine.getOrder(order.getLabel());
    }

    private List<IOrder> getRealOrders(IOrder... orders) {
        // Builds one entry per input in input order, each looked up by label.
        List<IOrder> realOrders = new ArrayList<IOrder>();
        for (IOrder order : orders) {
            realOrders.add(mainEngine.getOrder(order.getLabel()));
        }
        return realOrders;
    }
}
