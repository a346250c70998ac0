/*
 * A TesterReport that, on each commission, event, turnover or finish-deposit change, sets a
 * modified flag and tells the optimizer panel through fireDataUpdated(false). checkModified()
 * reads and clears the flag in one atomic step, so it returns true once per set of changes.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.optimizer;

import com.dalralix.dds2.greed.agent.strategy.tester.TesterEvent;
import com.dalralix.dds2.greed.agent.strategy.tester.TesterReport;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class OptimizerReportData extends TesterReport {

	private final IOptimizerPanel optimizerPanel;
	private final AtomicBoolean modified = new AtomicBoolean(false);
	
	public OptimizerReportData(String strategyName, long from, long to, double deposit, List<String[]> parameterValues, IOptimizerPanel optimizerPanel, int currencyPrecision) {
		super(strategyName, from, to, deposit, parameterValues, currencyPrecision);
		// Calls the superclass directly, so the starting finish deposit is set without marking the
		// report modified or notifying a panel that has not been assigned yet.
		super.setFinishDeposit(deposit);
		this.optimizerPanel = optimizerPanel;
	}

	@Override
	public void addCommission(double value) {
		super.addCommission(value);
		modified.set(true);
		optimizerPanel.fireDataUpdated(false);
	}

	@Override
	public void addEvent(TesterEvent event) {
		super.addEvent(event);
		modified.set(true);
		optimizerPanel.fireDataUpdated(false);
	}

	@Override
	public void addTurnover(double value) {
		super.addTurnover(value);
		modified.set(true);
		optimizerPanel.fireDataUpdated(false);
	}

	@Override
	public void setFinishDeposit(double value) {
		super.setFinishDeposit(value);
		modified.set(true);
		optimizerPanel.fireDataUpdated(false);
	}

	public boolean checkModified() {
		return modified.compareAndSet(true, false);
	}

}
