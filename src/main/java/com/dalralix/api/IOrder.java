package com.dalralix.api;

public interface IOrder {

    enum State {
        CREATED,
        OPENED,
        FILLED,
        CLOSED,
        CANCELED
    }

    String getId();

    String getLabel();

    Instrument getInstrument();

    IEngine.OrderCommand getOrderCommand();

    State getState();

    /**
     * The filled amount once the order is filled, else the requested one; in millions.
     */
    double getAmount();

    double getRequestedAmount();

    double getOpenPrice();

    long getCreationTime();

    long getFillTime();

    long getCloseTime();

    long getGoodTillTime();

    double getCommission();

    double getCommissionInUSD();

    /**
     * The profit or loss in USD, at the close price or, while open, at the last price; NaN where
     * the order does not know it.
     */
    default double getProfitLossInUSD() {
        // NaN by default, so code that sums profits must check Double.isNaN first.
        return Double.NaN;
    }

    double getStopLossPrice();

    boolean isLong();

    /**
     * Closes the amount given, or all of it for 0; a pending order is cancelled.
     */
    void close(double amount) throws JFException;

    default void close() throws JFException {
        // 0 means the whole amount, as close(double) takes it.
        close(0);
    }
}
