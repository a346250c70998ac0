/*
 * Shows the account equity: the initial deposit until the first stored entry, then each entry's
 * equity.
 */
package com.dalralix.dds2.greed.agent.strategy.tester;

import com.dalralix.dds2.greed.agent.strategy.tester.datastorage.TesterIndicatorData;

/**
 * The account's equity in a visual test.
 */
public class EquityHistoricalTesterIndicator extends AbstractHistoricalTesterIndicator {

    public EquityHistoricalTesterIndicator(long initialTime, double initialDeposit) {
        super("Equity", initialTime, initialDeposit);
    }

    @Override
    protected double getInitialValue() {
        // Before any entry, the equity line starts at the deposit given to the constructor.
        return initialDeposit;
    }

    @Override
    protected double getValue(TesterIndicatorData data) {
        return data.equity;
    }
}
