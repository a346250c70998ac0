/*
 * Sorted set of an indicator's bars, built from a sorted set and keeping its ordering. It offers
 * lookups by time and streams of one output's values over the whole set or a range of it.
 */
package com.dalralix.charts.dataprovider.indicator;

import com.dalralix.api.ITimedData;
import com.dalralix.api.indicators.IFormulaTimeData;

import java.util.Collection;
import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Stream;

/**
 * A copy of an indicator's formula bars, ordered by time.
 */
public class FormulaTimeData extends TreeSet<ITimedData> implements IFormulaTimeData {

    public FormulaTimeData(SortedSet<ITimedData> bars) {
        super(bars);
    }

    @Override
    public ITimedData getFormulaBar(long time) {
        // A value-less probe of the given time finds the last bar not after it, or null. For
        // example, bars at 100 and 200 with time 150 give the bar at 100.
        return floor(new FormulaBar(time));
    }

    @Override
    public ITimedData getPrevFormulaBar(ITimedData formulaBar) {
        return lower(formulaBar);
    }

    @Override
    public Object getFormulaValue(ITimedData formulaBar, int outputIndex) {
        ITimedData bar = floor(formulaBar);
        // Only a FormulaBar at exactly the asked time counts; with the bars above, asking for 150
        // gives null.
        if (!(bar instanceof FormulaBar) || bar.getTime() != formulaBar.getTime()) {
            return null;
        }
        Object[] values = ((FormulaBar) bar).getValues();
        // outputIndex must be below the bar's number of values.
        return values == null ? null : values[outputIndex];
    }

    @Override
    public Stream<Object> getFormulaValuesStream(int outputIndex) {
        return values(this, outputIndex);
    }

    @Override
    public Stream<Object> getFormulaValuesStream(ITimedData from, boolean fromInclusive, ITimedData to,
            boolean toInclusive, int outputIndex) {
        // subSet throws IllegalArgumentException when from sorts after to.
        return values(subSet(from, fromInclusive, to, toInclusive), outputIndex);
    }

    @Override
    public Stream<Object> getFormulaValuesStreamFrom(ITimedData from, boolean inclusive, int outputIndex) {
        return values(tailSet(from, inclusive), outputIndex);
    }

    @Override
    public Stream<Object> getFormulaValuesStreamTo(ITimedData to, boolean inclusive, int outputIndex) {
        return values(headSet(to, inclusive), outputIndex);
    }

    private Stream<Object> values(Collection<ITimedData> bars, int outputIndex) {
        // Each bar of the view goes through getFormulaValue, so bars without values give null
        // entries rather than being skipped.
        return bars.stream().map(bar -> getFormulaValue(bar, outputIndex));
    }
}
