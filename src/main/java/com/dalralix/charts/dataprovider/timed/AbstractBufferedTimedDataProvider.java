package com.dalralix.charts.dataprovider.timed;

import com.dalralix.api.ITimedData;
import com.dalralix.api.Instrument;
import com.dalralix.api.Period;
import com.dalralix.api.util.DateUtils;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.charts.data.datacache.change.ICacheChangeListener;
import com.dalralix.charts.data.datacache.change.ICacheChangeTracker;
import com.dalralix.charts.data.datacache.listener.TickFeedListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PercentLoadingProgressListenerImpl;
import com.dalralix.charts.data.datacache.priceaggregation.TimeDataUtils;
import com.dalralix.charts.dataprovider.concurrent.AccessManager;
import com.dalralix.charts.dataprovider.concurrent.IAccess;
import com.dalralix.charts.dataprovider.concurrent.IAccessManager;
import com.dalralix.charts.dataprovider.data.DataCountRequest;
import com.dalralix.charts.dataprovider.data.TimedDataCacheRequest;
import com.dalralix.charts.dataprovider.data.TimedDataDescriptor;
import com.dalralix.charts.dataprovider.datasequence.timed.IBufferedTimedDataSequence;
import com.dalralix.charts.dataprovider.listener.ITimedDataCacheLoadListener;
import com.dalralix.charts.dataprovider.listener.ITimedDataChangeListener;
import com.dalralix.charts.dataprovider.listener.TimedDataCacheLoadingProgressListener;
import com.dalralix.charts.dataprovider.util.FirstTickNotifier;
import com.dalralix.charts.dataprovider.util.buffer.ITimedDataShiftableBuffer;
import com.dalralix.charts.dataprovider.util.buffer.TimedDataShiftableBuffer;
import com.dalralix.charts.math.dataprovider.TargetProcessEnum;
import com.dalralix.charts.utils.CustomReference;
import com.dalralix.dds2.greed.agent.strategy.tester.TesterFeedDataProvider;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads and store recent data in the buffer. Subsequent access to the timed data
 * is done from the buffer, or a new data load is requested when data is not found int the curent buffer.
 */
public abstract class AbstractBufferedTimedDataProvider<T extends ITimedData, S extends IBufferedTimedDataSequence<T>, 
	CR extends TimedDataCacheRequest<T>, CL extends TimedDataCacheLoadingProgressListener<T, CR>> 
