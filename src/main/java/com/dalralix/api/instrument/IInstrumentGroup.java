package com.dalralix.api.instrument;

/**
 * A named group of instruments of one type.
 */
public interface IInstrumentGroup {
    String getName();

    /**
     * These flags give a group's kind in more detail than IFinancialInstrument.Type's three
     * values.
     */
    boolean isForex();

    boolean isMetal();

    boolean isCfd();

    boolean isCrypto();

    boolean isCfdStocks();

    boolean isCfdETF();
}
