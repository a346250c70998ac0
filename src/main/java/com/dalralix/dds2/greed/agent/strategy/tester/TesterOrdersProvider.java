package com.dalralix.dds2.greed.agent.strategy.tester;

/**
 * The orders of a test, as its history gives them; one instance is shared by the test's engine
 * and its context. The test's engine holds the orders themselves.
 */
public class TesterOrdersProvider {
}
