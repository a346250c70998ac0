/*
 * Joins loading-progress callbacks with execution state and speed callbacks in one type.
 */
package com.dalralix.dds2.greed.agent.strategy.tester;

import com.dalralix.charts.data.datacache.ILoadingProgressListener;

public interface ILoadingListener extends ILoadingProgressListener, ExecutionControlListener {
}
