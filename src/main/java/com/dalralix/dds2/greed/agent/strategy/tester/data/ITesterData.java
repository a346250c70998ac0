/*
 * The common view of one data item: its type, the end time used for ordering, the tick and candle
 * tests, and the creator that produced it.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.data;

import com.dalralix.api.DataType;
import com.dalralix.api.ITimedData;
import com.dalralix.dds2.greed.agent.strategy.tester.dataload.IHTFlowDataCreator;

/**
 * One item of a test's time-ordered data.
 */
public interface ITesterData {
    DataType getDataType();

    long getEndTime();

    boolean isTicks();

    boolean isCandles();

    IHTFlowDataCreator<ITimedData> getCreatorParent();
}
