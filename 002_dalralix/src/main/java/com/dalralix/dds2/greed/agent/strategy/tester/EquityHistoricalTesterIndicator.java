package com.dalralix.dds2.greed.agent.strategy.tester;

/**
 * The account's equity in a visual test.
 */
public class EquityHistoricalTesterIndicator extends AbstractHistoricalTesterIndicator {

    public EquityHistoricalTesterIndicator(long initialTime, double initialDeposit) {
        super("Equity", initialTime, initialDeposit);
    }

    @Override
    protected double getInitialValue() {
        return initialDeposit;
    }
}
