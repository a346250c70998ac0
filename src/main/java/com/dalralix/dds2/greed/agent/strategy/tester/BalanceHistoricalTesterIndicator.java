/*
 * Shows the account balance: the initial deposit until the first stored entry, then each entry's
 * balance.
 */
package com.dalralix.dds2.greed.agent.strategy.tester;

import com.dalralix.dds2.greed.agent.strategy.tester.datastorage.TesterIndicatorData;

/**
 * The account's balance in a visual test.
 */
public class BalanceHistoricalTesterIndicator extends AbstractHistoricalTesterIndicator {

    public BalanceHistoricalTesterIndicator(long initialTime, double initialDeposit) {
        super("Balance", initialTime, initialDeposit);
    }

    @Override
    protected double getInitialValue() {
        // The deposit passed to the constructor, shown for bars after the start that have no
        // stored entry.
        return initialDeposit;
    }

    @Override
    protected double getValue(TesterIndicatorData data) {
        return data.balance;
    }
}
