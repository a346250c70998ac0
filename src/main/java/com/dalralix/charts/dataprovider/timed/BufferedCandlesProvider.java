/*
 * Supplies buffered candle data for one instrument, period and offer side on top of a generic
 * buffered timed-data provider. History is fetched in performDataLoad into the request's result
 * list, while two live-feed listeners pass formed and in-progress candles into the inherited
 * in-progress handling. When a filter is set, candles whose time falls in a full holiday period
 * are kept out of in-progress updates, and trailing holiday candles are trimmed from built
 * sequences. Neighbour checks let a gap that spans a holiday interval still count as contiguous.
 * addInProgressDataListeners and removeInProgressDataListeners work as a pair, because the remove
 * step resets the flag that gates the single loading-finished event.
 */
package com.dalralix.charts.dataprovider.timed;

import com.dalralix.api.Filter;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.charts.data.datacache.CandleData;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.LiveFeedListener;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.charts.data.datacache.change.ICacheChangeTracker;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.wrapper.ITimeInterval;
import com.dalralix.charts.data.datacache.wrapper.TimeInterval;
import com.dalralix.charts.dataprovider.concurrent.IAccess;
import com.dalralix.charts.dataprovider.data.DataCountRequest;
import com.dalralix.charts.dataprovider.data.TimedDataCacheRequest;
import com.dalralix.charts.dataprovider.data.TimedDataDescriptor;
import com.dalralix.charts.dataprovider.datasequence.timed.BufferedCandlesSequence;
import com.dalralix.charts.dataprovider.listener.ITimedDataCacheLoadListener;
import com.dalralix.charts.dataprovider.listener.TimedDataCacheLoadingProgressListener;
import com.dalralix.charts.dataprovider.util.buffer.ITimedDataShiftableBuffer;
import com.dalralix.dds2.greed.holiday.ClientHolidayScheduleService;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.threeten.extra.Interval;

