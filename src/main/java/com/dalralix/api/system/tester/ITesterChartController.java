package com.dalralix.api.system.tester;

/**
 * The control of one chart of a visual test.
 */
public interface ITesterChartController {
}
