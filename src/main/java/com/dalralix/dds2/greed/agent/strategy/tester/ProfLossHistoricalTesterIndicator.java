/*
 * Shows the account's profit and loss: zero until the first stored entry, then each entry's
 * profitLoss.
 */
package com.dalralix.dds2.greed.agent.strategy.tester;

import com.dalralix.dds2.greed.agent.strategy.tester.datastorage.TesterIndicatorData;

/**
 * The account's profit and loss in a visual test.
 */
public class ProfLossHistoricalTesterIndicator extends AbstractHistoricalTesterIndicator {

    public ProfLossHistoricalTesterIndicator(long initialTime, double initialDeposit) {
        super("Profit/Loss", initialTime, initialDeposit);
    }

    @Override
    protected double getInitialValue() {
        // Starts at zero, unlike balance and equity, which start at the deposit.
        return 0;
    }

    @Override
    protected double getValue(TesterIndicatorData data) {
        return data.profitLoss;
    }
}
