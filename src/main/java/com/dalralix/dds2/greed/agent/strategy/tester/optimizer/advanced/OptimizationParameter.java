/*
 * Names one strategy parameter and lists the candidate values the optimizer can try for it; the
 * varargs array is stored as given.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced;

import com.dalralix.dds2.greed.agent.strategy.params.Variable;

public class OptimizationParameter {
    
    public String   parameterName;
    public Variable[] values;
    
    public OptimizationParameter(String parameterName, Variable ... values){
        this.parameterName = parameterName;
        this.values = values;
    }

}
