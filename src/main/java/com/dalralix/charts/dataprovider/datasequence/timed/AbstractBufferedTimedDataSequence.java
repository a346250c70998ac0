/*
 * Holds a window of timed items in data: a visible part framed by extraBefore and extraAfter
 * margin items. Beside it are a sorted timeData array and a running-total volumeOffsets array,
 * both indexed absolutely, with data[0] at dataLocationFromIndex. Callers use relative indices,
 * where 0 is the first visible item; toRelativeIndex and fromRelativeIndex convert between the
 * two. Lookups mark positions left or right of the arrays with Integer.MIN_VALUE or
 * Integer.MAX_VALUE. getTime and getVolumeOffset answer -1 or NaN for those markers. Subclasses
 * supply doCalculateMinMax and call calculateMinMax from their constructors.
 */
package com.dalralix.charts.dataprovider.datasequence.timed;

import com.dalralix.api.ITimedData;
import com.dalralix.api.util.DateUtils;
import com.dalralix.charts.data.datacache.priceaggregation.TimeDataUtils;

import java.util.Arrays;

public abstract class AbstractBufferedTimedDataSequence<T extends ITimedData> implements IBufferedTimedDataSequence<T>{
	protected final T[] data;
	/**
	 * Must be sorted ascending, since timeIndex uses binarySearch on it.
	 */
	protected final long[] timeData;
	/**
	 * Entry i is the running volume total up to and including item i; the per-item volume is the
	 * difference between neighbouring entries.
	 */
	protected final double[] volumeOffsets;
	protected final boolean latestDataIncluded;
	protected final boolean latestTimeIncluded;
	protected final int extraBefore;
	protected final int extraAfter;
	protected final int dataLocationFromIndex;
	protected final int dataLocationToIndex;

	/**
	 * Min and max default to 1 and 2, a non-zero range used until calculateMinMax sets real
	 * values.
	 */
	protected double min = 1;
	protected double max = 2;
	protected boolean minMaxCalculated;

	public AbstractBufferedTimedDataSequence(
			T[] data,
			long[] timeData,
			double[] volumeOffsets,
			boolean latestDataIncluded,
			boolean latestTimeIncluded,
			int extraBefore,
			int extraAfter,
			int dataLocationFromIndex,
			int dataLocationToIndex
			) {
		this.data = data;
		this.timeData = timeData;
		this.volumeOffsets = volumeOffsets;
		this.latestDataIncluded = latestDataIncluded;
		this.latestTimeIncluded = latestTimeIncluded;
		this.extraBefore = extraBefore;
		this.extraAfter = extraAfter;
		this.dataLocationFromIndex = dataLocationFromIndex;
		this.dataLocationToIndex = dataLocationToIndex;
	}

	/**
	 * The flag limits the calculation to one run per instance.
	 */
	protected void calculateMinMax() {
		if (minMaxCalculated) {
			return;
		}
		doCalculateMinMax();
		minMaxCalculated = true;
	}

	protected abstract void doCalculateMinMax();

	@Override
	public boolean intersects(long from, long to) {
		// Closed-interval overlap test; an empty window makes both getFrom and getTo return -1.
		return (to >= getFrom() && getTo() >= from);
	}

	@Override
	public int indexOf(long time) {
		if (data.length == 0) {
			return -1;
		}

		// The index counts the margins; subtracting extraBefore makes it relative, so a time in
		// the before margin yields a negative index.
		int index = TimeDataUtils.approximateTimeIndex(data, time);
		if (index > -1) {
			index -= extraBefore;
		}

		return index;
	}

	protected int toRelativeIndex(int index) {
		// With dataLocationFromIndex 100 and extraBefore 5, absolute index 107 becomes relative
		// index 2.
		return index - dataLocationFromIndex - extraBefore;
	}

	protected int fromRelativeIndex(int index) {
		return dataLocationFromIndex + extraBefore + index;
	}

	/**
	 * Number of intervals (candles/ticks), taking into account extraBefore and extraAfter.
	 */
	protected int intervalsCount() {
		return data.length - extraBefore - extraAfter;

	}

