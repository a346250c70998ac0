/*
 * Keeps a pool of strategy beans keyed by preset and hands them out by removing them, counting
 * each removal that finds a bean against a quota set from a percentage of the starting pool size.
 * hasNext is true while the pool is non-empty and the quota is not reached. remove refuses once
 * hasNext is false, but getRandomBean does not check, so callers test hasNext first. Whatever is
 * left in the map at the end is reported as remaining.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.algorithms;

import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.OptimizerPreset;
import com.dalralix.dds2.greed.agent.strategy.tester.util.OptimizerStrategyBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

class BeanContainer {
    private final Map<OptimizerPreset, OptimizerStrategyBean> beans;
    private int numberOfBeansToProcess;
    private final Random rand = new Random();
    private int processed;

    BeanContainer(Map<OptimizerPreset, OptimizerStrategyBean> beans, int percentToProcess) {
        this.beans = beans;

        // Integer division rounds down: 250 beans at 30 percent give 75, and 3 beans at 10 percent
        // give 0, which is raised to 1 below.
        numberOfBeansToProcess = (beans.size() * percentToProcess) / 100;
        if (numberOfBeansToProcess <= 0) {
            numberOfBeansToProcess = 1;
        }
    }

    OptimizerStrategyBean getRandomBean() {
        final int count = beans.keySet().size();
        // nextInt throws on a count of zero, so this must not be reached with an empty map.
        final int randomIndex = rand.nextInt(count);
        final OptimizerPreset preset = beans.keySet().toArray(new OptimizerPreset[0])[randomIndex];
        return removeAndCount(preset);
    }

    OptimizerStrategyBean remove(OptimizerPreset optimizerPreset) {
        if (!hasNext()) {
            return null;
        }

        return removeAndCount(optimizerPreset);
    }

    private OptimizerStrategyBean removeAndCount(OptimizerPreset optimizerPreset) {
        final OptimizerStrategyBean bean = beans.remove(optimizerPreset);
        if (bean != null) {
            // Only removals that found a bean count toward the quota, so probing absent presets
            // costs nothing.
            ++processed;
        }
        return bean;
    }

    boolean contains(OptimizerPreset optimizerPreset) {
        return beans.containsKey(optimizerPreset);
    }

    boolean hasNext() {
        if (!beans.isEmpty() && processed < numberOfBeansToProcess) {
            return true;
        }

        return false;
    }

    List<OptimizerStrategyBean> getRemainingBeans() {
        return new ArrayList<>(beans.values());
    }
}
