/*
 * Stands in as tester data that carries no data type, is neither ticks nor candles, and has no
 * creator parent.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.optimizer;

import com.dalralix.api.DataType;
import com.dalralix.api.ITimedData;
import com.dalralix.dds2.greed.agent.strategy.tester.data.ITesterData;
import com.dalralix.dds2.greed.agent.strategy.tester.dataload.IHTFlowDataCreator;

class NullTesterData implements ITesterData{

    @Override
    public DataType getDataType() {
        return null;
    }

    @Override
    public long getEndTime() {
        // The largest long value, so this end time is never earlier than any real timestamp.
        return Long.MAX_VALUE;
    }

    @Override
    public boolean isTicks() {
        return false;
    }

    @Override
    public boolean isCandles() {
        return false;
    }

    @Override
    public IHTFlowDataCreator<ITimedData> getCreatorParent() {
        return null;
    }
}
