/*
 * Exposes price-aggregated bars as a buffered timed sequence. Each bar has a start time, an end
 * time, a low and a high. The class adds a min/max scan over the lows and highs. It adds a time
 * lookup that accepts any time inside a bar's span. It also extrapolates time-to-index and
 * index-to-time past the last stored time, using the average spacing of timeData. The constructor
 * computes min and max once, so subclasses only pass their arguments on.
 */
package com.dalralix.charts.dataprovider.datasequence.timed;

import com.dalralix.charts.data.datacache.priceaggregation.AbstractPriceAggregationData;

public abstract class AbstractBufferedPriceRangeSequence<T extends AbstractPriceAggregationData> extends AbstractBufferedTimedDataSequence<T> {
	public AbstractBufferedPriceRangeSequence(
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
		super(data, timeData, volumeOffsets, latestDataIncluded, latestTimeIncluded, extraBefore, extraAfter, dataLocationFromIndex, dataLocationToIndex);
		// Runs after super has set every field that doCalculateMinMax reads; the flag in the base
		// class makes any later call do nothing.
		calculateMinMax();
	}

	@Override
	public void doCalculateMinMax() {
		if (data.length == 0) {
			return;
		}

		// The scan reaches one bar into each margin: with 10 bars, extraBefore 3 and extraAfter 2
		// it covers indices 2 to 8.
		int startIndex = (extraBefore > 0 ? extraBefore - 1 : 0);
		int endIndex = data.length - 1 - (extraAfter > 0 ? extraAfter - 1 : 0);

		T bar = data[startIndex];
		double low = 0;
		double high = 0;
		min = bar.getLow();
		max = bar.getHigh();

		for (int i = startIndex + 1; i <= endIndex; i++) {
			bar = data[i];
			low = bar.getLow();
			high = bar.getHigh();
			if (min > low) {
				min = low;
			}
			if (max < high) {
				max = high;
			}
		}
		// A flat series, such as every bar at 5.0, would give a zero range, so max becomes 6.0.
		if (max == min) {
			// max cannot be equal to min
			max += 1;
		}
	}

	@Override
	public int indexOf(long time) {
		return indexOf(time, false);
	}

	/**
	 * Binary search on start times; withExtra decides whether indices count the margins. A time
	 * within a bar's start and end, both inclusive, is a hit. On a miss, a time strictly between
	 * the starts of bars first-1 and first returns first-1; any other miss returns -1.
	 */
	public int indexOf(long time, boolean withExtra) {
		int first = 0;
		int upto = size(withExtra);
		int mid;
		T data;
		while (first < upto) {
			mid = (first + upto) / 2;
			data = getData(mid, withExtra);
			if (data.getTime() <= time && time <= data.getEndTime()) {
				return mid;
			} else if (time < data.getTime()) {
				upto = mid;
			} else if (time > data.getTime()) {
				first = mid + 1;
			} else {
				return mid;
			}
		}
		// getData returns null outside the range, so when first is 0 or equals the size the null
		// checks give -1.
		T data1 = getData(first - 1, withExtra);
		T data2 = getData(first, withExtra);
		if ((data1 != null) && (data2 != null) && (data1.getTime() < time) && (time < data2.getTime())) {
			return (first - 1);
		} 
		return -1;
	}

	@Override
	public int timeIndex(long time) {
		// The base class answers Integer.MAX_VALUE for times after every entry of timeData.
		int index = super.timeIndex(time);
		if (index == Integer.MAX_VALUE) {
			T lastData = getData(size(true) - 1, true);
			// A time still inside the last bar's span, margins included, maps to that bar's index
			// counted without the before margin.
			if (lastData != null && time <= lastData.getEndTime()) {
				index = size(true) - getExtraBefore() - 1;
			}
			if (index == Integer.MAX_VALUE && timeData.length > 1 && latestTimeIncluded) {
				// For timeData {100, 200, 400} the average interval is (400 - 100) / 2 = 150.
				long avgInterval = (timeData[timeData.length - 1] - timeData[0]) / (timeData.length - 1);
				if (lastData != null && lastData.getTime() == timeData[timeData.length - 1]) {
					// Steps are counted from just after the last bar's end: with end 450 and time
					// 600, index = 3 + 149 / 150 = 3, before conversion to a relative index.
					index = timeData.length + (int)((time - lastData.getEndTime() - 1) / avgInterval);
				} else {
					// Steps are counted from the last stored time: time 700 gives 2 + 300 / 150 =
					// 4.
					index = timeData.length - 1 + (int)((time - timeData[timeData.length - 1])/ avgInterval);
				}
				index = toRelativeIndex(index);
			}
		}
		return index;
	}

	@Override
	public long getTime(int index) {
		if (index == Integer.MIN_VALUE || index == Integer.MAX_VALUE) {
			return -1;
		}
		long time = super.getTime(index);
		if (time == -1) {
			int idx = fromRelativeIndex(index);
			// Only indices past the end of timeData are extrapolated; indices before its start
			// stay -1.
			if (idx >= timeData.length && timeData.length > 1 && latestTimeIncluded) {
				T lastData = getData(size(true) - 1, true);
				long avgInterval = (timeData[timeData.length - 1] - timeData[0]) / (timeData.length - 1);
				if (lastData != null && lastData.getTime() == timeData[timeData.length - 1]) {
					// Inverse of timeIndex: with end 450, average 150 and idx 4, the time is 450 +
					// 1 + 150 = 601.
					time = lastData.getEndTime() + 1 + (idx - timeData.length) * avgInterval;
				} else {
					time = timeData[timeData.length - 1] + (idx - timeData.length + 1) * avgInterval;
				}
			}
		}
		return time;
	}

	@Override
	public boolean isInProgressDataVisible() {
		boolean inProgressVisible = super.isInProgressDataVisible();
		if (inProgressVisible) {
			// When the base class reports true, extraAfter is 0, so this is the last bar of the
			// whole array; a bar that reports isFinishedFromTheEnd is not treated as in progress.
			AbstractPriceAggregationData lastData = (AbstractPriceAggregationData)getData(size() - 1);
			if (lastData.isFinishedFromTheEnd()) {
				inProgressVisible = false;
			}
		}
		return inProgressVisible;
	}
}
