package com.dalralix.dds2.greed.agent.strategy.tester;

import com.dalralix.api.IAccount;
import com.dalralix.api.ICurrency;

/**
 * The account of a test: the deposit, the profit the closed positions realised, and the equity
 * and used margin of the open ones at the last prices. Each test works on its own clone.
 */
public class TesterAccount implements IAccount, Cloneable {
    private final ICurrency currency;
    private final double leverage;
    private final String userName;
    private double deposit;
    private double balance;
    private double equity;
    private double usedMargin;

    public TesterAccount(ICurrency currency, double deposit, double leverage, String userName) {
        this.currency = currency;
        this.leverage = leverage;
        this.userName = userName;
        setInitialDeposit(deposit);
    }

    public void setInitialDeposit(double deposit) {
        this.deposit = deposit;
        this.balance = deposit;
        this.equity = deposit;
        this.usedMargin = 0;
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
        balance += profit;
    }

    /**
     * Sets the equity and used margin from the open positions' profit and value.
     */
    void update(double openProfit, double positionsValue) {
        equity = balance + openProfit;
        usedMargin = positionsValue / leverage;
    }

    @Override
    public TesterAccount clone() {
        try {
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
