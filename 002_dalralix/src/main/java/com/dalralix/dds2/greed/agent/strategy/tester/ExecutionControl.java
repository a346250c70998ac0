package com.dalralix.dds2.greed.agent.strategy.tester;

/**
 * The pause and speed control of a visual test. The visual tester is not in the program, so a run
 * is never paused or slowed.
 */
public class ExecutionControl {
}
