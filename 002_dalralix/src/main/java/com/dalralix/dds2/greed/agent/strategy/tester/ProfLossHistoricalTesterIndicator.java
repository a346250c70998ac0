package com.dalralix.dds2.greed.agent.strategy.tester;

/**
 * The account's profit and loss in a visual test.
 */
public class ProfLossHistoricalTesterIndicator extends AbstractHistoricalTesterIndicator {

    public ProfLossHistoricalTesterIndicator(long initialTime, double initialDeposit) {
        super("Profit/Loss", initialTime, initialDeposit);
    }

    @Override
    protected double getInitialValue() {
        return 0;
    }
}