implements IBufferedTimedDataProvider<T, S>,
ITimedDataCacheLoadListener<T, CR>, ICacheChangeListener
{

	protected static final Logger LOGGER = LoggerFactory.getLogger(AbstractBufferedTimedDataProvider.class);
	/**
	 * This is the capacity of the latest data buffer, which is separate from the main buffer.
	 */
	private static final int LATEST_DATA_BUFFER_SIZE = 500;

	protected final TimedDataDescriptor dataDescriptor;

	protected volatile Instrument masterInstrument;

	protected final IFeedDataProvider feedDataProvider;

	protected final ICacheChangeTracker cacheChangeTracker;

	protected final IAccessManager<ITimedDataShiftableBuffer<T>> mainBufferAccessManager;

	private volatile TimedDataCacheRequest<?> lastMainBufferRequest;

	/**
	 * Buffer containing latest data
	 */
	protected final IAccessManager<ITimedDataShiftableBuffer<T>> latestDataBufferAccessManager;

	/**
	 * Number of data to buffer (note that request and storage structure to store data is 2 times bigger
	 * than this to avoid copying and optimize subsequent queries to the buffered data)
	 */
	protected volatile int maxNumberOfDatas;

	/**
	 * The main buffer holds this multiple of the visible count. The spare part gives the look back
	 * and look forward room.
	 */
	protected final int bufferSizeMultiplier = 2;


	/**
	 * listeners
	 */
	protected final List<ITimedDataChangeListener> dataChangeListeners = new CopyOnWriteArrayList<ITimedDataChangeListener>();

	/**
	 * Updates the last time if requested
	 */
	protected FirstTickNotifier firstTickRefresher;

	protected final IAccessManager<DataCountRequest> lastDataCountRequestAccessManager;

	private final AtomicLong firstKnownTime = new AtomicLong(Long.MIN_VALUE);

	private final AtomicLong firstKnownTimeUnableToLoadCounter = new AtomicLong(0);

	private final AtomicBoolean mainBufferContainsLastTime = new AtomicBoolean(false);

	private final AtomicBoolean latestDataBufferWasLoaded = new AtomicBoolean(false);

	private final AtomicBoolean latestDataBufferIsLoadingNow = new AtomicBoolean(false);

	protected final AtomicBoolean firstDataTimeIsLoadingRightNow = new AtomicBoolean(false);

	/**
	 * for other statuses of loading (like percent and other)
	 */
	protected final AtomicBoolean cacheIsLoadingRightNow = new AtomicBoolean(false);

	protected final AtomicBoolean isLastDataShowing = new AtomicBoolean(true);

	protected final IAccessManager<CustomReference<CR>> currentDataCacheLoadRequestAccessManager;

	protected final IAccessManager<CustomReference<CR>> currentLastDataCacheLoadRequestAccessManager;

	protected volatile CL currentDataCacheLoadingProgressListener;

	protected volatile CL currentLastDataCacheLoadingProgressListener;

	/**
	 * percent listeners of the running loads
	 */
	private final List<IPercentLoadingProgressListener> percentListeners = new CopyOnWriteArrayList<IPercentLoadingProgressListener>();

	/**
	 *
	 * @param dataDescriptor expected not null values
	 */
	public AbstractBufferedTimedDataProvider(
			final TimedDataDescriptor dataDescriptor, final int maxVisibleNumberOfDatas, final Long lastTime,
			final IFeedDataProvider feedDataProvider, final ICacheChangeTracker cacheChangeTracker) {

		// The descriptor is copied, so later changes by the caller do not affect this provider.
		this.dataDescriptor = copyDataDescriptor(dataDescriptor);
		this.maxNumberOfDatas = maxVisibleNumberOfDatas;
		this.feedDataProvider = feedDataProvider;
		this.cacheChangeTracker = cacheChangeTracker;

		mainBufferAccessManager = new AccessManager<ITimedDataShiftableBuffer<T>>(
				createMainBuffer(maxVisibleNumberOfDatas, bufferSizeMultiplier));

		latestDataBufferAccessManager = new AccessManager<ITimedDataShiftableBuffer<T>>(
				createLatestDataBuffer(LATEST_DATA_BUFFER_SIZE));

		lastDataCountRequestAccessManager = new AccessManager<DataCountRequest>(
				new DataCountRequest(null, lastTime, null));

		currentDataCacheLoadRequestAccessManager = new AccessManager<CustomReference<CR>>(
				new CustomReference<CR>());

		currentLastDataCacheLoadRequestAccessManager = new AccessManager<CustomReference<CR>>(
				new CustomReference<CR>());

		mathContext = new MathContext(10, RoundingMode.HALF_UP);

		// Buffers and state flags start empty.
		clear();
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Initial buffer size is [{}] {}", getMaxBufferSize(), dataDescriptor);
		}
	}

	protected abstract void addInProgressDataListeners();

	protected abstract void removeInProgressDataListeners();

	protected abstract long getEndTime(T data);

	protected abstract long getPreviousDataStart(long time);

	protected abstract long getNextDataStart(long time);

	protected abstract T copy(T data);

	protected abstract void performDataLoad(int numBefore, long time, int numAfter, CL cacheLoadingListener) throws Throwable;

	protected abstract S getEmptyDataSequence();

	protected abstract S createDataSequence(
			T[] data,
			long[] fullTimeData,
			double[] volumeOffsets,
			boolean latestRequested,
			boolean isCurrentTimePresent,
			int numExtraBefore,
			int numExtraAfter,
			int firstIndex,
			int lastIndex
			);

	protected abstract double[] extractVolumeOffsets(ITimedDataShiftableBuffer<T> mainBuffer);

	protected abstract T[] createArray(int size);

	protected abstract T[] createArray(T sample);

	protected abstract int isConsistent(List<T> data);

	protected abstract boolean areNeighbours(T data1, T data2);

	protected abstract CR createDataCacheRequest(TimedDataDescriptor dataDescriptor, DataCountRequest dataCountRequest);

	protected abstract CL createDataCacheLoadingListener(
			CR dataCacheRequest,
			ITimedDataCacheLoadListener<T, CR> dataCacheLoadListener
			);

	protected abstract T doGetInProgressData(boolean latestOnly);

	//***************************** DO IN SUBCLASSES ******************************//

	protected boolean isAnyParametersChanged(final TimedDataDescriptor newDataDescriptor) {

		return !dataDescriptor.equals(newDataDescriptor);
	}

	protected void justSetNewParameters(TimedDataDescriptor newDataDescriptor) {

		dataDescriptor.setDataType(newDataDescriptor.getDataType());
		dataDescriptor.setInstrument(newDataDescriptor.getInstrument());
		dataDescriptor.setOfferSide(newDataDescriptor.getOfferSide());
		dataDescriptor.setPeriod(newDataDescriptor.getPeriod());
		dataDescriptor.setFilter(newDataDescriptor.getFilter());
		dataDescriptor.setDailyFilterPeriod(newDataDescriptor.getDailyFilterPeriod());
		dataDescriptor.setPriceRange(newDataDescriptor.getPriceRange());
		dataDescriptor.setReversalAmount(newDataDescriptor.getReversalAmount());
		dataDescriptor.setTickBarSize(newDataDescriptor.getTickBarSize());
		dataDescriptor.setInterpolationDescriptor(newDataDescriptor.getInterpolationDescriptor());
		dataDescriptor.setTimeSession(newDataDescriptor.getTimeSession());
		dataDescriptor.setCreationPoint(newDataDescriptor.getCreationPoint());
		dataDescriptor.setLineBreakLookback(newDataDescriptor.getLineBreakLookback());
		dataDescriptor.setRenkoType(newDataDescriptor.getRenkoType());
		dataDescriptor.setCalculationMethod(newDataDescriptor.getCalculationMethod());
	}

	/**
	 *
	 * @param dataDescriptor expected not null value
	 */
	protected TimedDataDescriptor copyDataDescriptor(final TimedDataDescriptor dataDescriptor) {

		return new TimedDataDescriptor(dataDescriptor);
	}

	protected long getPreviousDataStart(final T data) {

		return getPreviousDataStart(data.getTime());
	}

	protected long getNextDataStart(final T data) {

		return getNextDataStart(data.getTime());
	}

	protected ITimedDataShiftableBuffer<T> createMainBuffer(final int maxNumberOfDatas, final int bufferMultiplier) {

		return new TimedDataShiftableBuffer<T>(maxNumberOfDatas * bufferMultiplier);
	}

	protected ITimedDataShiftableBuffer<T> createLatestDataBuffer(final int size) {

		return new TimedDataShiftableBuffer<T>(size);
	}

	//***************************** DO IN SUBCLASSES (end) ******************************//

	private final AtomicBoolean providerStarted = new AtomicBoolean(false);

	@Override
	public void start() {

		// A repeated start or stop is a no-op, so listeners are never registered twice.
		if (!providerStarted.compareAndSet(false, true)) {

			return;
		}

		addLiveListeners();
	}

	@Override
	public void stop() {

		if (!providerStarted.compareAndSet(true, false)) {

			return;
		}

		stopPreviousDataLoading();
		removeLiveListeners();
		clear();
	}

	@Override
	public boolean isActive() {

		return providerStarted.get();
	}

	protected void addLiveListeners() {

		final Instrument instrument = dataDescriptor.getInstrument();

		if (cacheChangeTracker != null) {

			cacheChangeTracker.addCacheChangeListener(instrument, this);
		}

		firstTickRefresher = new FirstTickNotifier(new TickFeedListener() {
			@Override
			public void newTick(final Instrument instrument, final TickData tick) {

				try (IAccess<ITimedDataShiftableBuffer<T>> mainBufferAccess = mainBufferAccessManager.getAccess()) {

					// if we still have not loaded any data
					ITimedDataShiftableBuffer<T> mainBuffer = mainBufferAccess.getTarget();
					// Ticks only trigger the first load. Once data is buffered they are ignored
					// here.
					if (mainBuffer.isEmpty()) {

						try (IAccess<DataCountRequest> access = lastDataCountRequestAccessManager.getAccess()) {

							DataCountRequest lastDataCountRequest = access.getTarget();

							// initial time
							final Long correctedTime = checkAndChangeTime(lastDataCountRequest.getTime());
							// if we got initial time
							if (correctedTime != null) {

								lastDataCountRequest.setTime(correctedTime);
								scheduleHistoryRequest(correctedTime);
							} else {

								firstTickRefresher.setLastKnownTick(null);
							}
						}
					}
				}
			}
		});
		feedDataProvider.subscribeToLiveFeed(instrument, firstTickRefresher);

		forceInitialInProgressDataChange();

		addInProgressDataListeners();
	}

	protected void forceInitialInProgressDataChange() {

		// force initial data change
		final T inProgressData = getInProgressData();
		if (inProgressData != null) {

			inProgressDataChanged(createArray(inProgressData));
		}
	}

	protected void removeLiveListeners() {

		final Instrument instrument = dataDescriptor.getInstrument();

		if (cacheChangeTracker != null) {

			cacheChangeTracker.removeCacheChangeListener(instrument, this);
		}

		feedDataProvider.unsubscribeFromLiveFeed(instrument, firstTickRefresher);

		removeInProgressDataListeners();
	}

	/**
	 * This call expects number of bars to be returned before, after and extra before, extra after.
	 * Every parameter is simple count and ranging part of the request, e.g. if we want one bar before and one after
	 * the request has to be call with the numBefore = 0, numAfter = 0, numExtraBefore = 1, numExtraAfter = 1.
	 */
	@Override
	public S getDataSequence(
			int numExtraBefore,
			int numBefore,
			long time,
			int numAfter,
			int numExtraAfter,
			boolean returnAllAsExtra,
			boolean volumeMode
			) {

		// extra values are not used when everything is returned as extra
		if (returnAllAsExtra) {

			numExtraBefore = 0;
			numExtraAfter = 0;
		}

		final int requestTotal = numBefore + numAfter + numExtraBefore + numExtraAfter;
		if (numExtraBefore < 0
				|| numBefore < 0
				|| numAfter < 0
				|| numExtraAfter < 0
				|| requestTotal <= 0
				) {

			return getEmptyDataSequence();
		}

		// if request is bigger than the total buffer size
		final int maxPossibleRequest = getMaxBufferSize();
		if (requestTotal > maxPossibleRequest) {

			throw new IllegalArgumentException("Requesting data size ["
					+ requestTotal + "] is bigger than max buffer size [" + maxPossibleRequest + "]");
		}

		// check time
		final Long checkedTime = checkAndChangeTime(time, true);
		if (checkedTime == null) {

			return getEmptyDataSequence();
		}

		// check also for num After/Before
		final int checkedNumBefore = checkAndCorrectNumBeforeToLoad(checkedTime, numBefore + numExtraBefore);
		final int checkedNumAfter = checkAndCorrectNumAfterToLoad(checkedTime, numAfter + numExtraAfter);
		// The subclass may shorten what can be loaded around the time. The regular counts are
		// reduced first and the extras only from what is left. For example, with 10 before and 5
		// extra, a corrected value of 12 leaves 10 before and 2 extra, while a corrected value of
		// 8 leaves 8 before and no extra.
		if (checkedNumBefore < numBefore) {

			numBefore = checkedNumBefore;
			numExtraBefore = 0;
		} else if (checkedNumBefore < numBefore + numExtraBefore) {

			numExtraBefore = checkedNumBefore - numBefore;
		}

		if (checkedNumAfter < numAfter) {

			numAfter = checkedNumAfter;
			numExtraAfter = 0;
		} else if (checkedNumAfter < numAfter + numExtraAfter) {

			numExtraAfter = checkedNumAfter - numAfter;
		}

		final S sequence = doGetDataSequence(numExtraBefore, numBefore, checkedTime, numAfter, numExtraAfter, returnAllAsExtra, volumeMode);

		return sequence;
	}

	//time, numbefore and numafter are not null
	protected S doGetDataSequence(
			int numExtraBefore,
			int numBefore,
			long time,
			int numAfter,
			int numExtraAfter,
			boolean returnAllAsExtra,
			boolean volumeMode
			) {

		final int totalNumBefore = numBefore + numExtraBefore;
		final int totalNumAfter = numAfter + numExtraAfter;

		try (IAccess<ITimedDataShiftableBuffer<T>> mainBufferAccess = mainBufferAccessManager.getAccess()) {

			final ITimedDataShiftableBuffer<T> mainBuffer = mainBufferAccess.getTarget();
			// buffer is empty
			if (mainBuffer.isEmpty()) {

				scheduleHistoryRequest(totalNumBefore, time, totalNumAfter);
				return getEmptyDataSequence();
			}

			int timeIndex = mainBuffer.getApproximateTimeIndex(time);

			boolean shouldTakeWhatWeHave = false;
			// The buffer was last filled by a still valid request for this very time that covered
			// at least these counts. Whatever is buffered is all that history gives, so it is
			// returned as is and no new load is scheduled. Without this, a short result at the
			// start or end of history would be re-requested on every query.
			if (lastMainBufferRequest != null
					&& !lastMainBufferRequest.isLoadingStopped()
					&& lastMainBufferRequest.getDataCountRequest().getTime() == time
					&& numBefore <= lastMainBufferRequest.getDataCountRequest().getNumBefore()
					&& numAfter <= lastMainBufferRequest.getDataCountRequest().getNumAfter()) {

				shouldTakeWhatWeHave = true;
			}

			if (timeIndex < 0) {

				// we control the time index search algorithm
				if (!shouldTakeWhatWeHave) {

					scheduleHistoryRequest(totalNumBefore, time, totalNumAfter);
					return getEmptyDataSequence();
				}
			}

			// calculate range
			// in case if numbefore = 0 then shift on -1 index
			final int beforeShift = numBefore > 0 ? 1 : 0;
			final int afterShift = numBefore > 0 ? 0 : 1;
			int indexFrom = Math.max(timeIndex - totalNumBefore + beforeShift, 0);
			int indexTo = Math.min(timeIndex + totalNumAfter - afterShift, mainBuffer.getLastIndex());

			// this check is here only because some of the timed data
			// does not have constant interval between values
			// that lead to slightly different indexes here then expected
			indexFrom = checkAndShiftIndexFrom(mainBuffer, indexFrom);
			indexTo = checkAndShiftIndexTo(mainBuffer, indexTo);

			// The time falls outside the found positions. If it is before the buffer head, the
			// head is returned. If it is after the last bar, the tail is returned. If it lies
			// inside the buffered span without a match, a reload is scheduled instead.
			if (timeIndex < 0) {

				// recalculate index based on time relation regarding time
				if (mainBuffer.get(0).getTime() > time) {

					timeIndex = 0;
					// since it is too far back in time, but we have shifted range with numbefore=0 (note afterShift => -1 index)
					indexFrom = timeIndex;
					indexTo = Math.min(timeIndex + totalNumAfter - afterShift, mainBuffer.getLastIndex());
				} else {

					if (mainBuffer.get(mainBuffer.getLastIndex()).getTime() >= time) {

						scheduleHistoryRequest(totalNumBefore, time, totalNumAfter);
						return getEmptyDataSequence();
					} else {

						timeIndex = mainBuffer.getLastIndex();
						indexFrom = Math.max(timeIndex - totalNumBefore + beforeShift, 0);
						indexTo = timeIndex;
					}
				}

				// repeat check
				indexFrom = checkAndShiftIndexFrom(mainBuffer, indexFrom);
				indexTo = checkAndShiftIndexTo(mainBuffer, indexTo);
			}

			final int requestedFrom = indexFrom;
			final int requestedTo = indexTo;

			if (returnAllAsExtra) {

				if (indexFrom > 0) {

					indexFrom = 0;
				}

				if (indexTo < mainBuffer.getLastIndex()) {

					indexTo = mainBuffer.getLastIndex();
				}
			}

			// create data array
			T[] data = createArray(indexTo - indexFrom + 1);

			// get by range (with Skip)
			data = mainBuffer.copyOfRange(data, indexFrom);

			final long[] timeData = mainBuffer.getTimeData();
			final double[] volumeOffsets = volumeMode ? extractVolumeOffsets(mainBuffer) : null;

			boolean latestDataIncluded = false;
			boolean latestTimeIncluded = false;

			// calculate if the latest datas are included
			final Long lastDataTime = getLastDataTime();
			if (lastDataTime != null) {

				if (data.length > 0) {

					// The data flag checks the returned slice. The time flag checks the full
					// buffer time array.
					latestDataIncluded = data[data.length - 1].getTime() >= lastDataTime;
				}
				latestTimeIncluded = timeData[timeData.length - 1] >= lastDataTime;
			}

			isLastDataShowing.set(latestDataIncluded);

			// These counts show how much of each side survived clipping at the buffer edges. With
			// the numbers above they give 100 - 91 + 1 = 10 and 105 - 100 = 5. If timeIndex were
			// 3, indexFrom clips to 0 and only 4 are before, which is less than 10 and triggers a
			// reload below.
			final int existedTotalNumBefore = timeIndex - indexFrom + beforeShift;
			final int existedTotalNumAfter = indexTo - timeIndex + afterShift;

			// now we have to find out how many included as extra
			final int existedNumExtraBefore = Math.max(0, Math.min(existedTotalNumBefore - numBefore, data.length - 1));
			final int existedNumExtraAfter = Math.max(0, Math.min(existedTotalNumAfter - numAfter, data.length - 1));

			// create sequence
			final S result = createDataSequence(
					data, timeData, volumeOffsets, latestDataIncluded, latestTimeIncluded,
					existedNumExtraBefore, existedNumExtraAfter, indexFrom, indexTo);

			if (!shouldTakeWhatWeHave) {

				final int maxBufferSize = getMaxBufferSize();

				// updating if needed. If data is close to the edge but have not
				// all values requested then we have to re-load data and adjust
				// numBefore/numAfter to get most of what possible of most
				// important data

				// request not all data that possibly could be requested
				// but size of numBefor and numAfter should be according the initial parameters of the request
				boolean scheduled = false;
				if (existedTotalNumBefore < totalNumBefore
						|| existedTotalNumAfter < totalNumAfter) {

					// The reload keeps the requested after count and gives the look back margin to
					// the before side, without letting the total exceed the buffer. For example,
					// with a buffer of 2000, 300 before, 50 after and a look of 100 each way, this
					// requests 400 before and 150 after.
					final int needBefore =
							Math.max(
									0,
									Math.min(
											totalNumBefore + maxLookBack,
											maxBufferSize - totalNumAfter
											)
									);

					final int needAfter =
							Math.max(
									0,
									Math.min(
											totalNumAfter + maxLookForward,
											maxBufferSize - needBefore
											)
									);

					if (needBefore > 0 || needAfter > 0) {

						scheduled = scheduleHistoryRequest(needBefore, time, needAfter);
					}
				}

				// so, if we actually do not need to buffer
				if (!scheduled) {

					final int PRELOAD_BUFFER = 300;
					// if we have enough data to define from the left side
					if (maxLookBack + PRELOAD_BUFFER > requestedFrom) {

						final int needAfter = requestedTo + maxLookForward + PRELOAD_BUFFER + 1;
						final int needBefore = Math.max(0, maxBufferSize - needAfter);

						if (needBefore > 2) {

							scheduleHistoryRequest(needBefore, mainBuffer.getFirst().getTime(), needAfter);
						}
					} else if (maxLookForward + PRELOAD_BUFFER > mainBuffer.getSize() - requestedTo - 1) {

						final int needBefore = mainBuffer.getSize() - requestedFrom + maxLookBack + PRELOAD_BUFFER + 1;
						final int needAfter = Math.max(0, maxBufferSize - needBefore);

						if (needAfter > 1) {

							scheduleHistoryRequest(needBefore, mainBuffer.getLast().getTime(), needAfter);
						}
					}
				}
			}

			return result;
		}
	}

	/**
	 * Does additional range check. this check is here only because some of the timed data
	 * does not have constant interval between values
	 * that lead to slightly different indexes here then expected
	 * expected index already found, this method adjust it based on other criteria (e.g. check
	 * closing time is close to the found index etc.)
	 */
	protected int checkAndShiftIndexTo(
			ITimedDataShiftableBuffer<T> mainBuffer, int indexTo) {

		return indexTo;
	}

	/**
	 * Does additional range check. this check is here only because some of the timed data
	 * does not have constant interval between values
	 * that lead to slightly different indexes here then expected
	 * expected index already found, this method adjust it based on other criteria (e.g. check
	 * closing time is close to the found index etc.)
	 */
	protected int checkAndShiftIndexFrom(
			ITimedDataShiftableBuffer<T> mainBuffer, int indexFrom) {

		return indexFrom;
	}

	@Override
	public S getBufferedDataSequence() {

		// get max possible sequence
		try (IAccess<ITimedDataShiftableBuffer<T>> mainBufferAccess = mainBufferAccessManager.getAccess()) {

			final ITimedDataShiftableBuffer<T> mainBuffer = mainBufferAccess.getTarget();
			// buffer is empty
			if (mainBuffer.isEmpty()) {

				return getEmptyDataSequence();
			}

			// copy
			T[] data = createArray(mainBuffer.getSize());
			data = mainBuffer.getAll(data);

			boolean latestDataIncluded = false;

			// calculate if the latest datas are included
			final Long lastDataTime = getLastDataTime();
			if (lastDataTime != null) {

				latestDataIncluded = data[data.length - 1].getTime() >= lastDataTime;
			}

			final S sequence = createDataSequence(
					data, new long[0], null, latestDataIncluded, false, 0, 0, 0, mainBuffer.getLastIndex());

			return sequence;
		}
	}

	@Override
	public S getBufferedDataSequence(final int numBefore, final long time, final int numAfter) {

		// start and end
		final Long checkedTime = checkAndChangeTime(time, true);
		if (checkedTime == null
				|| numBefore < 0
				|| numAfter < 0
				) {

			return getEmptyDataSequence();
		}

		// get max possible sequence
		try (IAccess<ITimedDataShiftableBuffer<T>> mainBufferAccess = mainBufferAccessManager.getAccess()) {

			final ITimedDataShiftableBuffer<T> mainBuffer = mainBufferAccess.getTarget();
			// buffer is empty
			if (mainBuffer.isEmpty()) {

				return getEmptyDataSequence();
			}

			final int timeIndex = mainBuffer.getApproximateTimeIndex(checkedTime);
			// numBefore includes the element at the time. For example, timeIndex 50 with numBefore
			// 10 starts at 41, and timeIndex 3 starts at 0. With numBefore 0 the range starts just
			// after the time index.
			final int indexFrom = timeIndex - Math.min(timeIndex, numBefore - 1);
			final int indexTo = Math.min(mainBuffer.getSize() - 1, timeIndex + numAfter);

			// create data array
			T[] data = createArray(indexTo - indexFrom + 1);

			// get by range
			mainBuffer.copyOfRange(data, indexFrom);

			boolean latestDataIncluded = false;

			// calculate if the latest datas are included
			final Long lastDataTime = getLastDataTime();
			if (lastDataTime != null) {

				if (data.length > 0) {

					latestDataIncluded = data[data.length - 1].getTime() >= lastDataTime;
				}
			}

			final S sequence = createDataSequence(
					data, new long[0], null, latestDataIncluded, false, 0, 0, indexFrom, indexTo);
			return sequence;
		}
	}

	protected Long getFastFirstDataTime(Period period) {

		final Long firstTime = feedDataProvider.getFeedMetadataManager().getTimeOfFirstCandleFast(

				dataDescriptor.getInstrument(),
				period
				);
		return firstTime;
	}

	protected Long loadFirstDataTime(Period period) {

		final long firstTime = feedDataProvider.getFeedMetadataManager().getTimeOfFirstCandle(
				dataDescriptor.getInstrument(), period);

		// Non-positive and Long.MAX_VALUE results mean there is no first time.
		if (firstTime > 0 && firstTime != Long.MAX_VALUE) {

			return firstTime;
		}

		return null;
	}

	@Override
	public Long getFirstDataTime() {

		// Only positive values are cached. Long.MIN_VALUE, set by clear, means unknown.
		final long firstTime = firstKnownTime.get();
		if (firstTime > 0) {

			return firstTime;
		}

		final Long result = getFirstDataTime(null);
		if (result != null) {

			firstKnownTime.set(result);
		}

		return result;
	}

	@Override
	public Long getFirstDataTime(Period period) {

		final Period thePeriod;
		if (period == null) {

			thePeriod = getPeriod();
		} else {

			thePeriod = period;
		}

		final Long result = getFastFirstDataTime(thePeriod);
		if (result != null) {

			// Long.MAX_VALUE from the fast lookup means there is no data.
			if (result == Long.MAX_VALUE) {

				return null;
			}

			return result;
		}

		// At most one background lookup runs at a time. null is returned until a later call finds
		// a value.
		synchronized (firstDataTimeIsLoadingRightNow) {

			if (!firstDataTimeIsLoadingRightNow.get()) {

				Runnable task = new Runnable() {

					@Override
					public void run() {

						try {

							loadFirstDataTime(thePeriod);
						} catch (Throwable t) {

							LOGGER.error("Failed to load first data time for " + thePeriod + " " + t.getLocalizedMessage(), t);
						} finally {

							firstDataTimeIsLoadingRightNow.set(false);
						}
					}
				};

				firstDataTimeIsLoadingRightNow.set(true);

				feedDataProvider.executeTask(task);
			}
		}

		return null;
	}

	@Override
	public Long getLastDataTime() {

		return getInProgressDataStartTime();
	}

	protected Long getInProgressDataStartTime() {

		final T inProgressData = getInProgressData();
		if (inProgressData == null) {

			return null;
		}

		return inProgressData.getTime();
	}

	/**
	 * Gets the last time of the cache buffer. 
	 * If main buffer is empty returns null
	 */
	@Override
	public Long getBufferLastDataTime() {

		T lastFromMainBuffer = null;
		try (IAccess<ITimedDataShiftableBuffer<T>> access = mainBufferAccessManager.getAccess()) {

			ITimedDataShiftableBuffer<T> mainBuffer = access.getTarget();
			lastFromMainBuffer = mainBuffer.getLast();
		}

		if (lastFromMainBuffer == null) {

			return null;
		}

		return lastFromMainBuffer.getTime();
	}

	/**
	 * The time is clamped into [first data time, in-progress bar start]. Without
	 * canIncludeInProgressBar the upper limit is the bar before the in-progress one. A time of 0
	 * or less means the latest. null is returned while the first or last time is unknown, and
	 * callers then return empty data or skip scheduling.
	 */
	protected Long checkAndChangeTime(
			final Long time,
			final boolean canIncludeInProgressBar) {

		if (time == null) {

			return null;
		}

		final Long lastDataTime = getLastDataTime();
		if (lastDataTime == null) {

			return null;
		}

		Long newTime = time;
		if (newTime <= 0) {

			newTime = lastDataTime;
		}

		if (newTime > lastDataTime) {

			newTime = lastDataTime;
		}

		final Long firstDataTime = getFirstDataTime();
		if (firstDataTime == null) {

			return null;
		}

		if (newTime < firstDataTime) {

			newTime = firstDataTime;
		}

		final Long inProgressDataStartTime = getInProgressDataStartTime();

		final Long latestPossibleTime;
		if (inProgressDataStartTime == null) {

			latestPossibleTime = null;
		} else if (canIncludeInProgressBar) {

			latestPossibleTime = inProgressDataStartTime;
		} else {

			latestPossibleTime = getPreviousDataStart(inProgressDataStartTime);
		}

		if (latestPossibleTime == null) {

			return null;
		}

		if (newTime > latestPossibleTime) {

			newTime = latestPossibleTime;
		}

		return newTime;
	}

	private Long checkAndChangeTime(final Long time) {

		return checkAndChangeTime(time, false);
	}

	/**
	 * Adds data change listener
	 * @param dataChangeListener
	 */
	@Override
	public void addDataChangeListener(final ITimedDataChangeListener dataChangeListener) {

		dataChangeListeners.add(dataChangeListener);
	}

	/**
	 * Removes data change listener
	 * @param dataChangeListener
	 */
	@Override
	public void removeDataChangeListener(final ITimedDataChangeListener dataChangeListener) {

		dataChangeListeners.remove(dataChangeListener);
	}

	@Override
	public void changeDataDescriptor(final TimedDataDescriptor newDataDescriptor) {

		final boolean isAnyParamChanged = isAnyParametersChanged(newDataDescriptor);
		if (isAnyParamChanged) {

			if (!providerStarted.get()) {

				justSetNewParameters(newDataDescriptor);
			} else {

				// Listeners are removed while the old instrument is still set, because
				// registration is keyed by instrument.
				removeLiveListeners();
				justSetNewParameters(newDataDescriptor);
				reset(true);
			}
		}
	}

	/**
	 *
	 * @param masterInstrument
	 */
	@Override
	public void setMasterInstrument(final Instrument masterInstrument) {

		if (this.masterInstrument != masterInstrument) {

			this.masterInstrument = masterInstrument;
			reset();
		}
	}

	/**
	 * Clears the buffers, stops previous loading and re-requests history.
	 */
	protected void reset() {

		reset(false);
	}

	/**
	 * Clears the buffers, stops previous loading, optionally adds the live listeners again
	 * and re-requests history.
	 */
	protected void reset(final boolean addLiveListeners) {

		// collect needed parameters
		final DataCountRequest lastDataCountRequest;
		try (IAccess<DataCountRequest> access = lastDataCountRequestAccessManager.getAccess()) {

			// The request is copied before it is reset, so that history can be re-requested for
			// the same time after clearing.
			final DataCountRequest target = access.getTarget();
			lastDataCountRequest = new DataCountRequest(target);
			target.reset();
		}

		clear();
		stopPreviousDataLoading();

		if (addLiveListeners) {

			addLiveListeners();
		}

		tryToScheduleHistoryRequest(lastDataCountRequest);
	}

	protected void tryToScheduleHistoryRequest() {

		final DataCountRequest lastDataCountRequest;
		try (IAccess<DataCountRequest> access = lastDataCountRequestAccessManager.getAccess()) {

			lastDataCountRequest = access.getTarget();
		}

		tryToScheduleHistoryRequest(lastDataCountRequest);
	}

	private void tryToScheduleHistoryRequest(final DataCountRequest lastDataCountRequest) {

		// schedule history request as possible
		if (lastDataCountRequest.getTime() != null) {

			if (lastDataCountRequest.getNumBefore() == null
					|| lastDataCountRequest.getNumAfter() == null) {

				scheduleHistoryRequest(lastDataCountRequest.getTime());
			} else {

				// the time has not yet changed
				scheduleHistoryRequest(
						lastDataCountRequest.getNumBefore(),
						lastDataCountRequest.getTime(),
						lastDataCountRequest.getNumAfter());
			}
		}
	}

	/**
	 * Clears the buffers and resets the buffer state flags.
	 * Does not stop any previous activity (like loading data or removing listeners), 
	 * thus if there is any loading then this action could be followed
	 * by unexpected data changed events. Expected to use this method only when
	 * data loading is stopped. 
	 */
	@Override
	public void clear() {

		try (IAccess<ITimedDataShiftableBuffer<T>> mainBufferAccess = mainBufferAccessManager.getAccess()) {

			final ITimedDataShiftableBuffer<T> mainBuffer = mainBufferAccess.getTarget();
			mainBuffer.clear();
			lastMainBufferRequest = null;

			try (IAccess<ITimedDataShiftableBuffer<T>> access = latestDataBufferAccessManager.getAccess()) {

				final ITimedDataShiftableBuffer<T> latestDataBuffer = access.getTarget();
				latestDataBuffer.clear();

				firstKnownTime.set(Long.MIN_VALUE);
				firstKnownTimeUnableToLoadCounter.set(0);
				mainBufferContainsLastTime.set(false);
				latestDataBufferWasLoaded.set(false);
				latestDataBufferIsLoadingNow.set(false);
			}
		}
	}

	/**
	 * Starts reload data from specified time (including it if contains in the buffer)
	 * @param time time where data reload should start
	 */
	@Override
	public void reloadDataFrom(final long time) {

		if (!providerStarted.get()) {

			return;
		}

		if (LOGGER.isDebugEnabled()) {

			LOGGER.debug("Reloading data from [" + DateUtils.format(time) + "] " + dataDescriptor);
		}

		stopPreviousDataLoading();
		removeInProgressDataListeners();
		addInProgressDataListeners();
		final T inProgressData = doGetInProgressData(true);

		if (inProgressData != null) {

			if (LOGGER.isDebugEnabled()) {

				LOGGER.debug("In progress data [" + inProgressData + "] " + dataDescriptor);
			}
		} else {

			LOGGER.warn("In progress data not found for " + dataDescriptor);
		}

		boolean mainBufferChanged = false;
		long dataChangedFrom = -1, dataChangedTo = -1;
		try (IAccess<ITimedDataShiftableBuffer<T>> mainBufferAccess = mainBufferAccessManager.getAccess()) {

			ITimedDataShiftableBuffer<T> mainBuffer = mainBufferAccess.getTarget();
			// If the time is not found but the buffer reaches the latest data, the search starts
			// from the last bar. It then steps back to the bar at or before the time.
			int timeIndex = mainBuffer.getApproximateTimeIndex(time);
			if (timeIndex < 0 && mainBufferContainsLastTime.get()) {

				timeIndex = mainBuffer.getLastIndex();
			}

			while (timeIndex > 0
					&& mainBuffer.get(timeIndex).getTime() > time) {

				--timeIndex;
			}

			if (timeIndex >= 0) {

				mainBufferChanged = true;
				final T dataFrom = mainBuffer.get(timeIndex);
				dataChangedFrom = dataFrom.getTime();
				dataChangedTo = getEndTime(mainBuffer.getLast());

				// This removes the bar at timeIndex and everything after it.
				mainBuffer.cutAfter(timeIndex - 1);

				// if requested main buffer has not last data
				if (inProgressData == null
						|| getEndTime(dataFrom) < inProgressData.getTime()) {

					// then reset last request
					lastMainBufferRequest = null;
					mainBufferContainsLastTime.set(false);
				}

				if (LOGGER.isDebugEnabled()) {

					LOGGER.debug("Main buffer cleared from [" + DateUtils.format(dataChangedFrom)
							+ "] to [" + DateUtils.format(dataChangedTo) + "] " + dataDescriptor);
				}
			} else {

				if (LOGGER.isDebugEnabled()) {

					LOGGER.debug("Main buffer does not contain time [" + DateUtils.format(time)
							+ "] " + dataDescriptor);
				}
			}

			try (IAccess<ITimedDataShiftableBuffer<T>> access = latestDataBufferAccessManager.getAccess()) {

				final ITimedDataShiftableBuffer<T> latestDataBuffer = access.getTarget();
				timeIndex = latestDataBuffer.getApproximateTimeIndex(time);

				if (timeIndex < 0) {

					timeIndex = latestDataBuffer.getLastIndex();
				}

				// if the last data in buffer after requested time, then skip older data since they are unnecessary
				while (timeIndex > 0
						&& latestDataBuffer.get(timeIndex).getTime() > time) {

					--timeIndex;
				}

				// The latest buffer is kept only when its last bar is the in-progress bar and that
				// bar starts at or before the time. Otherwise it is reloaded.
				if (inProgressData == null
						|| timeIndex < 0
						|| timeIndex != latestDataBuffer.getLastIndex()
						|| latestDataBuffer.get(timeIndex).getTime() != inProgressData.getTime()) {

					latestDataBuffer.clear();
					latestDataBufferWasLoaded.set(false);
					latestDataBufferIsLoadingNow.set(false);

					if (LOGGER.isDebugEnabled()) {

						LOGGER.debug("Latest data buffer cleared for " + dataDescriptor);
					}
				}

				if (inProgressData != null) {

					inProgressDataChanged(inProgressData);
				}
			}
		}

		if (mainBufferChanged) {

			fireDataChanged(dataChangedFrom, dataChangedTo, null, false);
		}
	}

	/*
	 * Making sure that the buffer will always contain enough data
	 * to fulfill data requests
	 */
	private int getMaxBufferSize() {

		return maxNumberOfDatas * bufferSizeMultiplier;
	}

	/**
	 * Returns recommended numBefore value to request data sequnce
	 */
	protected int getDefaultNumBefore() {

		final int maxBufferSize = getMaxBufferSize();

		final int maxPossibleLook = getMaxPossibleLook(maxNumberOfDatas);
		// A look back larger than either side can hold gives the whole buffer to before. A large
		// look forward gives it all to after.
		if (maxLookBack > maxPossibleLook) {

			return maxBufferSize;
		}

		if (maxLookForward > maxPossibleLook) {

			return 0;
		}

		// 1 is additional safety range
		if (maxBufferSize % 2 == 0) {

			return maxBufferSize / 2;
		}

		return 1 + maxBufferSize / 2;
	}

	/**
	 * Returns recommended numAfter value to request data sequnce
	 */
	protected int getDefaultNumAfter() {

		final int maxBufferSize = getMaxBufferSize();

		final int maxPossibleLook = getMaxPossibleLook(maxNumberOfDatas);
		if (maxLookBack > maxPossibleLook) {

			return 0;
		}

		if (maxLookForward > maxPossibleLook) {

			return maxBufferSize;
		}

		return maxBufferSize / 2;
	}

	/**
	 * Not blocking wrapper for split call for the getHistoryDatasByCount call
	 * @param time
	 */
	protected void scheduleHistoryRequest(final long time) {

		final int numBefore = getDefaultNumBefore();
		final int numAfter = getDefaultNumAfter();

		scheduleHistoryRequest(numBefore, time, numAfter);
	}

	/**
	 * Not blocking wrapper for split call for the getHistoryDatasByCount call
	 * @param numBefore
	 * @param time
	 * @param numAfter
	 * @return true if loading was really scheduled and false if not
	 */
	protected boolean scheduleHistoryRequest(final int numBefore, final long time, final int numAfter) {

		final Long timeChecked = checkAndChangeTime(time, true);
		if (timeChecked == null) {

			return false;
		}

		if (numBefore >= 0
				&& numAfter >= 0
				&& numBefore + numAfter > 0
				) {

			final long loadTime = timeChecked;

			// While a load runs, a request for the same time that asks for no more than the
			// recorded counts is dropped as a duplicate.
			if (cacheIsLoadingRightNow.get()) {

				// check if it is the same request
				try (IAccess<DataCountRequest> access = lastDataCountRequestAccessManager.getAccess()) {

					final DataCountRequest lastDataCountRequest = access.getTarget();
					if (lastDataCountRequest.areValuesSet()
							&& lastDataCountRequest.getTime() == loadTime
							&& lastDataCountRequest.getNumAfter() >= numAfter
							&& lastDataCountRequest.getNumBefore() >= numBefore) {

						return false;
					}
				}
			}

			final boolean scheduled = doScheduleHistoryRequest(numBefore, loadTime, numAfter);
			return scheduled;
		}

		return false;
	}

	/**
	 * Expected that data count request set as needed
	 * @param numBefore
	 * @param time
	 * @param numAfter
	 */
	protected boolean doScheduleHistoryRequest(int numBefore, long time, int numAfter) {

		try {

			// control the limits
			final boolean isLatestDataRequest;
			final CR currentDataCacheLoadRequest;
			try (IAccess<ITimedDataShiftableBuffer<T>> mainBufferAccess = mainBufferAccessManager.getAccess()) {

				final ITimedDataShiftableBuffer<T> mainBuffer = mainBufferAccess.getTarget();
				// expected values not null and numBefore and numAfter greater or equal to 0
				final int maxBufferSize = getMaxBufferSize();

				// if main buffer is empty
				if (mainBuffer.isEmpty()) {

					// get default numbers
					final int defNumBefore = getDefaultNumBefore();
					final int defNumAfter = getDefaultNumAfter();

					// if numBefore bigger than it can be
					if (numBefore > defNumBefore) {

						numAfter = Math.max(defNumAfter - (numBefore - defNumBefore), 0);
					} else if (numAfter > defNumAfter) {

						numBefore = Math.max(defNumBefore - (numAfter - defNumAfter), 0);
					} else {

						numBefore = defNumBefore;
						numAfter = defNumAfter;
					}
				} else {

					final Long firstKnownDataTime = getFirstDataTime();
					final Long lastKnownDataTime = getLastDataTime();

					// Without known first and last times there is nothing to load yet.
					if (firstKnownDataTime == null
							|| lastKnownDataTime == null) {

						// Since there is no data there technically everything needed is loaded/loading
						// although no data is available in the buffer
						return false;
					}

					// if all known data already in the buffer
					if (mainBuffer.containsTime(firstKnownDataTime)
							&& mainBuffer.containsTime(lastKnownDataTime)) {

						// then there is nothing to load
						return false;
					} else {

						int timeIndex = mainBuffer.getApproximateTimeIndex(time);

						// There is no direct hit. A neighbour whose own span covers the time is
						// preferred. Failing that, the closer neighbour is used, measured from the
						// end of the earlier one and to the start of the later one. Ties go to the
						// later neighbour.
						if (timeIndex < 0) {

							final T[] mainBufferArray = mainBuffer.getAll(createArray(mainBuffer.getSize()));
							final int timeIndexAfterTime = TimeDataUtils.closestTimeIndexAfterTime(mainBufferArray, time);
							final int timeIndexBeforeTime = TimeDataUtils.closestTimeIndexBeforeTime(mainBufferArray, time);

							if (timeIndexAfterTime >= 0) {

								final T timed = mainBufferArray[timeIndexAfterTime];
								if (isDataIncludesTime(timed, time)) {

									timeIndex = timeIndexAfterTime;
								}
							}

							if (timeIndexBeforeTime >= 0) {

								final T timed = mainBufferArray[timeIndexBeforeTime];
								if (isDataIncludesTime(timed, time)) {

									timeIndex = timeIndexBeforeTime;
								}
							}

							if (timeIndex < 0
									&& timeIndexBeforeTime >= 0
									&& timeIndexAfterTime >= 0) {

								final T before = mainBufferArray[timeIndexBeforeTime];
								final T after = mainBufferArray[timeIndexAfterTime];

								if (before.getTime() <= time && time <= after.getTime()) {

									final long toBefore = time - getEndTime(before);
									final long toAfter = after.getTime() - time;

									if (toAfter <= toBefore) {

										timeIndex = timeIndexAfterTime;
									} else {

										timeIndex = timeIndexBeforeTime;
									}
								}
							}
						}

						if (timeIndex < 0) {

							final int defNumBefore = getDefaultNumBefore();
							final int defNumAfter = getDefaultNumAfter();

							// if numBefore bigger than it can be
							if (numBefore > defNumBefore) {

								numAfter = Math.max(defNumAfter - (numBefore - defNumBefore), 0);
							} else if (numAfter > defNumAfter) {

								numBefore = Math.max(defNumBefore - (numAfter - defNumAfter), 0);
							} else {

								numBefore = defNumBefore;
								numAfter = defNumAfter;
							}
						} else {

							// if time is in buffer then
							// but if there will be empty range on some side
							// then we should shift request to the other size if possible
							// to avoid empty data
							// in case if numbefore = 0 then shift on -1 index
							final int beforeShift = numBefore > 0 ? 1 : 0;
							final int afterShift = numBefore > 0 ? 0 : 1;

							// These are the counts still missing on each side of the found index,
							// using the same shift rule as the sequence range. For example, with
							// timeIndex 100 and numBefore 300, 300 - 101 = 199 are missing before.
							final int needBefore = numBefore - (timeIndex + beforeShift);
							final int needAfter = numAfter - (mainBuffer.getSize() - timeIndex + afterShift);
							if (needBefore > 0
									&& needAfter > 0) {

								// expected that needBefore and needAfter can not be negative
								// then possible loading range is too big, then we can adjust
								// numbefore and numafter values to follow proportions
								// between it but decrease the total buffer 
								final double afterCoef = ((double) numAfter) / (numAfter + numBefore);
								numAfter = (int) (afterCoef * maxBufferSize);
								numBefore = maxBufferSize - numAfter;
							} else if (needBefore > 0) {

								// expected that needBefore can not be negative
								int maxBefore = maxBufferSize - (numBefore - needBefore) - numAfter;
								// need to substract maxLookForward
								maxBefore = Math.max(maxBefore - maxLookForward, needBefore);
								numBefore =
										Math.min(
												Math.max(needBefore * 2, -2 * needAfter / 3),
												maxBefore);
								numAfter = 0;

								// if we have enough first know time to request full interval back
								// or we have already loaded all first possible time
								if (mainBuffer.isInBufferDataInterval(firstKnownDataTime)) {

									return false;
								}

								// correct time
								final T firstDataInBuffer = mainBuffer.getFirst();
								if (firstDataInBuffer != null) {

									time = firstDataInBuffer.getTime();
									// +1 is to replace data slightly shifted from the original time that it had.
									// This situation could be consider as second in fired event
									// since we have to see enough data and avoid "gap" in the buffer
									++numBefore;
								}
							} else if (needAfter > 0) {

								// expected that needAfter can not be negative
								int maxAfter = maxBufferSize - (numAfter - needAfter) - numBefore;
								// need to substract maxLookBack
								maxAfter = Math.max(maxAfter - maxLookBack, needAfter);

								numAfter =
										Math.min(
												Math.max(needAfter * 2, -needBefore / 2),
												maxAfter);
								numBefore = 0;

								// if we have enough last known time to request full interval forward
								// or we have already loaded all last possible time
								if (mainBuffer.isInBufferDataInterval(lastKnownDataTime)) {

									return false;
								}

								final T lastDataInBuffer = mainBuffer.getLast();
								time = lastDataInBuffer == null ? time : getNextDataStart(lastDataInBuffer);
							} else {

								// nothing is missing on either side
								return false;
							}
						}
					}
				}

				final boolean isLatestDataRequestInitial;
				try (IAccess<ITimedDataShiftableBuffer<T>> latestBufferAccess = latestDataBufferAccessManager.getAccess()) {

					final ITimedDataShiftableBuffer<T> latestBuffer = latestBufferAccess.getTarget();
					isLatestDataRequestInitial = isLatestDataIncludedToRequest(time, latestBuffer);
				}
				isLatestDataRequest = isLatestDataRequestInitial;

				// get number of correct values
				numBefore = checkAndCorrectNumBeforeToLoad(time, numBefore);
				numAfter = checkAndCorrectNumAfterToLoad(time, numAfter);

				// wrapping our result time into DataCountRequest if all adjust is done
				final DataCountRequest dataCountRequest;
				try (IAccess<DataCountRequest> access = lastDataCountRequestAccessManager.getAccess()) {

					final DataCountRequest lastDataCountRequest = access.getTarget();
					lastDataCountRequest.setup(numBefore, time, numAfter, isLatestDataRequest);
					dataCountRequest = new DataCountRequest(lastDataCountRequest);
				}

				// we need update
				if (numBefore + numAfter <= maxBufferSize - 2) {

					++numBefore;
					++numAfter;
					numBefore = checkAndCorrectNumBeforeToLoad(time, numBefore);
					numAfter = checkAndCorrectNumAfterToLoad(time, numAfter);
				}

				// check if we already loading exactly this data
				if (isThisLoadingInProgress(dataCountRequest)) {

					return false;
				}

				// Only the main load is stopped here. A running latest data buffer load is left to
				// finish.
				stopPreviousDataLoading(false);

				currentDataCacheLoadRequest = createDataCacheRequest(copyDataDescriptor(dataDescriptor), dataCountRequest);

				final CL dataCacheLoadingProgressListener = createDataCacheLoadingListener(
						currentDataCacheLoadRequest, this);

				try (IAccess<CustomReference<CR>> access = currentDataCacheLoadRequestAccessManager.getAccess()) {

					access.getTarget().setReferent(currentDataCacheLoadRequest);
					currentDataCacheLoadingProgressListener = dataCacheLoadingProgressListener;
				}

				if (LOGGER.isDebugEnabled()) {

					LOGGER.debug("Schedule to load data " + currentDataCacheLoadRequest);
				}

				// start the data loading
				performDataLoad(numBefore, time, numAfter, dataCacheLoadingProgressListener);
			}

			fireLoadingStarted(currentDataCacheLoadRequest.getDataDescriptor());
			return true;
		} catch (Throwable e) {

			LOGGER.error(e.getMessage(), e);
		}

		return true;
	}

	private boolean isDataIncludesTime(final T data, final long time) {

		final long startTimeTimed = data.getTime();
		final long endTimeTimed = getEndTime(data);
		if (startTimeTimed <= time
				&& time <= endTimeTimed) {

			return true;
		}

		return false;
	}

	protected int checkAndCorrectNumAfterToLoad(final long time, final int numAfter) {

		return numAfter;
	}

	protected int checkAndCorrectNumBeforeToLoad(final long time, final int numBefore) {

		return numBefore;
	}

	private boolean isThisLoadingInProgress(final DataCountRequest dataCountRequest) {

		// first check is data loading is in progress and if it still not finished
		boolean result = false;

		// check if it still not finished
		try (IAccess<CustomReference<CR>> access = currentDataCacheLoadRequestAccessManager.getAccess()) {

			final CR currentDataCacheLoadRequest = access.getTarget().getReferent();

			// A main load counts as the same if it has the same descriptor and either an equal
			// count request or an earlier latest data request that this one continues. A latest
			// buffer load must match exactly.
			result = currentDataCacheLoadRequest != null
					&& currentDataCacheLoadingProgressListener != null
					&& !currentDataCacheLoadingProgressListener.isLoadingFinished()
					&& currentDataCacheLoadRequest.getDataDescriptor().equals(dataDescriptor)
					&& (currentDataCacheLoadRequest.getDataCountRequest().equals(dataCountRequest)
							|| isSubsequentRequest(dataCountRequest, currentDataCacheLoadRequest.getDataCountRequest()));
		}

		if (!result) {

			try (IAccess<CustomReference<CR>> access = currentLastDataCacheLoadRequestAccessManager.getAccess()) {

				final CR currentDataCacheLoadRequest = access.getTarget().getReferent();

				result = currentDataCacheLoadRequest != null
						&& currentLastDataCacheLoadingProgressListener != null
						&& !currentLastDataCacheLoadingProgressListener.isLoadingFinished()
						&& currentDataCacheLoadRequest.getDataDescriptor().equals(dataDescriptor)
						&& currentDataCacheLoadRequest.getDataCountRequest().equals(dataCountRequest);
			}
		}

		return result;
	}

	/**
	 * Checks if both requests are latest data requests with the same numBefore and no numAfter,
	 * where the new one starts later and both start times are in the main buffer.
	 * @param newDataCountRequest
	 * @param prevDataCountRequest
	 */
	private boolean isSubsequentRequest(
			final DataCountRequest newDataCountRequest,
			final DataCountRequest prevDataCountRequest) {

		boolean result = false;
		try (IAccess<ITimedDataShiftableBuffer<T>> mainBufferAccess = mainBufferAccessManager.getAccess()) {

			final ITimedDataShiftableBuffer<T> mainBuffer = mainBufferAccess.getTarget();

			result = newDataCountRequest.isLatestDataRequest()
					&& prevDataCountRequest.isLatestDataRequest()
					&& newDataCountRequest.areValuesSet()
					&& prevDataCountRequest.areValuesSet()
					&& newDataCountRequest.getTime() > prevDataCountRequest.getTime()
					&& mainBuffer.containsTime(newDataCountRequest.getTime())
					&& mainBuffer.containsTime(prevDataCountRequest.getTime())
					&& newDataCountRequest.getNumBefore().intValue() == prevDataCountRequest.getNumBefore().intValue()
					&& newDataCountRequest.getNumAfter() <= 0
					&& prevDataCountRequest.getNumAfter() <= 0
					;
		}

		return result;
	}

	@Override
	public boolean isAnyLoadingInProgress() {

		boolean result = false;

		try (IAccess<CustomReference<CR>> access = currentDataCacheLoadRequestAccessManager.getAccess()) {

			final CR currentDataCacheLoadRequest = access.getTarget().getReferent();

			result = currentDataCacheLoadRequest != null
					&& !currentDataCacheLoadRequest.isLoadingStopped()
					&& currentDataCacheLoadingProgressListener != null
					&& !currentDataCacheLoadingProgressListener.isLoadingFinished();
		}

		if (!result) {

			try (IAccess<CustomReference<CR>> access = currentLastDataCacheLoadRequestAccessManager.getAccess()) {

				final CR currentDataCacheLoadRequest = access.getTarget().getReferent();

				result = currentDataCacheLoadRequest != null
						&& !currentDataCacheLoadRequest.isLoadingStopped()
						&& currentLastDataCacheLoadingProgressListener != null
						&& !currentLastDataCacheLoadingProgressListener.isLoadingFinished();
			}
		}

		return result;
	}

	protected boolean isLatestDataIncludedToRequest(
			final long time,
			ITimedDataShiftableBuffer<T> latestBuffer) {

		final boolean result;
		if (latestBuffer.isEmpty()) {

			final T inProgressData = getInProgressData();
			if (inProgressData != null
					&& inProgressData.getTime() == time) {

				result = true;
			} else {

				result = false;
			}
		} else if (latestBuffer.isInBufferDataInterval(time)) {

			result = true;
		} else {

			result = false;
		}

		return result;
	}

	/**
	 * Fires data loading events
	 */
	protected void fireLoadingStarted() {

		final TimedDataDescriptor descriptor;

		try (IAccess<CustomReference<CR>> access = currentDataCacheLoadRequestAccessManager.getAccess()) {

			final CR currentDataCacheLoadRequest = access.getTarget().getReferent();
			descriptor = currentDataCacheLoadRequest != null
					? currentDataCacheLoadRequest.getDataDescriptor()
							: copyDataDescriptor(dataDescriptor);
		}

		fireLoadingStarted(descriptor);
	}

	/**
	 * Fires data loading events
	 */
	protected void fireLoadingStarted(final TimedDataDescriptor descriptor) {

		cacheIsLoadingRightNow.set(true);
		for (ITimedDataChangeListener l : dataChangeListeners) {

			l.loadingStarted(this, descriptor);
		}
	}

	/**
	 * Fires data loading events
	 */
	protected void fireLoadingFinished() {

		// The main and the latest loads may carry different descriptors, so each one is reported
		// once.
		final TimedDataDescriptor descriptor, descriptor2;

		try (IAccess<CustomReference<CR>> access = currentDataCacheLoadRequestAccessManager.getAccess()) {

			final CR currentDataCacheLoadRequest = access.getTarget().getReferent();
			descriptor = currentDataCacheLoadRequest != null
					? currentDataCacheLoadRequest.getDataDescriptor()
							: copyDataDescriptor(dataDescriptor);
		}

		try (IAccess<CustomReference<CR>> access = currentLastDataCacheLoadRequestAccessManager.getAccess()) {

			final CR currentDataCacheLoadRequest = access.getTarget().getReferent();
			descriptor2 = currentDataCacheLoadRequest != null
					? currentDataCacheLoadRequest.getDataDescriptor()
							: copyDataDescriptor(dataDescriptor);
		}

		fireLoadingFinished(descriptor);

		if (!descriptor2.equals(descriptor)) {

			fireLoadingFinished(descriptor2);
		}
	}

	/**
	 * Fires data loading events
	 */
	protected void fireLoadingFinished(final TimedDataDescriptor descriptor) {

		// Listeners hear "finished" only when no load is left. Resetting cacheIsLoadingRightNow
		// re-enables the duplicate check in scheduleHistoryRequest.
		if (isAnyLoadingInProgress()) {

			return;
		}

		cacheIsLoadingRightNow.set(false);
		for (ITimedDataChangeListener l : dataChangeListeners) {

			l.loadingFinished(this, descriptor);
		}
	}

	protected void firePercentUpdated(BigDecimal percent, TargetProcessEnum targetProcess) {

		for (ITimedDataChangeListener l : dataChangeListeners) {

			l.percentUpdated(this, percent, targetProcess);
		}
	}

	/**
	 * Notifies the listeners about a copy of the last known data
	 * @param data
	 */
	protected void fireLastKnownDataChanged(T data, boolean inProgressDataCompleted) {

		// In historical tester mode the very frequent callbacks are used.
		final boolean veryFrequent = isHistoricalTesterMode();
		// Listeners receive a copy, so they never share the buffered instance.
		data = copy(data);

		final TimedDataDescriptor descriptor = copyDataDescriptor(dataDescriptor);
		for (ITimedDataChangeListener l : dataChangeListeners) {

			if (veryFrequent) {

				l.veryFrequentLastKnownDataChanged(data, descriptor, inProgressDataCompleted);
			} else {

				l.lastKnownDataChanged(data, descriptor, inProgressDataCompleted);
			}
		}
	}

	/**
	 * Fire will change time range in that also could be included a few data elements (not one)
	 * @param from
	 * @param to
	 */
	protected void fireDataChanged(long from, long to, ITimedData inProgressData, boolean inProgressDataCompleted) {

		final boolean veryFrequent = isHistoricalTesterMode();
		final TimedDataDescriptor descriptor = copyDataDescriptor(dataDescriptor);
		for (ITimedDataChangeListener l : dataChangeListeners) {

			if (veryFrequent) {

				l.veryFrequentDataChanged(from, to, descriptor, inProgressData, inProgressDataCompleted);
			} else {

				l.dataChanged(from, to, descriptor, inProgressData, inProgressDataCompleted);
			}
		}
	}

	protected void stopPreviousDataLoading() {

		stopPreviousDataLoading(true);
	}

	protected void stopPreviousDataLoading(final boolean stopAll) {

		{
			CR currentDataCacheLoadRequest;
			try (IAccess<CustomReference<CR>> access = currentDataCacheLoadRequestAccessManager.getAccess()) {

				currentDataCacheLoadRequest = access.getTarget().getReferent();
				// A finished event is fired only for a load that was really stopped. The listener
				// reference is cleared either way.
				if (currentDataCacheLoadRequest != null
						&& !currentDataCacheLoadRequest.isLoadingStopped()
						&& currentDataCacheLoadingProgressListener != null
						&& !currentDataCacheLoadingProgressListener.isLoadingFinished()) {

					currentDataCacheLoadRequest.stopLoading();
				} else {

					currentDataCacheLoadRequest = null;
				}
				currentDataCacheLoadingProgressListener = null;
			}

			if (currentDataCacheLoadRequest != null) {

				fireLoadingFinished(currentDataCacheLoadRequest.getDataDescriptor());
			}
		}

		if (!stopAll) {

			return;
		}

		{
			CR currentDataCacheLoadRequest;
			try (IAccess<CustomReference<CR>> access = currentLastDataCacheLoadRequestAccessManager.getAccess()) {

				currentDataCacheLoadRequest = access.getTarget().getReferent();
				if (currentDataCacheLoadRequest != null
						&& !currentDataCacheLoadRequest.isLoadingStopped()
						&& currentLastDataCacheLoadingProgressListener != null
						&& !currentLastDataCacheLoadingProgressListener.isLoadingFinished()) {

					currentDataCacheLoadRequest.stopLoading();
				} else {

					currentDataCacheLoadRequest = null;
				}
				currentLastDataCacheLoadingProgressListener = null;
			}

			if (currentDataCacheLoadRequest != null) {

				fireLoadingFinished(currentDataCacheLoadRequest.getDataDescriptor());
			}
		}
	}

	@Override
	public void dataLoaded(
			final boolean allDataLoaded,
			final CR dataCacheRequest,
			final Throwable e) {

		// Results of stopped loads are discarded without any event.
		if (dataCacheRequest.isLoadingStopped()) {

			return;
		}

		try {

			if (e != null) {

				LOGGER.error("Error while loading data for " + dataCacheRequest, e);
				return;
			}

			final List<T> data = dataCacheRequest.getResult();

			// Main data is merged only after the latest data buffer is loaded, because the merge
			// appends its tail. A missing latest load is started from the current in-progress bar.
			if (!latestDataBufferWasLoaded.get()
					&& !latestDataBufferIsLoadingNow.get()) {

				final T inProgressData = getInProgressData();

				if (inProgressData != null) {

					LOGGER.warn("Latest data buffer loading is not started yet for " + dataDescriptor);

					try (IAccess<ITimedDataShiftableBuffer<T>> access = latestDataBufferAccessManager.getAccess()) {

						final ITimedDataShiftableBuffer<T> latestDataBuffer = access.getTarget();
						checkAndLoadLatestDataBuffer(createArray(inProgressData), latestDataBuffer);
					}
				}
			}

			// This blocks the calling thread for up to 5 seconds (50 × 100 ms). If the latest
			// buffer is still not loaded, the loaded main data is dropped. loadingFinished still
			// fires in the finally block.
			if (!waitForTheLatestDataBufferIsLoaded()) {

				LOGGER.warn("Latest data buffer is not loaded yet for " + dataDescriptor + "");
				return;
			}

			// on some feed providers 
			// data could be corrupted and not consistent, that leads to the unexpected artifacts
			// on charts
			final int inconsistencyIndex = isConsistent(data);
			if (inconsistencyIndex >= 0) {

				LOGGER.warn("Loaded data is not consistent for " + dataCacheRequest);
			}

			if (LOGGER.isDebugEnabled()) {

				if (!data.isEmpty() && LOGGER.isDebugEnabled()) {

					LOGGER.debug("Data list loaded " + dataCacheRequest + " " + data.get(0) + " " + data.get(data.size() - 1));
				}
			}

			dataLoaded(allDataLoaded, data, dataCacheRequest);
		} catch (Throwable t) {

			LOGGER.error("Error while processing loaded data for " + dataCacheRequest, t);
		} finally {

			fireLoadingFinished(dataCacheRequest.getDataDescriptor());
		}
	}

	protected void dataLoaded(
			final boolean allDataLoaded,
			final List<T> data,
			final TimedDataCacheRequest<T> dataCacheRequest) {

		boolean mainBufferChanged = false;
		long dataChangedFrom = -1;
		long dataChangedTo = -1;

		// firs thing to do is to check if we are loading latest datas
		// and if yes then we have to adjust the firsttime value
		// if the firstFromDataCacheHandlerInTime is not contained in the loading interval
		// if it is included then do nothing
		// also we have to take into account that we just could do not have enough data in buffer to load old data
		// then firstknowntime expected to be shifted slowly to the recent time

		checkAndShiftFirstKnownTime(data, dataCacheRequest);

		final boolean isLatestDataRequest = dataCacheRequest.getDataCountRequest().isLatestDataRequest();

		try (IAccess<ITimedDataShiftableBuffer<T>> mainBufferAccess = mainBufferAccessManager.getAccess()) {

			final ITimedDataShiftableBuffer<T> mainBuffer = mainBufferAccess.getTarget();

			try (IAccess<DataCountRequest> lastDataCountRequestAccess = lastDataCountRequestAccessManager.getAccess()) {

				final DataCountRequest lastDataCountRequest = lastDataCountRequestAccess.getTarget();
				// The finished load is an earlier latest data request, and a later one has already
				// been recorded. The loaded head that lies before the later request's position is
				// dropped by the index difference. For example, indexes 120 and 100 drop the first
				// 20 loaded bars.
				if (!dataCacheRequest.getDataCountRequest().equals(lastDataCountRequest)
						&& isSubsequentRequest(lastDataCountRequest, dataCacheRequest.getDataCountRequest())) {

					final int lastRequestTimeIndex = mainBuffer.getStrictTimeIndex(lastDataCountRequest.getTime());
					final int currRequestTimeIndex = mainBuffer.getStrictTimeIndex(dataCacheRequest.getDataCountRequest().getTime());

					if (lastRequestTimeIndex >= 0
							&& currRequestTimeIndex >= 0
							&& lastRequestTimeIndex > currRequestTimeIndex
							&& lastRequestTimeIndex - currRequestTimeIndex < data.size()) {

						data.subList(0, lastRequestTimeIndex - currRequestTimeIndex).clear();
					}
				}
			}

			T[] loadedData = prepareLoadedData(data, dataCacheRequest);
			// The list from the request is emptied once its bars are copied, so it no longer holds
			// them.
			data.clear();

			if (data instanceof ArrayList) {

				((ArrayList<T>) data).trimToSize();
			}

			try (IAccess<ITimedDataShiftableBuffer<T>> latestDataBufferAccess = latestDataBufferAccessManager.getAccess()) {

				final ITimedDataShiftableBuffer<T> latestDataBuffer = latestDataBufferAccess.getTarget();
				final T[] latestDataBufferVariable = checkAndAddLatestInProgressBars(loadedData, isLatestDataRequest, latestDataBuffer);
				loadedData = latestDataBufferVariable;
			}

			lastMainBufferRequest = dataCacheRequest;

			if (loadedData.length <= 0) {

				LOGGER.warn("Empty data is loaded for request: {}, all data: {} ", dataCacheRequest, allDataLoaded);
				return;
			}

			// Merge rules. An empty buffer takes the load. A load that the buffer already covers
			// is ignored. A load that covers the buffer replaces it. An overlapping load is
			// trimmed and joined at the matching end. A disjoint load is appended only if it is a
			// neighbour, and otherwise replaces the buffer so that no gap is kept.
			if (mainBuffer.isEmpty()) {

				mainBuffer.safeSetUp(loadedData);
				mainBufferChanged = true;
			} else {

				final long loadedDataStartTime = loadedData[0].getTime();
				final long loadedDataEndTime = getEndTime(loadedData[loadedData.length -1]);

				final long bufferStartTime = mainBuffer.getFirst().getTime();
				final long bufferEndTime = getEndTime(mainBuffer.getLast());

				final boolean bufferContainsLoadedData = TimeDataUtils.containsTimeInterval(
						bufferStartTime, bufferEndTime, loadedDataStartTime, loadedDataEndTime);

				// in case if buffer already contains all loaded data (can happen when request with 0 values returned)
				if (bufferContainsLoadedData) {

					LOGGER.warn("Buffer already contains loaded data for " + dataCacheRequest);
					return;
				}

				final boolean loadedDataContainsBuffer = TimeDataUtils.containsTimeInterval(
						loadedDataStartTime, loadedDataEndTime, bufferStartTime, bufferEndTime);

				if (loadedDataContainsBuffer) {

					mainBuffer.safeSetUp(loadedData);
					mainBufferChanged = true;
				} else {

					final boolean intersects = TimeDataUtils.intersectsTimeIntervals(
							loadedDataStartTime, loadedDataEndTime, bufferStartTime, bufferEndTime);

					if (intersects) {

						if (bufferEndTime < loadedDataEndTime) {

							loadedData = cutBeforeTime(mainBuffer.getLast().getTime(), loadedData);
							mainBuffer.addToEnd(loadedData);
						} else {

							loadedData = cutAfterTime(bufferStartTime, loadedData);
							mainBuffer.addToHead(loadedData);
						}

						mainBufferChanged = true;
					} else {

						if (bufferEndTime < loadedDataEndTime) {

							if (areNeighbours(mainBuffer.getLast(), loadedData[0])) {

								mainBuffer.addToEnd(loadedData);
							} else {

								mainBuffer.safeSetUp(loadedData);
							}
							mainBufferChanged = true;
						} else {

							if (areNeighbours(loadedData[loadedData.length - 1], mainBuffer.getFirst())) {

								mainBuffer.addToHead(loadedData);
							} else {

								mainBuffer.safeSetUp(loadedData);
							}
							mainBufferChanged = true;
						}
					}
				}
			}

			if (mainBufferChanged) {

				if (!mainBuffer.isEmpty()) {

					dataChangedFrom = mainBuffer.getFirst().getTime();
					dataChangedTo = mainBuffer.getLast().getTime();
				}

				if (LOGGER.isDebugEnabled()) {

					LOGGER.debug("Main buffer changed for " + dataDescriptor + " "
							+ mainBuffer.getFirst() + " " + mainBuffer.getLast());
				}
			}
		}

		if (mainBufferChanged) {

			fireDataChanged(dataChangedFrom, dataChangedTo, null, false);
		}
	}

	protected T[] prepareLoadedData(final List<T> data, TimedDataCacheRequest<T> dataCacheRequest) {

		return data.toArray(createArray(data.size()));
	}

	private void checkAndShiftFirstKnownTime(
			final List<T> data,
			final TimedDataCacheRequest<T> dataCacheRequest) {

		if (data == null
				|| data.isEmpty()) {

			return;
		}

		final int requestedNumBefore = dataCacheRequest.getDataCountRequest().getNumBefore();
		final long requestedTime = dataCacheRequest.getDataCountRequest().getTime();

		// if we get not enough data or zero for the latest data request
		if (requestedNumBefore > 0
				&& firstKnownTime.get() > 0) {

			final int timeIndex = TimeDataUtils.approximateTimeIndex(data, requestedTime);
			if (timeIndex >= 0
					&& timeIndex + 1 < requestedNumBefore) {

				final long newFirstKnownTime = data.get(0).getTime();
				// if new first known time is after loaded earlier
				if (newFirstKnownTime > firstKnownTime.get()) {

					if (LOGGER.isDebugEnabled()) {

						LOGGER.debug("Shifting first known data time for " + dataDescriptor
								+ " from " + DateUtils.format(firstKnownTime.get())
								+ " to " + DateUtils.format(newFirstKnownTime));
					}

					firstKnownTime.set(newFirstKnownTime);
				}
			}
		}
	}

	protected T[] cutAfterTime(final long time, final T[] data) {

		final int index = TimeDataUtils.closestTimeIndexBeforeTime(data, time);
		if (index < 0) {

			if (data.length > 0 && data[0].getTime() < time) {

				throw new IllegalArgumentException("Time " + DateUtils.format(time) + " is not found in ["
						+ data[0] + " - " + data[data.length - 1] + "]");
			}

			return createArray(0);
		}

		final T[] cut = Arrays.copyOfRange(data, 0, index + 1);
		return cut;
	}

	protected T[] cutBeforeTime(final long time, final T[] data) {

		final int index = TimeDataUtils.closestTimeIndexAfterTime(data, time);
		if (index < 0) {

			if (data.length > 0 && data[data.length - 1].getTime() > time) {

				throw new IllegalArgumentException("Time " + DateUtils.format(time) + " is not found in ["
						+ data[0] + " - " + data[data.length - 1] + "]");
			}

			return createArray(0);
		}

		final T[] cut = Arrays.copyOfRange(data, index, data.length);
		return cut;
	}

	protected T[] checkAndAddLatestInProgressBars(
			T[] buffer,
			final boolean isLatestDataRequest,
			final ITimedDataShiftableBuffer<T> latestDataBuffer) {

		if (buffer == null
				|| buffer.length <= 0) {

			return buffer;
		}

		final T lastData = buffer[buffer.length - 1];

		if (latestDataBuffer.isEmpty()) {

			return buffer;
		}

		// try to find exact match match in the latest data buffer
		int latestDataIndex = latestDataBuffer.getStrictTimeIndex(lastData.getTime());
		// if not found then try to find last data in the latest buffer
		// if lastData is the latest in buffer
		if (latestDataIndex < 0
				&& latestDataBuffer.getLast().getTime() <= getEndTime(lastData)) {

			// means that we found data in buffer but it is the last element
			latestDataIndex = latestDataBuffer.getLastIndex();
		}

		int addLatestDataFromIndex = -1;

		// if exact match for the first element of the buffer is found
		if (latestDataIndex >= 0) {

			if (latestDataIndex < latestDataBuffer.getLastIndex()) {

				addLatestDataFromIndex = latestDataIndex + 1;
			}
		} else {

			final T latestFirstData = latestDataBuffer.getFirst();

			// if last loaded data is later then latest data buffer
			if (getEndTime(lastData) >= latestFirstData.getTime()) {

				for (int i = 0; i < latestDataBuffer.getSize(); i++) {

					final T latestData = latestDataBuffer.get(i);

					// if lastData is in the range of the first latest bar
					if (getEndTime(lastData) < latestData.getTime()) {

						if (isLatestDataRequest) {

							// latest element included in the range and we found next element later then last element
							if (getEndTime(lastData) < latestData.getTime()) {

								addLatestDataFromIndex = i;
								break;
							} else
								// if this is latest data request and last buffer return data with start time greater then last loaded data
								// then buffer with the same time would be included as last (closed bar) and then next
								// one in the buffer list considered as latest next in progress bar. 
								if (lastData.getTime() == latestData.getTime()
								&& i < latestDataBuffer.getSize() - 1) {

									addLatestDataFromIndex = i + 1;
									break;
								}
						} else {

							final boolean areNeighbours = areNeighbours(lastData, latestData);
							if (areNeighbours) {

								addLatestDataFromIndex = i;
								break;
							}
						}
					}
				}
			} else {

				final boolean areNeighbours = areNeighbours(lastData, latestFirstData);
				if (areNeighbours) {

					// add from first
					addLatestDataFromIndex = 0;
				}
			}
		}

		if (addLatestDataFromIndex < 0) {

			// Nothing is appended. The main buffer reaches the latest data only if the loaded end
			// matched a latest bar.
			mainBufferContainsLastTime.set(latestDataIndex >= 0);

			// if the last request time of the main buffer tells that latest data
			// has to be included to the requested data, but for all other reason
			// data was not included by some previous check ( e.g. start of the buffer bigger than the loaded data)
			// Or there is some corruption - main buffer contains times which are in the middle of existing data time ranges
			// then that could cause additional data buffers that is skipped but already there in the latest data buffer
			// then updated buffer has to end with the last available in the latest data buffer
			if (latestDataIndex >= 0) {

				// Loaded bars that start after the end of the matching latest bar are cut, so that
				// the buffer ends where the latest data buffer does.
				int bufferIndex = buffer.length - 1;
				while (bufferIndex >= 0
						&& getEndTime(latestDataBuffer.get(latestDataIndex)) < buffer[bufferIndex].getTime()) {

					--bufferIndex;
				}

				if (bufferIndex >= 0
						&& bufferIndex < buffer.length - 1) {

					LOGGER.warn("Loaded data contain [{}] later bar(s) than latest data buffer!",
							buffer.length - 1 - bufferIndex);
					// adjust buffer
					final T newBuffer[] = createArray(bufferIndex + 1);
					System.arraycopy(buffer, 0, newBuffer, 0, bufferIndex + 1);
					return newBuffer;
				}
			}

			return buffer;
		}

		// The tail after the match point is appended, so the main buffer now reaches the latest
		// data.
		mainBufferContainsLastTime.set(true);

		final T[] latestDataTail = createArray(latestDataBuffer.getSize() - addLatestDataFromIndex);
		latestDataBuffer.copyOfRange(latestDataTail, addLatestDataFromIndex);

		final T[] newBuffer = createArray(buffer.length + latestDataTail.length);
		System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
		System.arraycopy(latestDataTail, 0, newBuffer, buffer.length, latestDataTail.length);

		return newBuffer;
	}

	protected void checkAndLoadLatestDataBuffer(
			final T[] inProgressData,
			final ITimedDataShiftableBuffer<T> latestDataBuffer) {

		if (latestDataBufferWasLoaded.get()
				|| latestDataBufferIsLoadingNow.get()) {

			return;
		}

		latestDataBufferIsLoadingNow.set(true);

		// load data
		final long time = latestDataBuffer.isEmpty()
				? inProgressData[0].getTime() : latestDataBuffer.getFirst().getTime();

		// The latest buffer is filled backwards up to its free capacity, ending at its current
		// first bar or at the in-progress bar. For example, with a maximum of 500 and 1 element
		// held, 499 are requested before it.
		final DataCountRequest dataCountRequest = new DataCountRequest(
				latestDataBuffer.getMaxSize() - latestDataBuffer.getSize(), time, 0);

		try {

			final CR dataCacheLoadRequest = createDataCacheRequest(copyDataDescriptor(dataDescriptor), dataCountRequest);
			final CL dataCacheLoadingProgressListener = createDataCacheLoadingListener(
					dataCacheLoadRequest,
					new ITimedDataCacheLoadListener<T, CR>() {

						@Override
						public void dataLoaded(boolean allDataLoaded, CR request, Throwable e) {

							// A result for an outdated descriptor is ignored.
							if (isAnyParametersChanged(request.getDataDescriptor())) {

								return;
							}

							if (request.isLoadingStopped()) {

								latestDataBufferIsLoadingNow.set(false);
								return;
							}

							T[] latestData = null;

							try {

								final List<T> data = request.getResult();

								if (data.isEmpty()) {

									LOGGER.warn("Empty data is loaded for the latest data buffer, all data: {}, request: {}",
											allDataLoaded, request);
									return;
								} else {

									if (LOGGER.isDebugEnabled()) {

										LOGGER.debug("Data for the latest data buffer is loaded "
												+ request + " " + data.get(0) + " " + data.get(data.size() - 1));
									}
								}

								try (IAccess<ITimedDataShiftableBuffer<T>> access = latestDataBufferAccessManager.getAccess()) {

									final ITimedDataShiftableBuffer<T> latestDataBuffer = access.getTarget();
									final T lastFromLoaded = data.get(data.size() - 1);
									final long firstTime = latestDataBuffer.isEmpty()
											? inProgressData[0].getTime() : latestDataBuffer.getFirst().getTime();

													// check and remove non completed data
													T lastFromLoadedT = lastFromLoaded;
													// Loaded bars that reach into the first bar already
													// held are dropped, because the held bars are newer.
													while (lastFromLoadedT != null && getEndTime(lastFromLoadedT) >= firstTime) {

														data.remove(data.size() - 1);
														if (!data.isEmpty()) {

															lastFromLoadedT = data.get(data.size() - 1);
														} else {

															lastFromLoadedT = null;
														}
													}

													latestData = latestDataBuffer.getAll(createArray(latestDataBuffer.getSize()));

													final T[] loadedData = data.toArray(createArray(data.size()));
													// The loaded history becomes the base, and the bars
													// held before the load are then re-applied on top of
													// it.
													latestDataBuffer.safeSetUp(loadedData);
													addInProgressDataToEnd(latestDataBuffer, latestData);
													data.clear();
													if (data instanceof ArrayList) {

														((ArrayList<T>) data).trimToSize();
													}
								}
							} finally {

								// The buffer counts as loaded even after an empty or failed load,
								// so the 5 second wait in dataLoaded does not block on it again.
								latestDataBufferWasLoaded.set(true);
								latestDataBufferIsLoadingNow.set(false);

								fireLoadingFinished(request.getDataDescriptor());

								if (latestData != null && latestData.length > 0) {

									fireDataChanged(latestData[0].getTime(), latestData[latestData.length - 1].getTime(), null, false);
								}
							}
						}
					});

			if (LOGGER.isDebugEnabled()) {

				LOGGER.debug("Load data for the latest buffer " + dataCacheLoadRequest);
			}

			try (IAccess<CustomReference<CR>> access = currentLastDataCacheLoadRequestAccessManager.getAccess()) {

				access.getTarget().setReferent(dataCacheLoadRequest);
				currentLastDataCacheLoadingProgressListener = dataCacheLoadingProgressListener;
			}

			performDataLoad(
					dataCountRequest.getNumBefore(),
					dataCountRequest.getTime(),
					dataCountRequest.getNumAfter(),
					dataCacheLoadingProgressListener);

			fireLoadingStarted(dataCacheLoadRequest.getDataDescriptor());
		} catch (Throwable e) {

			LOGGER.error(e.getLocalizedMessage(), e);
			latestDataBufferIsLoadingNow.set(false);
		}
	}

	/**
	 * will fire also data changed
	 * @param inProgressData
	 */
	protected void inProgressDataChanged(T inProgressData) {

		inProgressDataChanged(false, createArray(inProgressData));
	}

	/**
	 * will fire also data changed
	 * @param inProgressData
	 */
	protected void inProgressDataFinished(T inProgressData) {

		inProgressDataChanged(true, createArray(inProgressData));
	}

	/**
	 * will fire also data changed
	 * @param inProgressData
	 */
	protected void inProgressDataChanged(T[] inProgressData) {

		inProgressDataChanged(false, inProgressData);
	}

	/**
	 * will fire also data changed
	 * @param inProgressData
	 */
	protected void inProgressDataFinished(T[] inProgressData) {

		inProgressDataChanged(true, inProgressData);
	}

	/**
	 * will fire one or two events might depends
	 * on the parameters
	 * @param inProgressData non null expected passed data
	 */
	protected void inProgressDataChanged(
			final boolean inProgressDataCompleted,
			final T[] inProgressData) {

		// on some feed providers 
		// data could be corrupted and not consistent, that leads to the unexpected artifacts
		// on charts
		final int inconsistencyIndex = isConsistent(Arrays.asList(inProgressData));
		if (inconsistencyIndex >= 0) {

			LOGGER.warn("In progress data [" + inProgressData[inconsistencyIndex] + "] is not consistent for " + dataDescriptor);
		}

		boolean mainBufferChanged = false;

		final T firstInProgressData = inProgressData[0];
		final T lastInProgressData = inProgressData[inProgressData.length - 1];

		// update the latest data buffer first, then try to add the data to the main buffer
		try (IAccess<ITimedDataShiftableBuffer<T>> mainBufferAccess = mainBufferAccessManager.getAccess()) {

			try (IAccess<ITimedDataShiftableBuffer<T>> access = latestDataBufferAccessManager.getAccess()) {

				final ITimedDataShiftableBuffer<T> latestDataBuffer = access.getTarget();
				addInProgressDataToEnd(latestDataBuffer, inProgressData);
				checkAndLoadLatestDataBuffer(inProgressData, latestDataBuffer);
			}

			final ITimedDataShiftableBuffer<T> mainBuffer = mainBufferAccess.getTarget();
			mainBufferChanged = checkAndAddInProgressDataToMainBuffer(mainBuffer, inProgressData);
		}

		if (mainBufferChanged) {

			final long from = firstInProgressData.getTime();
			final long to = lastInProgressData.getTime();

			fireDataChanged(from, to, lastInProgressData, inProgressDataCompleted);
		}

		fireLastKnownDataChanged(lastInProgressData, inProgressDataCompleted);
	}

	protected void addInProgressDataToEnd(final ITimedDataShiftableBuffer<T> buffer, final T inProgressData[]) {

		if (buffer.isEmpty()) {

			buffer.addToEnd(inProgressData);
		} else {

			// if we have to replace element or add new element to the head
			for (int  x = 0; x < inProgressData.length; x++) {

				final T inProgressX = inProgressData[x];
				final T lastData = buffer.getLast();
				// if progress data time bigger then latest data buffer last we can add
				if (getEndTime(lastData) < inProgressX.getTime()) {

					buffer.addToEnd(inProgressX);
				} else

					// if progress data inside the last bar, replace it,
					// unless it is equal to the data already there
					if (lastData.getTime() <= getEndTime(inProgressX)
					&& !lastData.equals(inProgressX)) {

						buffer.setLast(inProgressX);
					}
			}
		}
	}

	/**
	 * checks if we can add the data to the main buffer 
	 * and then adds if possible
	 * @param mainBuffer non null expected value
	 * @param inProgressData non null expected value (array)
	 */
	protected boolean checkAndAddInProgressDataToMainBuffer(
			final ITimedDataShiftableBuffer<T> mainBuffer,
			final T[] inProgressData
			) {

		if (mainBuffer.isEmpty()) {

			addInProgressDataToEnd(mainBuffer, inProgressData);
			return true;
		}

		final T firstInProgressData = inProgressData[0];
		final T lastData = mainBuffer.getLast();

		// if buffer contains later or the exact data time then just replace or skip it
		if (lastData.getTime() > getEndTime(firstInProgressData)) {

			// means that first in progress data is earlier then the latest date
			// none data needs to be updated
			return false;
		}

		// if we need to update latest bar or get new one
		if (getEndTime(lastData) >= firstInProgressData.getTime()) {

			addInProgressDataToEnd(mainBuffer, inProgressData);
			return true;
		}

		// the in progress data is appended only if the main buffer already reaches the latest data
		// or if its last bar and the first in progress bar are neighbours
		if (mainBufferContainsLastTime.get()
				|| areNeighbours(lastData, firstInProgressData)) {

			addInProgressDataToEnd(mainBuffer, inProgressData);
			return true;
		}

		return false;
	}

	/**
	 * returns copy of the internal data descriptor
	 */
	@Override
	public TimedDataDescriptor getDataDescriptor() {

		return copyDataDescriptor(dataDescriptor);
	}

	@Override
	public boolean isHistoricalTesterMode() {

		final boolean histTesterMode = feedDataProvider instanceof TesterFeedDataProvider;
		return histTesterMode;
	}

	@Override
	public int getMaxNumberOfDatas() {

		return maxNumberOfDatas;
	}

	@Override
	public int getBufferSizeMultiplier() {

		return bufferSizeMultiplier;
	}

	protected Period getPeriod() {

		return dataDescriptor.getPeriod();
	}

	@Override
	public T getInProgressData() {

		T lastFromLatestDataBuffer = null;
		try (IAccess<ITimedDataShiftableBuffer<T>> access = latestDataBufferAccessManager.getAccess()) {

			// if we are waiting for the latest data
			final ITimedDataShiftableBuffer<T> latestDataBuffer = access.getTarget();
			lastFromLatestDataBuffer = latestDataBuffer.getLast();
		}

		if (lastFromLatestDataBuffer != null) {

			// we have to check if main buffer does not have the latest
			// data if so then return the latest from main buffer
			// and it could be for example in that case when instruments react per tick
			// and per minute, then the latest in progress bar could be updated if minute bar
			// later then tick bar (and main buffer contains real latest)
			T lastFromMainBuffer = null;
			try (IAccess<ITimedDataShiftableBuffer<T>> access = mainBufferAccessManager.getAccess()) {

				final ITimedDataShiftableBuffer<T> mainBuffer = access.getTarget();
				lastFromMainBuffer = mainBuffer.getLast();
			}

			// if main buffer contains latest data - use it
			if (lastFromMainBuffer != null
					&& lastFromMainBuffer.getTime() > lastFromLatestDataBuffer.getTime()) {

				return lastFromMainBuffer;
			} else {

				return lastFromLatestDataBuffer;
			}
		}

		// getting data based in the subscription logic
		final T result = doGetInProgressData(false);
		return result;
	}

	protected boolean waitForTheLatestDataBufferIsLoaded() {

		int counter = 0;
		while (!latestDataBufferWasLoaded.get()) {

			try {

				Thread.sleep(100);
			} catch (InterruptedException e) {
				;
			}

			if (++counter >= 50) {

				// 5 sec
				return false;
			}
		}

		return true;
	}

	protected boolean isMainBufferEmpty() {

		try (IAccess<ITimedDataShiftableBuffer<T>> mainBufferAccess = mainBufferAccessManager.getAccess()) {

			final ITimedDataShiftableBuffer<T> mainBuffer = mainBufferAccess.getTarget();
			return mainBuffer.isEmpty();
		}
	}

	/**
	 * set max visible number of datas and changes internal buffer to support it (only more not less)
	 * @param maxSequenceSize size visible and to be requested from native provider
	 */
	@Override
	public void changeMaxBufferSize(final int maxSequenceSize) {

		try (IAccess<ITimedDataShiftableBuffer<T>> mainBufferAccess = mainBufferAccessManager.getAccess()) {

			final ITimedDataShiftableBuffer<T> mainBuffer = mainBufferAccess.getTarget();

			// cant shrink
			if (maxSequenceSize < this.maxNumberOfDatas) {

				return;
			}

			mainBuffer.recreate(maxSequenceSize * bufferSizeMultiplier);

			this.maxNumberOfDatas = maxSequenceSize;

			// keep only the time of the last data count request
			try (IAccess<DataCountRequest> access = lastDataCountRequestAccessManager.getAccess()) {

				final DataCountRequest lastDataCountRequest = access.getTarget();
				lastDataCountRequest.setup(
						new DataCountRequest(null, lastDataCountRequest.getTime(), null));
			}

			reset();

			if (LOGGER.isDebugEnabled()) {

				LOGGER.debug("Buffer size changed to [{}] {}", getMaxBufferSize(), dataDescriptor);
			}
		}

		// Listeners are notified only when the buffer was recreated.
		for (final ITimedDataChangeListener listener : dataChangeListeners) {

			listener.maxBufferSizeChanged(maxSequenceSize);
		}
	}

	/**
	 * @param maxLookBack
	 * @param maxLookForward
	 */
	@Override
	public void adjustBufferSize(final int maxLookBack, final int maxLookForward) {

		this.maxLookBack = maxLookBack;
		this.maxLookForward = maxLookForward;

		final int maxAllowedLook = 2500;
		// The wanted look is capped at 2500. The visible count then grows in steps of 500 until
		// half of it covers that look, and it never grows past 5000. For example, with 1000
		// visible and a look back of 1200 the steps are 1500 (look 750), 2000 (look 1000) and 2500
		// (look 1250), so 2500 is chosen.
		final int neededLook = Math.min(maxAllowedLook, Math.max(maxLookBack, maxLookForward));
		try (IAccess<ITimedDataShiftableBuffer<T>> mainBufferAccess = mainBufferAccessManager.getAccess()) {

			if (getMaxPossibleLook(maxNumberOfDatas) < neededLook) {

				final int adjustBy = 500;
				int newMaxNumDatas = maxNumberOfDatas + adjustBy;
				while (getMaxPossibleLook(newMaxNumDatas) < neededLook) {

					newMaxNumDatas += adjustBy;
				}

				newMaxNumDatas = Math.min(newMaxNumDatas, maxAllowedLook * 2);

				changeMaxBufferSize(newMaxNumDatas);
			}
		}
	}

	private int getMaxPossibleLook(final int maxNumOfDatas) {

		// The spare part of the buffer beyond the visible count is split between the look back and
		// the look forward. With the multiplier of 2 this is half the visible count. For example,
		// 1000 visible datas give (2000 - 1000) / 2 = 500 of look on each side.
		final int maxPossibleLook = (maxNumOfDatas * bufferSizeMultiplier - maxNumOfDatas) / 2;
		return maxPossibleLook;
	}

	@Override
	public void cacheChanged() {

		reset();
	}

	protected IPercentLoadingProgressListener createPercentListener(final ILoadingProgressListener dataCacheLoadingProgressListener) {

		final IPercentLoadingProgressListener percentListener = new PercentLoadingProgressListenerImpl(
				TargetProcessEnum.DATA,
				dataCacheLoadingProgressListener,
				new BigDecimal(100, mathContext), null) {

			@Override
			public void setPercentLoaded(BigDecimal percent) {

				if (dataCacheLoadingProgressListener != null
						&& dataCacheLoadingProgressListener.stopJob()) {

					return;
				}

				super.setPercentLoaded(percent);

				final BigDecimal pp = correctPercentValue(percent);

				firePercentUpdated(pp, getTargetProcess());
			}

			@Override
			public BigDecimal updatePercentLoaded(BigDecimal percent) {

				if (dataCacheLoadingProgressListener != null
						&& dataCacheLoadingProgressListener.stopJob()) {

					return getPercentLoaded();
				}

				BigDecimal pp = super.updatePercentLoaded(percent);

				// correct to the max percents
				pp = correctPercentValue(pp);
				firePercentUpdated(pp, getTargetProcess());
				return pp;
			}

			@Override
			public void loadingFinished(
					boolean allDataLoaded,
					long startTime,
					long endTime,
					long currentPosition,
					Throwable e
					) {

				// A finished load leaves the aggregate.
				super.loadingFinished(allDataLoaded, startTime, endTime, currentPosition, e);
				percentListeners.remove(this);
			}

			private BigDecimal correctPercentValue(BigDecimal percent) {

				// The percent reported covers all running loads: the sum loaded × 100 / the sum of
				// totals, to 5 decimals. For example, two loads with totals of 100 and loaded 50
				// and 10 report 30.
				BigDecimal minPercent = percent;

				BigDecimal totalPercents = new BigDecimal(0);
				BigDecimal totalLoadedPercents = new BigDecimal(0);
				for (IPercentLoadingProgressListener listener : percentListeners) {

					totalPercents = totalPercents.add(listener.getTotalPercent());
					totalLoadedPercents = totalLoadedPercents.add(listener.getPercentLoaded());
				}

				if (totalPercents.compareTo(new BigDecimal(0)) > 0) {

					minPercent = totalLoadedPercents
							.multiply(new BigDecimal(  100))
							.divide(totalPercents, 5, BigDecimal.ROUND_HALF_UP);
				}

				return minPercent;
			}
		};

		percentListeners.add(percentListener);

		return percentListener;
	}

	// for percents
	protected final MathContext mathContext;
	private volatile int maxLookBack;
	private volatile int maxLookForward;

}