public class BufferedCandlesProvider
		extends AbstractBufferedTimedDataProvider<CandleData, BufferedCandlesSequence, TimedDataCacheRequest<CandleData>, TimedDataCacheLoadingProgressListener<CandleData, TimedDataCacheRequest<CandleData>>> {

	/**
	 * Returned by getEmptyDataSequence whenever no data is available; it is built once per
	 * provider instance, not shared across instances.
	 */
	private final BufferedCandlesSequence EMPTY_DATA_SEQUENCE = new BufferedCandlesSequence();
	private final LiveFeedListener formedCandlesListener;
	private final LiveFeedListener inProgressCandlesListener;
	/**
	 * Makes fireLoadingFinished happen only for the first in-progress candle after the listeners
	 * are added; removeInProgressDataListeners resets it so the next subscription reports loading
	 * again.
	 */
	private final AtomicBoolean inProgressCandleLoaded = new AtomicBoolean(false);
	/**
	 * Single-entry cache of the latest holiday lookup; it is volatile, and readers copy it into a
	 * local first so instrument, period, time and result all come from one snapshot.
	 */
	private volatile HolidayInfo lastCheckedHolidayInfo;

	public BufferedCandlesProvider(TimedDataDescriptor dataDescriptor, int maxNumberOfDatas, Long lastTime,
			IFeedDataProvider feedDataProvider, ICacheChangeTracker cacheChangeTracker) {
		super(dataDescriptor, maxNumberOfDatas, lastTime, feedDataProvider, cacheChangeTracker);
		// Each completed candle from period notifications is handed on as a one-element array
		// through inProgressDataFinished; ticks are ignored by both listeners.
		formedCandlesListener = new LiveFeedListener() {

			@Override
			public void newTick(Instrument instrument, TickData tick) {
			}

			@Override
			public void newCandle(Instrument instrument, Period period, OfferSide side, long time, double open, double close, double low, double high,
					double vol) {
				CandleData candle = new CandleData(time, open, close, low, high, vol);
				inProgressDataFinished(new CandleData[]{candle});
			}
		};
		inProgressCandlesListener = new LiveFeedListener() {

			@Override
			public void newTick(Instrument instrument, TickData tick) {
			}

			@Override
			public void newCandle(Instrument instrument, Period period, OfferSide side, long time, double open, double close, double low, double high,
					double vol) {
				CandleData candle = new CandleData(time, open, close, low, high, vol);
				// compareAndSet lets exactly one caller fire the loading-finished event even if
				// candles arrive on several threads, and it fires before that first candle is
				// passed on.
				if (inProgressCandleLoaded.compareAndSet(false, true)) {
					fireLoadingFinished();
				}
				inProgressDataChanged(candle);
			}
		};
	}

	@Override
	protected void forceInitialInProgressDataChange() {
		CandleData inProgressData = getInProgressData();
		// In historical tester mode, with no in-progress candle from the feed, a flat candle is
		// built from the last tick: its time is the start of the tick's period, open, close, low
		// and high are the ask or bid for the descriptor's side, and volume is 0.
		if (inProgressData == null && isHistoricalTesterMode()) {
			TickData lastTick = feedDataProvider.getLastTick(dataDescriptor.getInstrument());
			if (lastTick != null) {
				long candleTime = DataCacheUtils.getCandleStartFast(dataDescriptor.getPeriod(), lastTick.getTime());
				double price = dataDescriptor.getOfferSide() == OfferSide.ASK ? lastTick.getAsk() : lastTick.getBid();
				inProgressData = new CandleData(candleTime, price, price, price, price, 0);
			}
		}
		if (inProgressData != null) {
			// A candle passes when the filter is null or NO_FILTER, or when its start is not
			// inside a full holiday period; the master instrument, when set, supplies the holiday
			// schedule.
			boolean matchedFilter = dataDescriptor.getFilter() == null ||
				dataDescriptor.getFilter() == Filter.NO_FILTER ||
				!isHolidayFullPeriod(masterInstrument != null ? masterInstrument : dataDescriptor.getInstrument(),
						inProgressData.getTime(), getPeriod());
			if (matchedFilter) {
				super.inProgressDataChanged(false, createArray(inProgressData));
			} else {
				// A filtered-out candle is not announced as in-progress; instead the latest-data
				// buffer is checked with it while access is held (released by try-with-resources),
				// and a data-changed event is fired for that candle's own time.
				try (IAccess<ITimedDataShiftableBuffer<CandleData>> access = latestDataBufferAccessManager.getAccess()) {
					ITimedDataShiftableBuffer<CandleData> latestDataBuffer = access.getTarget();
					checkAndLoadLatestDataBuffer(new CandleData[]{inProgressData}, latestDataBuffer);
				}
				fireDataChanged(inProgressData.getTime(), inProgressData.getTime(), inProgressData, false);
			}
		}
	}

	@Override
	protected void inProgressDataChanged(boolean inProgressDataCompleted, CandleData[] inProgressData) {
		// The single-candle path avoids building a list; a candle that fails the filter is dropped
		// with no call to super.
		if (inProgressData.length == 1) {
			boolean matchedFilter = dataDescriptor.getFilter() == null ||
					dataDescriptor.getFilter() == Filter.NO_FILTER ||
					!isHolidayFullPeriod(masterInstrument != null ? masterInstrument : dataDescriptor.getInstrument(),
							inProgressData[0].getTime(), getPeriod());
			if (matchedFilter) {
				super.inProgressDataChanged(inProgressDataCompleted, inProgressData);
			}
		} else {
			// For several candles, only those passing the filter are kept, in their original
			// order; if none pass, nothing is forwarded.
			List<CandleData> matchedData = new ArrayList<>();
			for (CandleData candle : inProgressData) {
				boolean matchedFilter = dataDescriptor.getFilter() == null ||
						dataDescriptor.getFilter() == Filter.NO_FILTER ||
						!isHolidayFullPeriod(masterInstrument != null ? masterInstrument : dataDescriptor.getInstrument(),
								candle.getTime(), getPeriod());
				if (matchedFilter) {
					matchedData.add(candle);
				}
			}
			if (!matchedData.isEmpty()) {
				super.inProgressDataChanged(inProgressDataCompleted, matchedData.toArray(createArray(matchedData.size())));
			}
		}
	}

	/**
	 * Only the last lookup is remembered, so repeated checks for the same instrument, period and
	 * time, such as successive updates of one in-progress candle, skip the schedule service; any
	 * other key replaces the cached entry.
	 */
	private boolean isHolidayFullPeriod(Instrument instrument, long time, Period period) {
		HolidayInfo lastCheckedHolidayInfo = this.lastCheckedHolidayInfo;
		if (lastCheckedHolidayInfo != null
				&& instrument.equals(lastCheckedHolidayInfo.instrument)
				&& period.equals(lastCheckedHolidayInfo.period)
				&& time == lastCheckedHolidayInfo.time) {
			return lastCheckedHolidayInfo.isHolidayFullPeriod;
		}
		boolean isHolidayFullPeriod = feedDataProvider.getHolidayScheduleService().isHolidayFullPeriod(instrument, time, period);
		this.lastCheckedHolidayInfo = new HolidayInfo(instrument, period, time, isHolidayFullPeriod);
		return isHolidayFullPeriod;
	}

	@Override
	public CandleData doGetInProgressData(boolean load) {
		CandleData inProgressCandle;

		// With load set, the call waits for the feed, and a DataCacheException is logged and
		// turned into null; without it, whatever the feed holds now is returned, which may be
		// null.
		if (load) {
			try {
				inProgressCandle = feedDataProvider.getInProgressCandleBlocking(dataDescriptor.getInstrument(), dataDescriptor.getPeriod(), dataDescriptor.getOfferSide());
			} catch (DataCacheException ex) {
				inProgressCandle = null;
				LOGGER.error(ex.getMessage(), ex);
			}
		} else {
			inProgressCandle = feedDataProvider.getInProgressCandle(dataDescriptor.getInstrument(), dataDescriptor.getPeriod(), dataDescriptor.getOfferSide());
		}

		return inProgressCandle;
	}

	@Override
	protected void addInProgressDataListeners() {
		// Loading-started is fired before subscribing, so the matching finished event from
		// inProgressCandlesListener cannot precede it; a failed period subscription is only
		// logged, and the in-progress listener is still added.
		fireLoadingStarted();
		try {
			feedDataProvider.subscribeToPeriodNotifications(dataDescriptor.getInstrument(), dataDescriptor.getPeriod(), dataDescriptor.getOfferSide(),
					formedCandlesListener);
		} catch (DataCacheException ex) {
			LOGGER.error(ex.getMessage(), ex);
		}
		feedDataProvider.addInProgressCandleListener(dataDescriptor.getInstrument(), dataDescriptor.getPeriod(),
				dataDescriptor.getOfferSide(), inProgressCandlesListener);
	}

	@Override
	protected void removeInProgressDataListeners() {
		inProgressCandleLoaded.set(false);
		feedDataProvider.unsubscribeFromPeriodNotifications(dataDescriptor.getInstrument(), dataDescriptor.getPeriod(),
				dataDescriptor.getOfferSide(), formedCandlesListener);
		feedDataProvider.removeInProgressCandleListener(dataDescriptor.getInstrument(),
				dataDescriptor.getPeriod(), dataDescriptor.getOfferSide(), inProgressCandlesListener);
	}

	@Override
	protected long getPreviousDataStart(long time) {
		// Aligning time to its candle start first means any moment inside a candle yields the same
		// previous start.
		time = DataCacheUtils.getCandleStartFast(dataDescriptor.getPeriod(), time);
		long previousCandleStart = DataCacheUtils.getPreviousCandleStartFast(dataDescriptor.getPeriod(), time);
		return previousCandleStart;
	}

	@Override
	protected long getNextDataStart(long time) {
		// Same alignment as getPreviousDataStart; the local named previousCandleStart here holds
		// the next candle's start.
		time = DataCacheUtils.getCandleStartFast(dataDescriptor.getPeriod(), time);
		long previousCandleStart = DataCacheUtils.getNextCandleStartFast(dataDescriptor.getPeriod(), time);
		return previousCandleStart;
	}

	@Override
	protected void performDataLoad(
			int numBefore, long time, int numAfter, final TimedDataCacheLoadingProgressListener<CandleData, TimedDataCacheRequest<CandleData>> dataCacheLoadingProgressListener
	) throws Throwable {
		Period period = getPeriod();
		final List<CandleData> candles = dataCacheLoadingProgressListener.getDataCacheRequest().getResult();

		IPercentLoadingProgressListener percentListener = createPercentListener(null);
		// The total percent is split evenly over all requested candles, with 10 decimal places
		// rounded half-up; for example, a total of 100 over 30 before and 10 after gives a step of
		// 2.5. If numBefore plus numAfter is zero, BigDecimal.divide throws ArithmeticException.
		BigDecimal updateStep = percentListener.getTotalPercent().divide(new BigDecimal(numBefore + numAfter, mathContext), 10, RoundingMode.HALF_UP);
		dataCacheLoadingProgressListener.setPercentListener(percentListener, updateStep);
		// The load is anchored at the candle start containing time, and the filter and master
		// instrument are passed to the feed. Each received candle is appended to the request's
		// result list.
		feedDataProvider.loadCandlesDataBeforeAfter(dataDescriptor.getInstrument(), masterInstrument,
				period, dataDescriptor.getOfferSide(), numBefore, numAfter, DataCacheUtils.getCandleStartFast(period, time),
				dataDescriptor.getFilter(), new LiveFeedListener() {

			@Override
			public void newTick(Instrument instrument, TickData tick) {
			}

			@Override
			public void newCandle(Instrument instrument, Period period, OfferSide side, long time,
						   double open, double close, double low, double high, double vol) {
				// Once the progress listener reports a stop, further candles are ignored; the feed
				// call itself is not interrupted from here.
				if (dataCacheLoadingProgressListener.stopJob()) {
					return;
				}
				candles.add(new CandleData(time, open, close, low, high, vol));
			}
			}, dataCacheLoadingProgressListener
			);
	}

	@Override
	protected Period getPeriod() {
		// For DAILY, the descriptor's daily filter period is used instead in the code that calls
		// getPeriod (end times, candle counts and loading); other methods read
		// dataDescriptor.getPeriod() directly.
		if (dataDescriptor.getPeriod() == Period.DAILY) {
			return dataDescriptor.getDailyFilterPeriod();
		} else {
			return dataDescriptor.getPeriod();
		}
	}

	@Override
	protected BufferedCandlesSequence getEmptyDataSequence() {
		return EMPTY_DATA_SEQUENCE;
	}

	@Override
	protected BufferedCandlesSequence createDataSequence(CandleData[] data, long[] timeData, double[] volumeOffsets, boolean latestDataIncluded,
			boolean latestTimeIncluded, int numExtraBefore, int numExtraAfter, int dataLocationFromIndex, int dataLocationToIndex) {
		// Trailing holiday candles are trimmed from data only; timeData and volumeOffsets are
		// passed on as received.
		data = applyWeekendFilterForLastData(data);
		return new BufferedCandlesSequence(data, timeData, volumeOffsets, latestDataIncluded, latestTimeIncluded, numExtraBefore, numExtraAfter,
				dataLocationFromIndex, dataLocationToIndex);
	}

	private CandleData[] applyWeekendFilterForLastData(CandleData[] data) {
		List<CandleData> toRemove = new ArrayList<>();
		// Any filter other than NO_FILTER, including null, turns trimming on.
		boolean isFilterInAction = dataDescriptor.getFilter() != Filter.NO_FILTER;
		if (data != null && data.length > 0 && isFilterInAction) {
			ClientHolidayScheduleService holidayScheduleService = feedDataProvider.getHolidayScheduleService();
			// The scan runs from the newest candle backwards and stops at the first non-holiday
			// one, so only a trailing run of holiday candles is removed and earlier holiday
			// candles stay. The check uses the descriptor period, not getPeriod.
			for (int x = data.length - 1; x >= 0; x--) {
				CandleData candle = data[x];
				boolean shouldRemove = holidayScheduleService.isHolidayFullPeriod(masterInstrument != null ? masterInstrument :
						dataDescriptor.getInstrument(), candle.getTime(), dataDescriptor.getPeriod());
				if (shouldRemove) {
					toRemove.add(candle);
				} else {
					break;
				}
			}
		}
		if (!toRemove.isEmpty()) {
			// The candles are copied into a LinkedList because the list from Arrays.asList has a
			// fixed size and cannot be shrunk by removeAll.
			List<CandleData> resultList = new LinkedList<>(Arrays.asList(data));
			resultList.removeAll(toRemove);
			return resultList.toArray(new CandleData[resultList.size()]);
		} else {
			return data;
		}
	}

	@Override
	protected double[] extractVolumeOffsets(ITimedDataShiftableBuffer<CandleData> mainBuffer) {
		int size = mainBuffer.getSize();
		double[] volumeOffsets = new double[size];
		for (int i = 0; i < volumeOffsets.length; i++) {
			// Running sum of volumes, so entry i is the total volume of candles 0 through i;
			// volumes 2, 3, 5 give 2, 5, 10.
			volumeOffsets[i] = mainBuffer.get(i).getVolume() + (i > 0 ? volumeOffsets[i - 1] : 0);
		}
		return volumeOffsets;
	}

	@Override
	protected CandleData[] createArray(int size) {
		return new CandleData[size];
	}

	@Override
	protected int isConsistent(List<CandleData> data) {
		// Returns the index of the first candle that is not aligned to its period start, is not
		// strictly later than the one before, or is not its neighbour; returns -1 when all pass,
		// including for an empty list.
		CandleData previous = null;
		Period period = dataDescriptor.getPeriod();
		for (int i = 0; i < data.size(); i++) {
			CandleData current = data.get(i);
			if (current.time != DataCacheUtils.getCandleStartFast(period, current.time)) {
				return i;
			}
			if (previous != null) {
				if (previous.time >= current.time) {
					return i;
				}
				if (!areNeighbours(previous, current)) {
					return i;
				}
			}
			previous = current;
		}
		return -1;
	}

	@Override
	protected boolean areNeighbours(CandleData data, CandleData nextData) {
		Period period = dataDescriptor.getPeriod();
		Period dailyFilterPeriod = dataDescriptor.getDailyFilterPeriod();
		Filter filter = dataDescriptor.getFilter();
		long nextCandleStart = DataCacheUtils.getNextCandleStartFast(period, data.time);
		// Neighbours when nextData's candle overlaps the candle expected right after data. For
		// example, with an hourly period and data at 10:00, the expected start is 11:00; nextData
		// at 11:00 ends at 11:59:59.999, so both bounds hold.
		boolean result = nextData.time <= getEndTime(nextCandleStart) && getEndTime(nextData.time) >= nextCandleStart;
		// When a filter is active, a gap is still accepted if a holiday interval starts at the
		// expected start: the expected start must align to the interval's periodic weekend start
		// and nextData to its weekend end. The interval end is moved one millisecond later when
		// the TimeInterval is built.
		if (!result && filter != Filter.NO_FILTER) {
			Interval interval = feedDataProvider.getHolidayScheduleService().getHolidayInterval(
					masterInstrument != null ? masterInstrument : dataDescriptor.getInstrument(),
							nextCandleStart
			);
			if (interval != null) {
				ITimeInterval timeInterval = new TimeInterval(interval.getStart().toEpochMilli(), interval.getEnd().toEpochMilli() + 1);
				// For daily candles with a daily filter period, the weekend bounds and alignments
				// use the filter period.
				if (Period.DAILY.equals(period) && dailyFilterPeriod != null) {
					period = dailyFilterPeriod;
				}
				long weekendsStart = timeInterval.getPeriodedWeekendStart(period);
				long weekendsEnd = timeInterval.getPeriodedWeekendEnd(period);
				if (DataCacheUtils.getCandleStartFast(period, nextCandleStart) == weekendsStart &&
						DataCacheUtils.getCandleStartFast(period, nextData.time) == weekendsEnd) {
					result = true;
				}
			}
		}
		return result;
	}

	@Override
	protected CandleData copy(CandleData data) {
		// Buffers receive independent copies made by clone.
		return data.clone();
	}

	@Override
	protected TimedDataCacheRequest<CandleData> createDataCacheRequest(TimedDataDescriptor dataDescriptor, DataCountRequest dataCountRequest) {
		return new TimedDataCacheRequest<CandleData>(dataDescriptor, dataCountRequest);
	}

	@Override
	protected TimedDataCacheLoadingProgressListener<CandleData, TimedDataCacheRequest<CandleData>> createDataCacheLoadingListener(
			TimedDataCacheRequest<CandleData> dataCacheLoadRequest,
			ITimedDataCacheLoadListener<CandleData, TimedDataCacheRequest<CandleData>> dataCacheLoadListener) {
		return new TimedDataCacheLoadingProgressListener<>(dataCacheLoadRequest, dataCacheLoadListener);
	}

	@Override
	protected CandleData[] createArray(CandleData data) {
		return new CandleData[]{data};
	}

	@Override
	protected int checkAndCorrectNumAfterToLoad(long time, int numAfter) {
		Long lastDataTime = getLastDataTime();
		if (lastDataTime != null) {
			// numAfter is capped at one less than the candle count DataCacheUtils reports between
			// time and the last data time, and never goes below 0. For example, a count of 5 caps
			// a request for 10 at 4. The superclass then applies its own checks.
			int maxPossibleCandlesCount = DataCacheUtils.getCandlesCountBetweenFast(getPeriod(), time, lastDataTime) - 1;
			numAfter = Math.max(0, Math.min(numAfter, maxPossibleCandlesCount));
		}
		return super.checkAndCorrectNumAfterToLoad(time, numAfter);
	}

	@Override
	protected int checkAndCorrectNumBeforeToLoad(long time, int numBefore) {
		Long firstDataTime = getFirstDataTime();
		if (firstDataTime != null) {
			// Unlike the numAfter check, the count here is used without subtracting one.
			int maxPossibleCandlesCount = DataCacheUtils.getCandlesCountBetweenFast(getPeriod(), firstDataTime, time);
			numBefore = Math.max(0, Math.min(numBefore, maxPossibleCandlesCount));
		}
		return super.checkAndCorrectNumBeforeToLoad(time, numBefore);
	}

	@Override
	protected long getEndTime(CandleData data) {
		return getEndTime(data.getTime());
	}

	/**
	 * The end is one millisecond before the next candle start, computed with getPeriod, so daily
	 * candles follow the daily filter period.
	 */
	private long getEndTime(long time) {
		Period period = getPeriod();
		long startTime = DataCacheUtils.getCandleStartFast(period, time);
		long endTime = DataCacheUtils.getNextCandleStartFast(period, startTime) - 1;
		return endTime;
	}

	/**
	 * Immutable cache entry: instrument, period and time form the key, and isHolidayFullPeriod
	 * holds the stored answer.
	 */
	private static class HolidayInfo {
		final Instrument instrument;
		final Period period;
		final long time;
		final boolean isHolidayFullPeriod;

		HolidayInfo(Instrument instrument, Period period, long time, boolean isHolidayFullPeriod) {
			this.instrument = instrument;
			this.period = period;
			this.time = time;
			this.isHolidayFullPeriod = isHolidayFullPeriod;
		}
	}
}
