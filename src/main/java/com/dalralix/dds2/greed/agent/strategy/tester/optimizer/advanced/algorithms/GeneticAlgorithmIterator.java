/*
 * Chooses which candidate beans get tested, in batches, until a percentage quota kept by
 * BeanContainer runs out. The first batch is drawn at random. Each later batch is built from the
 * batch before it: that batch is sorted by finish deposit, and each of its beans is mutated by
 * changing one parameter to another allowed value, then the matching untested bean is taken from
 * the container. The previous batch must have been tested before the next call, because sorting
 * reads each bean's tester report. Beans never handed out come back from getSkippedBeans.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.algorithms;

import com.dalralix.dds2.greed.agent.strategy.params.Variable;
import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.IOptimizationStrategyIterator;
import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.OptimizerPreset;
import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.TesterBean;
import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.OptimizationParameter;
import com.dalralix.dds2.greed.agent.strategy.tester.util.OptimizerStrategyBean;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class GeneticAlgorithmIterator implements IOptimizationStrategyIterator {
    private final int batchSize;
    private final Random rand = new Random();
    private List<OptimizerStrategyBean> previousBatch;
    private final TesterBean testerBean;
    private final BeanContainer beanContainer;

    public GeneticAlgorithmIterator(TesterBean testerBean, List<OptimizerStrategyBean> optimizationDataList, int percentToProcess, int batchSize) {
        this.testerBean = testerBean;
        this.batchSize = batchSize;

        final Map<OptimizerPreset, OptimizerStrategyBean> remainingBeans = new HashMap<>();
        for (final OptimizerStrategyBean optimizerStrategyBean : optimizationDataList) {
            // Beans with equal presets collapse to the last one in the list, so the quota is
            // computed on distinct presets.
            remainingBeans.put(optimizerStrategyBean.preset, optimizerStrategyBean);
        }

        beanContainer = new BeanContainer(remainingBeans, percentToProcess);
    }

    @Override
    public boolean hasNext() {
        return beanContainer.hasNext();
    }

    @Override
    public List<OptimizerStrategyBean> getNextBatch() {
        // previousBatch stays null if the first draw added nothing, for example with a batch size
        // of zero, so the next call draws a first batch again.
        if (previousBatch == null) {
            final List<OptimizerStrategyBean> batch = getFirstBatch();
            return batch;
        }

        // The sort is ascending, so mutate starts from the lowest-deposit bean. If the quota runs
        // out partway through, the mutants of the highest-deposit beans are the ones left out.
        sortByFinishDeposit(previousBatch);
        final List<OptimizerStrategyBean> nextBatch = mutate(previousBatch);
        previousBatch = nextBatch;
        return nextBatch;
    }

    private List<OptimizerStrategyBean> getFirstBatch() {
        final List<OptimizerStrategyBean> nextBatch = new ArrayList<>();
        for (int i = 0; i < batchSize && beanContainer.hasNext(); ++i) {
            final OptimizerStrategyBean bean = beanContainer.getRandomBean();
            nextBatch.add(bean);
            previousBatch = nextBatch;
        }
        return nextBatch;
    }

    private List<OptimizerStrategyBean> mutate(List<OptimizerStrategyBean> source) {
        final List<OptimizerStrategyBean> mutatedBatch = new ArrayList<>();
        for (OptimizerStrategyBean bean : source) {
            // This also guards the getRandomBean fallback below, which does not check the quota
            // itself.
            if (!beanContainer.hasNext()) {
                break;
            }

            OptimizerStrategyBean mutantBean = null;

            // Retries until it hits a preset still in the container; once every one-parameter
            // neighbour of this bean is taken, a random bean of the container stands in.
            do {
                // The mutant may carry the bean's own value, whose preset has already been
                // removed. remove then returns null and the loop tries again.
                final OptimizerPreset optimizerPreset = mutateBeanPreset(bean.preset);
                mutantBean = beanContainer.remove(optimizerPreset);
            } while (mutantBean == null && hasFreeNeighbour(bean.preset));
            if (mutantBean == null) {
                // The container is non-empty here, because hasNext passed above and nothing has
                // been removed since.
                mutantBean = beanContainer.getRandomBean();
            }
            mutatedBatch.add(mutantBean);
        }

        return mutatedBatch;
    }

    /**
     * Tries every one-parameter variant of the preset against the container, the preset itself
     * included. The cost is the total number of values over all parameters.
     */
    private boolean hasFreeNeighbour(OptimizerPreset preset) {
        for (Map.Entry<String, OptimizationParameter> entry : testerBean.optimizationInputs.entrySet()) {
            for (Variable variable : entry.getValue().values) {
                final OptimizerPreset neighbour = new OptimizerPreset(preset);
                neighbour.parameterValues.put(entry.getKey(), variable);
                if (beanContainer.contains(neighbour)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Copies the preset and overwrites one randomly chosen parameter with a randomly chosen value
     * from its range. nextInt throws if there are no optimization inputs or the chosen range is
     * empty.
     */
    private OptimizerPreset mutateBeanPreset(OptimizerPreset preset) {
        final Set<String> parameterNames = testerBean.optimizationInputs.keySet();
        final int count = parameterNames.size();
        final int randomIndex = rand.nextInt(count);
        final String parameterForMutation = parameterNames.toArray(new String[0])[randomIndex];
        final OptimizationParameter mutationScope = testerBean.optimizationInputs.get(parameterForMutation);
        final int idx = rand.nextInt(mutationScope.values.length);
        final Variable variable = mutationScope.values[idx];

        final OptimizerPreset mutant = new OptimizerPreset(preset);
        mutant.parameterValues.put(parameterForMutation, variable);

        return mutant;
    }

    /**
     * Keeps the first quarter of the batch and fills up to batchSize with random picks from the
     * rest. For example, a batch of 10 with batchSize 10 gives split 2, then 8 random picks. The
     * batch must hold at least batchSize beans, or nextInt(0) throws once others is empty.
     */
    private List<OptimizerStrategyBean> chooseBeansForMutation(List<OptimizerStrategyBean> batch) {
        // 1/4 of original batch are protected
        int split = Math.min(batchSize, batch.size());
        split = split / 4;

        final List<OptimizerStrategyBean> newBatch = new ArrayList<>(batch.subList(0, split));
        final List<OptimizerStrategyBean> others = new ArrayList<>(batch.subList(split, batch.size()));
        for (int i = newBatch.size(); i < batchSize; ++i) {
            final int randomIndex = rand.nextInt(others.size());
            newBatch.add(others.remove(randomIndex));
        }

        return newBatch;
    }

    private void sortByFinishDeposit(List<OptimizerStrategyBean> batch) {
        // Sorts in place, lowest finish deposit first.
        batch.sort(Comparator.comparingDouble(o -> o.testerReport.getFinishDeposit()));
    }

    @Override
    public List<OptimizerStrategyBean> getSkippedBeans() {
        // A fresh list of the beans still in the container, none of which were handed out.
        return beanContainer.getRemainingBeans();
    }
}
