/*
 * Splits the bean list into consecutive batches of batchSize for advanced optimization. Each
 * getNextBatch() call first records the profit result of the batch it returned before, then
 * returns the next subList and moves idx past it.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.optimizer;

import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.AdvancedOptimizationResult;
import com.dalralix.dds2.greed.agent.strategy.tester.util.OptimizerStrategyBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Strategy iterator for advanced optimization method.
 */
public class StrategyIterator implements IOptimizationStrategyIterator {
	
	private final List<OptimizerStrategyBean> optimizationDataList;
	private final int batchSize;
	
	private int idx = 0;
	
	private List<OptimizerStrategyBean> previousBatch; // is needed to save results of the previousBatch
	
	public StrategyIterator(List<OptimizerStrategyBean> optimizationDataList, int batchSize) {
		this.optimizationDataList = optimizationDataList;
		this.batchSize = batchSize;
	}

	@Override
	public boolean hasNext() {
		if (idx < optimizationDataList.size()) {
			return true;
		}
		return false;
	}

	@Override
	public List<OptimizerStrategyBean> getNextBatch() {
		// Set the result values of the previous batch
		if (previousBatch != null) {
			setOptimizationResults(previousBatch);
		}
		
		// With 10 beans and batchSize 4, the batches are [0,4), [4,8) and [8,10); the end is
		// limited to the list size.
		int lastBatchElement = idx + batchSize;
		if (optimizationDataList.size() < lastBatchElement) {
			lastBatchElement = optimizationDataList.size();
		}
		
		// subList returns a view backed by optimizationDataList, so results written to its beans
		// show up in the full list.
		List<OptimizerStrategyBean> result = optimizationDataList.subList(idx, lastBatchElement);
		previousBatch = result;
		idx = lastBatchElement;
		
		return result;
	}
	
	@Override
	public List<OptimizerStrategyBean> getSkippedBeans() {
		// Returns a new empty list on each call; this iterator never skips beans.
		return new ArrayList<OptimizerStrategyBean>();
	}

	private void setOptimizationResults(List<OptimizerStrategyBean> batch) {
		for (OptimizerStrategyBean bean : batch) {
			// Profit is the finish deposit minus the initial deposit, so 10500 against 10000
			// records 500 with the bean's preset.
			bean.advancedOptimizationResult = new AdvancedOptimizationResult(bean.preset, bean.testerReport.getFinishDeposit() - bean.testerReport.getInitialDeposit());
		}
	}
	
}
