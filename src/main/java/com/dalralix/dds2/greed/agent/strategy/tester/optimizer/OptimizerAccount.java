/*
 * Keeps the account of one optimizer run, built from a parent tester account and starting from the
 * parent's initial deposit. Each override of a deposit, equity or profit/loss setter stores the
 * value, raises a change flag and asks the optimizer panel to refresh without a full update.
 * checkModified lets a reader consume that flag.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.optimizer;

import com.dalralix.dds2.greed.agent.strategy.tester.TesterAccount;

import java.util.concurrent.atomic.AtomicBoolean;

public class OptimizerAccount extends TesterAccount {
    private final IOptimizerPanel optimizerPanel;
    
    // set on every change and cleared by checkModified, so changes made between checks are not lost
    private final AtomicBoolean modified = new AtomicBoolean(false);

    public OptimizerAccount(TesterAccount parent, IOptimizerPanel optimizerPanel) {
        super(parent);
        setInitialDeposit(parent.getInitialDeposit());
        this.optimizerPanel = optimizerPanel;
    }

    @Override
    public void setDeposit(double deposit) {
        super.setDeposit(deposit);
        modified.set(true);
        optimizerPanel.fireDataUpdated(false);
    }

    @Override
    public void setEquity(double equity) {
        super.setEquity(equity);
        modified.set(true);
        optimizerPanel.fireDataUpdated(false);
    }

    @Override
    public void setProfLossOfOpenPositions(double profLossOfOpenPositions) {
        super.setProfLossOfOpenPositions(profLossOfOpenPositions);
        modified.set(true);
        optimizerPanel.fireDataUpdated(false);
    }

    @Override
    public void setProfitLossOfClosedPositions(double profitLossOfClosedPositions) {
        super.setProfitLossOfClosedPositions(profitLossOfClosedPositions);
        modified.set(true);
        optimizerPanel.fireDataUpdated(false);
    }

    /**
     * compareAndSet both reads and clears the flag in one step. Example: two setter calls followed
     * by two checks return true and then false.
     */
    public boolean checkModified() {
        return modified.compareAndSet(true, false);
    }
}
