package com.dalralix.dds2.greed.agent.strategy.tester.optimizer;

import com.dalralix.api.IStrategy;
import com.dalralix.dds2.greed.agent.strategy.tester.ExecutionControl;
import com.dalralix.dds2.greed.agent.strategy.tester.util.OptimizerStrategyBean;

import java.util.List;

/**
 * Interface which should be implemented by optimizer panel which uses data,
 * produced by optimizer.
 */
public interface IOptimizerPanel {
    /**
     * clearData and clearResources are separate calls; init takes the new strategies.
     */
    public void clearData();

    /**
     * Initialize panel with the optimized strategies.
     * 
     * @param strategies
     */
    public void init(List<OptimizerStrategyBean> strategies);

    public void setExecutionControl(ExecutionControl executionControl);

    public void clearResources();

    /**
     * The reset flag is passed through to the panel as given.
     */
    public void fireDataUpdated(final boolean reset);

    public void removeReport(IStrategy strategy);

}
