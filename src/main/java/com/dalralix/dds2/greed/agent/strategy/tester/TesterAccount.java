package com.dalralix.dds2.greed.agent.strategy.tester;

import com.dalralix.api.IAccount;
import com.dalralix.api.ICurrency;

/**
 * The account of a test: the deposit, the profit the closed positions realised, and the equity
 * and used margin of the open ones at the last prices. Each test works on its own clone.
 */
public class TesterAccount implements IAccount, Cloneable {
    private ICurrency currency;
    private final double leverage;
    private final String userName;
    private double deposit;
    private double balance;
    private double equity;
    private double usedMargin;
    private double profLossOfOpenPositions;
    private double profitLossOfClosedPositions;

    /**
     * The deposit also becomes the starting balance and equity, with no margin in use.
     */
    public TesterAccount(ICurrency currency, double deposit, double leverage, String userName) {
        this.currency = currency;
        this.leverage = leverage;
        this.userName = userName;
        setInitialDeposit(deposit);
    }

    /**
     * A copy of the account, as a run of its own starts from it.
     */
    public TesterAccount(TesterAccount parent) {
        // The delegated constructor resets balance, equity and margin through setInitialDeposit,
        // so the parent's running values must be copied after it, as the lines below do; the
        // deposit field keeps the parent's initial deposit.
        this(parent.currency, parent.deposit, parent.leverage, parent.userName);
        this.balance = parent.balance;
        this.equity = parent.equity;
        this.usedMargin = parent.usedMargin;
        this.profLossOfOpenPositions = parent.profLossOfOpenPositions;
        this.profitLossOfClosedPositions = parent.profitLossOfClosedPositions;
    }

    /**
     * Resets balance and equity to the deposit and used margin to zero; the open and closed profit
     * totals are left as they are.
     */
    public void setInitialDeposit(double deposit) {
        this.deposit = deposit;
        this.balance = deposit;
        this.equity = deposit;
        this.usedMargin = 0;
    }

    public void setInitialDeposit(ICurrency currency, double deposit) {
        this.currency = currency;
        setInitialDeposit(deposit);
    }

    public double getInitialDeposit() {
        return deposit;
    }

    public double getLeverage() {
        return leverage;
    }

    /**
     * Takes the profit of a closed position, in the account currency.
     */
    void realize(double profit) {
        // The profit goes into both the closed-profit total and the balance, and equity stays as
        // it was until the next update. With a balance of 10000 and a profit of -250, the balance
        // becomes 9750.
        setProfitLossOfClosedPositions(profitLossOfClosedPositions + profit);
        setDeposit(balance + profit);
    }

    /**
     * Sets the equity and used margin from the open positions' profit and value.
     */
    void update(double openProfit, double positionsValue) {
        // Margin is the positions' value over the leverage: a value of 500000 at leverage 100
        // gives 5000. Equity is rebuilt from the current balance, so any profit realized since the
        // last call is counted.
        usedMargin = positionsValue / leverage;
        setProfLossOfOpenPositions(openProfit);
        setEquity(balance + openProfit);
    }

    /**
     * The balance: the deposit and the profit the closed positions realised.
     */
    public double getDeposit() {
        return balance;
    }

    /**
     * Sets the running balance, not the initial deposit that getInitialDeposit reports.
     */
    public void setDeposit(double deposit) {
        this.balance = deposit;
    }

    public void setEquity(double equity) {
        this.equity = equity;
    }

    public void setProfLossOfOpenPositions(double profLossOfOpenPositions) {
        this.profLossOfOpenPositions = profLossOfOpenPositions;
    }

    public void setProfitLossOfClosedPositions(double profitLossOfClosedPositions) {
        this.profitLossOfClosedPositions = profitLossOfClosedPositions;
    }

    /**
     * The profit of the closed and the open positions.
     */
    public double getTotalProfitLoss() {
        return profitLossOfClosedPositions + profLossOfOpenPositions;
    }

    public double getEquityActual() {
        return equity;
    }

    /**
     * The equity the closed positions leave; no commission is charged in a test.
     */
    public double getRealizedEquityWithCommissions() {
        return balance;
    }

    /**
     * The account's values are kept current at each tick, so none waits for a five-second update.
     */
    public void update5SecDelayedValues() {
    }

    @Override
    public TesterAccount clone() {
        try {
            // The copy is shallow: the currency object is shared with the original, and every
            // other field is a primitive or a String.
            return (TesterAccount) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String getAccountId() {
        return userName;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public ICurrency getAccountCurrency() {
        return currency;
    }

    @Override
    public double getBalance() {
        return balance;
    }

    @Override
    public double getEquity() {
        return equity;
    }

    @Override
    public double getUsedMargin() {
        return usedMargin;
    }
}
