/*
 * Names a currency by its code, as JFCurrency does.
 */
package com.dalralix.api;

public interface ICurrency {
    String getCurrencyCode();
}