	@Override
	public int timeIndex(long time) {
		if (time == -1) {
			return Integer.MIN_VALUE; //left side of sequence
		}

		// An exact hit keeps its index. Otherwise the insertion point is stepped back to the last
		// time not after the query: for {100, 200, 300} and 250, binarySearch returns -3, the
		// insertion point is 2, and the index is 1.
		int index = Arrays.binarySearch(timeData, time);
		if (index < 0) {
			index = -index - 1;
			if (index == 0) {
				return Integer.MIN_VALUE; //left side of sequence
			}
			if (index >= timeData.length) {
				return Integer.MAX_VALUE; //right side of the sequence
			}
			index--;
		}

		index = toRelativeIndex(index);
		return index;
	}

	@Override
	public long getTime(int index) {
		if (index == Integer.MIN_VALUE || index == Integer.MAX_VALUE) {
			return -1;
		}
		int idx = fromRelativeIndex(index);

		if (idx >= 0 && idx < timeData.length) {
			return timeData[idx];
		}
		return -1;
	}

	@Override
	public int volumeIndex(double volumeOffset) {
		if (volumeOffsets == null || Double.isNaN(volumeOffset)) {
			return Integer.MIN_VALUE; //left side of sequence
		}

		int idx0 = fromRelativeIndex(0);

		if (idx0 < 0 || idx0 >= volumeOffsets.length) {
			return Integer.MIN_VALUE; //left side of sequence
		}
		// Adds the running volume before the first visible item to make the offset absolute: with
		// {10, 30, 60}, idx0 1 and offset 15, the search looks for 25 and lands on insertion point
		// 2.
		volumeOffset += (idx0 > 0 ? volumeOffsets[idx0 - 1] : 0);

		int index = Arrays.binarySearch(volumeOffsets, volumeOffset);
		if (index < 0) {
			index = -index - 1;
			// Insertion point 0 with a non-negative volume means the first item, not the left
			// side.
			if (index == 0 && volumeOffset < 0) {
				return Integer.MIN_VALUE; //left side of sequence
			}
			if (index >= volumeOffsets.length) {
				return Integer.MAX_VALUE; //right side of the sequence
			}
		} else {
			// An exact hit marks the end of item i, so the index moves on to the next item.
			index++;
		}
		index = toRelativeIndex(index);
		return index;
	}

	@Override
	public int firstVolumeIndex() {
		if (volumeOffsets == null) {
			return Integer.MAX_VALUE;
		}
		// A positive result means the volume data starts after the visible window's first item.
		int index = toRelativeIndex(0);
		if (index > 0) {
			return Integer.MAX_VALUE;
		}
		return index;
	}

	@Override
	public int lastVolumeIndex() {
		if (volumeOffsets == null) {
			return Integer.MIN_VALUE;
		}
		// A negative result means the volume data ends before the visible window starts.
		int index = toRelativeIndex(volumeOffsets.length - 1);
		if (index < 0) {
			return Integer.MIN_VALUE;
		}
		return index;
	}

	@Override
	public double getVolumeOffset(int index) {
		if (volumeOffsets == null || index == Integer.MIN_VALUE || index == Integer.MAX_VALUE) {
			return Double.NaN;
		}
		int idx0 = fromRelativeIndex(0);
		int idx = idx0 + index;

		// idx may equal the length, which is the offset at the end of the last item.
		if (idx0 < 0 || idx0 >= volumeOffsets.length || idx < 0 || idx > volumeOffsets.length) {
			return Double.NaN;
		}

		// With {10, 30, 60}, idx0 1 and index 2: idx 3 gives 60 - 10 = 50.
		return (idx > 0 ? volumeOffsets[idx - 1] : 0) - (idx0 > 0 ? volumeOffsets[idx0 - 1] : 0);
	}

