/*
 * Lists the three optimization modes, each printed by toString as its own name.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.optimizer;

public enum OptimizationType {
    FULL("FULL"), MONTECARLO("MONTECARLO"), GENETIC("GENETIC"); 
    private String text;
     
    OptimizationType(String text) {
        this.text = text; 
    }
     
    public String toString() { 
        return this.text;
    }
    
    /**
     * A null argument returns null; an unknown name still throws IllegalArgumentException from
     * valueOf.
     */
    public static OptimizationType fromString(String stringValue) {
        OptimizationType optimizationType = null;
        try {
            optimizationType = valueOf(stringValue);
        }
        catch(NullPointerException e) {
        }
        return optimizationType;
    }
}
