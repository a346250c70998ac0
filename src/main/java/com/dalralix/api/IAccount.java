/*
 * Reads an account's identity, currency, balance, equity and used margin.
 */
package com.dalralix.api;

public interface IAccount {
    String getAccountId();

    String getUserName();

    ICurrency getAccountCurrency();

    double getBalance();

    double getEquity();

    double getUsedMargin();
}
