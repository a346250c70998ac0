package com.dalralix.api.indicators;

import com.dalralix.api.ITimedData;

import java.util.NavigableSet;
import java.util.stream.Stream;

/**
 * The bars of an indicator calculated on its own period, in time order, with the output values
 * of each.
 */
public interface IFormulaTimeData extends NavigableSet<ITimedData> {

    /**
     * The bar at the time or the last one before it; null when there is none.
     */
    ITimedData getFormulaBar(long time);

    ITimedData getPrevFormulaBar(ITimedData formulaBar);

    /**
     * The value of the output at the bar; null when it has none.
     */
    Object getFormulaValue(ITimedData formulaBar, int outputIndex);

    Stream<Object> getFormulaValuesStream(int outputIndex);

    /**
     * Both bounds are bars of this set, each with its own inclusion flag. outputIndex selects
     * which output's values are streamed.
     */
    Stream<Object> getFormulaValuesStream(ITimedData from, boolean fromInclusive, ITimedData to, boolean toInclusive,
            int outputIndex);

    Stream<Object> getFormulaValuesStreamFrom(ITimedData from, boolean inclusive, int outputIndex);

    Stream<Object> getFormulaValuesStreamTo(ITimedData to, boolean inclusive, int outputIndex);
}
