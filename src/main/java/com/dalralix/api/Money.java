/*
 * Pairs a double amount with its currency in final fields; toString prints the amount, a space,
 * then the currency's own text.
 */
package com.dalralix.api;

/**
 * An amount in a currency.
 */
public class Money {
    private final double amount;
    private final ICurrency currency;

    public Money(double amount, ICurrency currency) {
        this.amount = amount;
        this.currency = currency;
    }

    public double getAmount() {
        return amount;
    }

    public ICurrency getCurrency() {
        return currency;
    }

    @Override
    public String toString() {
        return amount + " " + currency;
    }
}
