package com.dalralix.api.impl.connect;

import com.dalralix.api.IAccount;
import com.dalralix.api.ICurrency;
import com.dalralix.api.IOrder;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFCurrency;
import com.dalralix.charts.data.datacache.FeedDataProvider;
import com.dalralix.charts.data.datacache.TickData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The trading account. The balance takes the profit that fills realise; the equity is the balance
 * plus the open positions' profit at the current price, the used margin their value over the
 * leverage. Amounts in another currency are converted at the current mid price of its pair with
 * the account currency; without such a price they are NaN.
 */
public class PlatformAccountImpl implements IAccount {
    private final String accountId;
    private final String userName;
    private final JFCurrency accountCurrency;
    private final int leverage;
    private final FeedDataProvider feedDataProvider;
    private final Map<Instrument, IOrder> positions = new ConcurrentHashMap<>();
    private volatile double balance;

    public PlatformAccountImpl(String accountId, String userName, JFCurrency accountCurrency, double balance,
            int leverage, FeedDataProvider feedDataProvider) {
        this.accountId = accountId;
        this.userName = userName;
        this.accountCurrency = accountCurrency;
        this.balance = balance;
        this.leverage = leverage;
        this.feedDataProvider = feedDataProvider;
    }

    @Override
    public String getAccountId() {
        return accountId;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public ICurrency getAccountCurrency() {
        return accountCurrency;
    }

    @Override
    public double getBalance() {
        return balance;
    }

    @Override
    public double getEquity() {
        double equity = balance;
        for (IOrder position : positions.values()) {
            TickData tick = feedDataProvider.getOrLoadLastTick(position.getInstrument());
            double units = position.getAmount() * 1e6;
            double profit = position.isLong() ? (tick.bid - position.getOpenPrice()) * units
                    : (position.getOpenPrice() - tick.ask) * units;
            equity += profit * getRate(position.getInstrument().getSecondaryJFCurrency());
        }
        return equity;
    }

    @Override
    public double getUsedMargin() {
        double margin = 0;
        for (IOrder position : positions.values()) {
            margin += position.getAmount() * 1e6 * getRate(position.getInstrument().getPrimaryJFCurrency()) / leverage;
        }
        return margin;
    }

    /**
     * Takes a position's change and the profit it realised, in the instrument's quote currency.
     */
    void positionChanged(IOrder position, double profit) {
        if (profit != 0) {
            balance += profit * getRate(position.getInstrument().getSecondaryJFCurrency());
        }
        if (position.getState() == IOrder.State.FILLED) {
            positions.put(position.getInstrument(), position);
        } else {
            positions.remove(position.getInstrument());
        }
    }

    /**
     * The price of one unit of the currency in the account currency.
     */
    private double getRate(JFCurrency currency) {
        if (currency == accountCurrency) {
            return 1;
        }
        Instrument direct = Instrument.fromString(currency + Instrument.getPairsSeparator() + accountCurrency);
        TickData tick = direct == null ? null : feedDataProvider.getOrLoadLastTick(direct);
        if (tick != null) {
            return (tick.ask + tick.bid) / 2;
        }
        Instrument inverse = Instrument.fromString(accountCurrency + Instrument.getPairsSeparator() + currency);
        tick = inverse == null ? null : feedDataProvider.getOrLoadLastTick(inverse);
        return tick != null ? 2 / (tick.ask + tick.bid) : Double.NaN;
    }
}
