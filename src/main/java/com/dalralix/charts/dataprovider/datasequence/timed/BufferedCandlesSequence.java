/*
 * Presents candles as a buffered timed sequence and computes min and max from each candle's low
 * and high fields. The constructor triggers that calculation once; the no-argument constructor
 * builds an empty sequence with no volume data.
 */
package com.dalralix.charts.dataprovider.datasequence.timed;

import com.dalralix.charts.data.datacache.CandleData;

public class BufferedCandlesSequence extends AbstractBufferedTimedDataSequence<CandleData>{

	public BufferedCandlesSequence() {
		this(new CandleData[0], new long[0], null, false, false, 0, 0, -1, -1);
	}

	public BufferedCandlesSequence(
			CandleData[] data,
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
		calculateMinMax();
	}

	@Override
	protected void doCalculateMinMax() {
		if (data.length == 0) {
			return;
		}

		// As in the price-range sequences, the scan reaches one candle into each margin.
		int startIndex = (extraBefore > 0 ? extraBefore - 1 : 0);
		int endIndex = data.length - 1 - (extraAfter > 0 ? extraAfter - 1 : 0);

		CandleData candle = data[startIndex];
		min = candle.low;
		max = candle.high;

		for (int i = startIndex + 1; i <= endIndex; i++) {
			candle = data[i];
			if (min > candle.low) {
				min = candle.low;
			}
			if (max < candle.high) {
				max = candle.high;
			}
		}
		// A flat range, with max equal to min, is widened by one so that max stays above min.
		if (max == min) {
			// max cannot be equal to min
			max += 1;
		}
	}
}
