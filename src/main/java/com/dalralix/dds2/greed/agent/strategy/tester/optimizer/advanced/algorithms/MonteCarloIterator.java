/*
 * Hands out random batches of beans from a pool. Before each batch after the first, it discards
 * untested beans whose presets differ from a bean in the last batch by a nearby value of one
 * parameter. The last batch is walked from the lowest finish deposit upward. Discarded beans go to
 * skippedBeans with their finish deposit zeroed. Discards are sized so that, over the run, tested
 * and discarded beans keep the throwaway ratio. hasNext must be called before each getNextBatch,
 * because it computes the batch and removal sizes that getNextBatch uses; both start at -1.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.algorithms;

import com.dalralix.dds2.greed.agent.strategy.params.Variable;
import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.IOptimizationStrategyIterator;
import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.OptimizerPreset;
import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.TesterBean;
import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.OptimizationParameter;
import com.dalralix.dds2.greed.agent.strategy.tester.util.OptimizerStrategyBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MonteCarloIterator
        implements IOptimizationStrategyIterator {
    private final Random rand = new Random();
    private final TesterBean testerBean;
    private final int initialBeanCount;
    private final int batchSize;

    private int nextBatchSize = -1;
    private int nextItemsForRemoval = -1;

    private int processed = 0;

    private final List<OptimizerStrategyBean> skippedBeans = new ArrayList<>();

    private final int numberOfElementsToRemoveInOneBatch;
    private final int requiredProcessedBeanCount;
    private final Map<OptimizerPreset, OptimizerStrategyBean> allBeansByVariable;
    private List<OptimizerStrategyBean> currentBatch;

    public MonteCarloIterator(TesterBean testerBean, List<OptimizerStrategyBean> optimizationDataList, int montecarloThrowawayPercent, int batchSize) {
        this.testerBean = testerBean;
        this.batchSize = batchSize;

        // Rebuild the map - ensure preset is cloned and clean, without taken out values for removal
        allBeansByVariable = new HashMap<>();
        for (final OptimizerStrategyBean optimizerStrategyBean : optimizationDataList) {
            // Beans with equal presets collapse to the last one, so initialBeanCount counts
            // distinct presets.
            allBeansByVariable.put(new OptimizerPreset(optimizerStrategyBean.preset), optimizerStrategyBean);
        }

        initialBeanCount = allBeansByVariable.size();

        // With a throwaway of 30, 70 percent is kept, so 1000 beans give
        // requiredProcessedBeanCount 700.
        final float percentOfBeansToProcess = (100 - montecarloThrowawayPercent) / 100f;
        requiredProcessedBeanCount = Math.round(initialBeanCount * percentOfBeansToProcess);

        // RemoveNItemsBeforeEveryBatch + batchSize = (per) batch size
        // Percentage of removes is the same as percentage of processed elements
        // Example: montecarloThrowawayPercent = 50%, batchSize = 10 => numberOfElementsToRemoveInOneBatch = 10
        numberOfElementsToRemoveInOneBatch = Math.round((batchSize / percentOfBeansToProcess) - batchSize);
    }

    @Override
    public boolean hasNext() {
        // The sizes are recomputed on every call, so getNextBatch uses whatever the latest hasNext
        // call set.
        calculateBatchSize();
        if (!allBeansByVariable.isEmpty() && nextBatchSize > 0) {
            return true;
        }

        return false;
    }

    @Override
    public List<OptimizerStrategyBean> getNextBatch() {
        // Runs on the batch handed out last, which has been tested by now, before the next is drawn.
        removeNeighborsOfWorstPerformers(nextItemsForRemoval);
        // Without a prior hasNext, nextBatchSize is -1, and this constructor throws on a negative
        // capacity.
        currentBatch = new ArrayList<>(nextBatchSize);
        for (int i = 0; i < nextBatchSize && !allBeansByVariable.isEmpty(); ++i) {
            // Pick random index, find variable by index
            final int idx = rand.nextInt(allBeansByVariable.size());
            // The key set is copied to an array for each pick, so every draw costs time in
            // proportion to the pool size.
            final Object key = allBeansByVariable.keySet().toArray()[idx];

            // Remove variable
            final OptimizerStrategyBean item = allBeansByVariable.remove(key);
            currentBatch.add(item);

            // Only handed-out beans count toward the quota; discarded beans do not.
            ++processed;
        }
        return currentBatch;
    }

    private void calculateBatchSize() {
        final int fullBatchSize = batchSize + numberOfElementsToRemoveInOneBatch;
        final int remainingBeanCount = allBeansByVariable.size();

        // This covers the tail, when too few beans remain for a full batch plus its discards. It
        // hands out only what the quota still needs and discards the rest. Example: required 700,
        // processed 695, 9 left gives a batch of 5 and 4 removals. Once the quota is met,
        // nextBatchSize is 0 or less and hasNext turns false.
        if (remainingBeanCount < fullBatchSize) {
            nextBatchSize = requiredProcessedBeanCount - processed;
            nextItemsForRemoval = remainingBeanCount - nextBatchSize;
        } else {
            nextBatchSize = batchSize;
            nextItemsForRemoval = numberOfElementsToRemoveInOneBatch;
        }
    }

    private void removeNeighborsOfWorstPerformers(int removeNBeans) {
        // currentBatch is null before the first batch, so nothing is discarded then.
        if (currentBatch == null || removeNBeans == 0) {
            return;
        }

        sortByFinishDeposit();
        removeNeighborsOfWorstPerformersUpTo(removeNBeans);
    }

    private void sortByFinishDeposit() {
        // This reorders currentBatch, which is the same list object that was returned to the
        // caller.
        Collections.sort(currentBatch, Comparator.comparingDouble(o -> o.testerReport.getFinishDeposit()));
    }

    private void removeNeighborsOfWorstPerformersUpTo(int removeNBeans) {
        int count = 0;

        // For each tested bean, worst first, and each parameter, tries the presets that swap that
        // parameter for a nearby value. The bean's own preset is among them, but it has already
        // been removed, so it never counts.
        for (final OptimizerStrategyBean badBean : currentBatch) {
            for (final String parameterName : testerBean.optimizationInputs.keySet()) {
                final Variable badVariable = badBean.preset.parameterValues.get(parameterName);

                final List<Variable> variablesForRemoval = addNeighboringParametersForRemoval(parameterName, badVariable);

                for (final Variable variable : variablesForRemoval) {
                    final OptimizerPreset neighborPreset = new OptimizerPreset(badBean.preset);
                    neighborPreset.parameterValues.put(parameterName, variable);

                    final OptimizerStrategyBean removedBean = allBeansByVariable.remove(neighborPreset);
                    if (removedBean != null) {
                        removeBean(removedBean);
                        // Only presets that were still in the pool count, so exactly removeNBeans
                        // beans are discarded unless the neighbours run out first.
                        if (++count >= removeNBeans) {
                            return;
                        }
                    }
                }
            }
        }
    }

    private void removeBean(OptimizerStrategyBean removedBean) {
        skippedBeans.add(removedBean);
        // Skipped beans are reported with a finish deposit of zero instead of a tested value.
        removedBean.testerReport.setFinishDeposit(0D);
    }

    /**
     * Returns the values within two positions of badVariable in the parameter's value array, the
     * value itself included. For example, 7 values with the bad one at index 1 give from 0 and to
     * min(4, 7) = 4, so indices 0 to 3. If the value is not found, the list is empty.
     */
    private List<Variable> addNeighboringParametersForRemoval(String parameterName, Variable badVariable) {
        final OptimizationParameter variables = testerBean.optimizationInputs.get(parameterName);
        final List<Variable> variablesForRemoval = new ArrayList<>();

        for (int i = 0; i < variables.values.length; ++i) {
            if (variables.values[i].equals(badVariable)) {
                // two neighbours on each side
                final int delta = 2;
                final int from = Math.max(i - delta, 0);
                final int to = Math.min((i + 1) + delta, variables.values.length);
                for (int j = from; j < to; ++j) {
                    variablesForRemoval.add(variables.values[j]);
                }
                break;
            }
        }

        return variablesForRemoval;
    }

    @Override
    public List<OptimizerStrategyBean> getSkippedBeans() {
        return skippedBeans;
    }
}
