package com.dalralix.api.impl.connect;

import com.dalralix.api.IAccount;
import com.dalralix.api.ICurrency;
import com.dalralix.api.IOrder;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFCurrency;
import com.dalralix.api.JFException;
import com.dalralix.api.impl.History;
import com.dalralix.api.instrument.AvailableInstrumentProvider;
import com.dalralix.charts.data.datacache.FeedDataProvider;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.dds2.greed.util.exchangerate.CalculateRate;
import com.dalralix.dds2.greed.util.exchangerate.MockContext;
import com.dalralix.dds3.transport.msg.acc.AccountInfoMessage;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The trading account. The balance is the one of the order server's last account message; the
 * equity is the balance plus the open positions' profit at the current price, the used margin
 * their value over the leverage. Amounts in another currency are converted by CalculateRate at the current mid prices
 * of a chain of instruments; without one they are NaN.
 */
public class PlatformAccountImpl implements IAccount {
    public static final int MARGIN_MODE_1 = 1;

    private final String accountId;
    private final String userName;
    private final JFCurrency accountCurrency;
    private volatile int leverage;
    /**
     * Kept when an account message carries no margin mode.
     */
    private volatile int marginMode = MARGIN_MODE_1;
    private final FeedDataProvider feedDataProvider;
    private final Map<Instrument, IOrder> positions = new ConcurrentHashMap<>();
    private volatile double balance;

    /**
     * The account of the order server's first account message.
     */
    public PlatformAccountImpl(AccountInfoMessage info, String userName) {
        this(info.getAccountLoginId(), userName, JFCurrency.getInstance(info.getCurrency()),
                info.getBalance().doubleValue(), info.getLeverage(), FeedDataProvider.getDefaultInstance());
        // Takes the margin mode as well, which the other constructor leaves at MARGIN_MODE_1.
        updateFromMessage(info);
    }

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
            // A single position without a last tick makes the whole equity NaN, rather than being
            // left out.
            TickData tick = feedDataProvider.getOrLoadLastTick(position.getInstrument());
            if (tick == null) {
                return Double.NaN;
            }
            // Amounts are in millions and the profit is in the secondary currency: long 0.1 opened
            // at 1.1000 with bid 1.1050 gives 0.0050 * 100,000 = 500.
            double units = position.getAmount() * 1e6;
            // A long is valued at the bid, a short at the ask.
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
            // 0.1 million with a primary-currency rate of 1.1 and leverage 100 gives 100,000 * 1.1
            // / 100 = 1,100; a leverage of 0 gives no finite margin.
            margin += position.getAmount() * 1e6 * getRate(position.getInstrument().getPrimaryJFCurrency()) / leverage;
        }
        return margin;
    }

    /**
     * Takes the balance, leverage and margin mode of a later account message.
     */
    public void updateFromMessage(AccountInfoMessage info) {
        balance = info.getBalance().doubleValue();
        leverage = info.getLeverage();
        if (info.getMarginMode() != null) {
            marginMode = info.getMarginMode();
        }
    }

    public int getMarginMode() {
        return marginMode;
    }

    /**
     * Takes a position's change.
     */
    void positionChanged(IOrder position) {
        // Any state but FILLED drops the instrument's entry, so there is at most one position per
        // instrument.
        if (position.getState() == IOrder.State.FILLED) {
            positions.put(position.getInstrument(), position);
        } else {
            positions.remove(position.getInstrument());
        }
    }

    /**
     * The instruments of the open positions.
     */
    public Set<Instrument> getPositionInstruments() {
        // A copy: callers can not change the positions and do not see later changes.
        return new HashSet<>(positions.keySet());
    }

    private double getRate(JFCurrency currency) {
        return getRate(feedDataProvider, currency, accountCurrency);
    }

    /**
     * The price of one unit of the currency in the account currency, at the current mid prices of
     * the shortest chain of instruments with a price that joins them; NaN without one.
     */
    public static double getRate(FeedDataProvider feedDataProvider, JFCurrency currency, JFCurrency accountCurrency) {
        Set<Instrument> pricedInstruments = new HashSet<>();
        // Every call looks up the last tick of each available instrument, so a chain uses only
        // priced instruments.
        for (Instrument instrument : AvailableInstrumentProvider.INSTANCE.getInstruments()) {
            if (feedDataProvider.getOrLoadLastTick(instrument) != null) {
                pricedInstruments.add(instrument);
            }
        }
        try {
            return CalculateRate.get(null, new MockContext(pricedInstruments), new History(feedDataProvider), currency,
                    accountCurrency, null);
        } catch (JFException e) {
            return Double.NaN;
        }
    }

    /**
     * The number of decimals amounts in the currency are shown and rounded with: its ISO default,
     * 2 for a currency ISO does not know.
     */
    public static int getDefaultCurrencyPrecision(ICurrency currency) {
        try {
            // Pseudo-currencies such as gold report -1 fraction digits, which are taken here as 0.
            return Math.max(0, java.util.Currency.getInstance(currency.getCurrencyCode()).getDefaultFractionDigits());
        } catch (IllegalArgumentException e) {
            return 2;
        }
    }
}