	@Override
	public double getTotalVisibleVolume() {
		if (volumeOffsets == null) {
			return Double.NaN;
		}
		int startIdx = fromRelativeIndex(0);
		// Absolute index of the last visible item.
		int endIdx = fromRelativeIndex(intervalsCount() - 1);

		// Keeps the in-progress item out of the volume totals.
		if (isInProgressDataVisible()) {
			endIdx--;
		}
		if (startIdx < 0 || startIdx >= volumeOffsets.length || endIdx < 0 || endIdx >= volumeOffsets.length) {
			return Double.NaN;
		}

		return (volumeOffsets[endIdx] - (startIdx > 0 ? volumeOffsets[startIdx - 1] : 0));
	}

	@Override
	public double getMinVisibleVolume() {
		if (volumeOffsets == null) {
			return Double.NaN;
		}
		int startIdx = fromRelativeIndex(0);
		int endIdx = fromRelativeIndex(intervalsCount() - 1);

		if (isInProgressDataVisible()) {
			endIdx--;
		}

		if (startIdx < 0 || startIdx >= volumeOffsets.length || endIdx < 0 || endIdx >= volumeOffsets.length) {
			return Double.NaN;
		}

		double volume;
		double minVolume = Double.NaN;
		for (int idx = startIdx; idx <= endIdx; idx++) {
			// Each item's own volume is the difference between neighbouring running totals.
			volume = volumeOffsets[idx] - (idx > 0 ? volumeOffsets[idx - 1] : 0);
			if (Double.isNaN(minVolume) || minVolume > volume) {
				minVolume = volume;
			}
		}
		return minVolume;
	}

	@Override
	public boolean isEmpty() {
		return data.length == 0;
	}

	@Override
	public int size() {
		return size(false);
	}

	@Override
	public int size(boolean useExtra) {
		if (useExtra) {
			return data.length;
		}
		return (data.length - extraBefore - extraAfter);
	}

	@Override
	public long getFrom() {
		// Returns -1 when the margins leave no visible item.
		return (data.length > extraBefore + extraAfter ? data[extraBefore].getTime() : -1);
	}

	@Override
	public long getTo() {
		return (data.length > extraBefore + extraAfter ? data[data.length - 1 - extraAfter].getTime() : -1);
	}

	@Override
	public double getMin() {
		return min;
	}

	@Override
	public double getMax() {
		return max;
	}

	@Override
	public T[] getData() {
		return data;
	}

	@Override
	public boolean isLatestDataIncluded() {
		return latestDataIncluded;
	}

	@Override
	public boolean isLatestTimeIncluded() {
		return latestTimeIncluded;
	}

	@Override
	public boolean isInProgressDataVisible() {
		// The in-progress item counts as visible only when the latest data is included and no
		// after margin hides it.
		return (latestDataIncluded && extraAfter == 0);
	}

	@Override
	public T getData(int index) {
		return getData(index, false);
	}

	@Override
	public T getData(int index, boolean useExtra) {
		// Returns null for an index out of range instead of throwing.
		if ( (index < 0) || (index >= size(useExtra)) ) {
			return null;
		}
		if (useExtra) {
			return data[index];
		}
		// Skips the before margin so that index 0 is the first visible item.
		return data[getExtraBefore() + index];
	}

	@Override
	public T getLastData() {
		// isEmpty counts the margins; if only margins exist, getData's range check returns null
		// instead.
		if (isEmpty()) {
			return null;
		}
		return getData(size() - 1);
	}

	@Override
	public T getFirstData() {
		if (isEmpty()) {
			return null;
		}
		return getData(0);
	}

	@Override
	public int getExtraBefore() {
		return extraBefore;
	}

	@Override
	public int getExtraAfter() {
		return extraAfter;
	}

	@Override
	public int getDataLocationFromIndex() {
		return dataLocationFromIndex;
	}

	@Override
	public int getDataLocationToIndex() {
		return dataLocationToIndex;
	}

    @Override
    public String toString() {
    	return "["+size()+", "+DateUtils.format(getFrom())+" - "+DateUtils.format(getTo())+"]";
    }
}
