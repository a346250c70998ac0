/*
 * Keeps the latest line break as its base class does, and also adds every line to a
 * ShiftableBuffer sized from lookbackLines. A negative lookback is clamped to zero.
 * getLastBufferedLines copies the buffered lines into a new array and returns an empty array when
 * nothing is buffered.
 */
package com.dalralix.charts.data.datacache.intraperiod.listener;

import com.dalralix.api.feed.ILineBreak;
import com.dalralix.charts.data.datacache.nlinebreak.ILineBreakLiveFeedListener;
import com.dalralix.charts.dataprovider.util.buffer.IShiftableBuffer;
import com.dalralix.charts.dataprovider.util.buffer.ShiftableBuffer;

public class LastLineBreakLiveFeedListener extends LastAbstractPriceAggregationLiveFeedListener<ILineBreak> 
    implements ILineBreakLiveFeedListener {
    private int lookbackLines;
    private IShiftableBuffer<ILineBreak> lastBuffer;

    public LastLineBreakLiveFeedListener(int lookbackLines) {
        this.lookbackLines = lookbackLines;
        // sized here, after lookbackLines is known
        this.lastBuffer = new ShiftableBuffer<>(Math.max(lookbackLines, 0));
    }
    
    @Override
    public void newPriceData(ILineBreak data) {
        // The super call keeps getLastData in step with the buffer; without it getLastData would
        // stay null.
        super.newPriceData(data);
        lastBuffer.addToEnd(data);
    }
    
    public ILineBreak[] getLastBufferedLines() {
        if (lastBuffer.isEmpty()) {
            return new ILineBreak[0];
        }
        // The target array is sized to the buffer's current size, and the copy starts at index 0.
        return lastBuffer.copyOfRange(new ILineBreak[lastBuffer.getSize()], 0);
    }
}
