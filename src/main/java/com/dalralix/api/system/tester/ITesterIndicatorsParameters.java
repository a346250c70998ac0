package com.dalralix.api.system.tester;

/**
 * Which of the equity, balance and profit-and-loss indicators a chart of a visual test shows.
 */
public interface ITesterIndicatorsParameters {
    /**
     * The flags are independent; if all three are false, the chart shows no tester indicators.
     */
    boolean isEquityIndicatorEnabled();

    boolean isBalanceIndicatorEnabled();

    boolean isProfitLossIndicatorEnabled();
}
