package com.dalralix.api;

/**
 * A position of the account's report, open or closed.
 */
public interface IReportPosition {

    enum PositionType {
        REGULAR,
        /** Made by merging positions. */
        MERGED
    }

    PositionType getPositionType();

    String getPositionId();

    boolean isLong();

    /**
     * The amount below is in units, not in millions as for IOrder and IEngine. An order amount of
     * 0.5 is 500,000 units.
     */
    Instrument getInstrument();

    /**
     * In units.
     */
    double getAmount();

    double getOpenPrice();

    double getCurrentPrice();

    double getClosePrice();

    Money getProfitLoss();

    Money getSwaps();

    Money getGrossProfitLoss();

    Money getCommission();

    long getOpenTime();

    long getCloseTime();

    boolean isClosed();
}
