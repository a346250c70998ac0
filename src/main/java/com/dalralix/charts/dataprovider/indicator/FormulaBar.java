package com.dalralix.charts.dataprovider.indicator;

import com.dalralix.api.ITimedData;

/**
 * A bar of an indicator's own period: its time and, once calculated, its output values.
 */
public class FormulaBar implements ITimedData {
    private final long time;
    private final Object[] values;

    /**
     * A time-only bar. FormulaTimeData.getFormulaBar uses it as the search key for floor.
     */
    public FormulaBar(long time) {
        this(time, null);
    }

    public FormulaBar(long time, Object[] values) {
        this.time = time;
        this.values = values;
    }

    @Override
    public long getTime() {
        return time;
    }

    /**
     * Null for a bar built with time only. The array itself is returned, so writes through it
     * change this bar.
     */
    public Object[] getValues() {
        return values;
    }
}
