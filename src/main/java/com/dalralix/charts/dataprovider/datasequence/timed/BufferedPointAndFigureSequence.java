/*
 * Binds point-and-figure items to the price-range sequence, which computes min and max and maps
 * between times and indices. The no-argument constructor creates an empty sequence without volume
 * offsets and with location indices of -1.
 */
package com.dalralix.charts.dataprovider.datasequence.timed;

import com.dalralix.charts.data.datacache.pnf.PointAndFigureData;

public class BufferedPointAndFigureSequence extends AbstractBufferedPriceRangeSequence<PointAndFigureData> {
	public BufferedPointAndFigureSequence() {
		this(new PointAndFigureData[0], new long[0], null, false, false, 0, 0, -1, -1);
	}

	public BufferedPointAndFigureSequence(
			PointAndFigureData[] data,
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
	}
}
