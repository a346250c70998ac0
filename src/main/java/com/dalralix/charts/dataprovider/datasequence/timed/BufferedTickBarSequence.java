/*
 * Binds tick-bar items to the price-range sequence, which provides the min/max calculation and the
 * time lookups. The no-argument constructor yields an empty sequence with null volume offsets and
 * location indices of -1.
 */
package com.dalralix.charts.dataprovider.datasequence.timed;

import com.dalralix.charts.data.datacache.tickbar.TickBarData;

public class BufferedTickBarSequence extends AbstractBufferedPriceRangeSequence<TickBarData>{
	public BufferedTickBarSequence() {
		this(new TickBarData[0], new long[0], null, false, false, 0, 0, -1, -1);
	}
	public BufferedTickBarSequence(
			TickBarData[] data,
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
