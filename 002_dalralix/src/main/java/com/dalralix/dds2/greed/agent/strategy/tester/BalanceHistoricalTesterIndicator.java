package com.dalralix.dds2.greed.agent.strategy.tester;

/**
 * The account's balance in a visual test.
 */
public class BalanceHistoricalTesterIndicator extends AbstractHistoricalTesterIndicator {

    public BalanceHistoricalTesterIndicator(long initialTime, double initialDeposit) {
        super("Balance", initialTime, initialDeposit);
    }

    @Override
    protected double getInitialValue() {
        return initialDeposit;
    }
}
