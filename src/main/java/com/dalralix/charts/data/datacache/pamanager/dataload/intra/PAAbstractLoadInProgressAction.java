package com.dalralix.charts.data.datacache.pamanager.dataload.intra;

import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.feed.DataInterpolationDescriptor;
import com.dalralix.api.feed.IPriceAggregationBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.api.util.DateUtils;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.LiveFeedListener;
import com.dalralix.charts.data.datacache.LoadDataAction;
import com.dalralix.charts.data.datacache.LoadingProgressAdapter;
import com.dalralix.charts.data.datacache.LoadingStatistics;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.charts.data.datacache.core.connection.ICacheReadConnection;
import com.dalralix.charts.data.datacache.intraperiod.listener.LastAbstractPriceAggregationLiveFeedListener;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.PANthBarLiveFeedListenerWrapper;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PAAbstractLoadNumOfBarsBeforeAfterTimeAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PercentLoadingProgressListenerImpl;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.PAAbstractLoadClosestAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.PAAbstractLoadToCacheAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.PAAbstractNthBarFromSeedBarAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.timeinterval.PAAbstractLoadByTimeIntervalAction;
import com.dalralix.charts.data.datacache.priceaggregation.IPriceAggregationCreator;
import com.dalralix.charts.data.datacache.priceaggregation.IPriceAggregationLiveFeedListener;
import com.dalralix.dds2.greed.agent.strategy.tester.TesterFeedDataProvider;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads in-progress (uncompleted) price aggregation bar, conditions:
 * <b>1)</b> doesn't use PriceAggregationCreatorForChunkDataLoaderWrapper - works directly,
 * <b>2) </b>notifies about every new price data (bar changes),
 * <b>3)</b> default implementation is done for loading not-infinity price aggregation bars.
 *
 * ~~~~~~~~~ <br>
 * Adapting for infinity bars - should have only last bar
 * loaded - possible solutions:
 * create and use PriceAggregationCreatorForChunkDataLoaderWrapper (clear it every time)
 * which was used and after that use getLastFiredBar(), however, this could be still
 * not very fast way to get only one item.
 *
 * @param <D> - price aggregation data
 * @param <L> - live feed listener
 * @param <LL> - last tick live feed listener
 * @param <K> - creator
 * @param <PTC> - load to cache action
 * @param <PT>  - load by time interval action
 * @param <PIC> - load intraday cache
 * @param <PCL> - load closest
 * @param <FD> - feed descriptor
 */
public abstract class PAAbstractLoadInProgressAction<D extends IPriceAggregationBar, 
    											 	L extends IPriceAggregationLiveFeedListener<D>, 
    											 	LL extends LastAbstractPriceAggregationLiveFeedListener<D>, 
    											 	K extends IPriceAggregationCreator<D, TickData, L, FD>, 
    											 	PTC extends PAAbstractLoadToCacheAction<D, L, K, FD>, 
    											 	PT extends PAAbstractLoadByTimeIntervalAction<D, L, K, PTC, FD>, 
    											 	PIC extends PAAbstractLoadIntradayCacheFileAction<D, L, K, PTC, FD>, 
    											 	PCL extends PAAbstractLoadClosestAction<D, L, K, PTC, PT, FD>, 
    											 	FD extends ITailoredFeedDescriptor<D>> 
										implements Runnable {

	protected static final Logger LOGGER = LoggerFactory.getLogger(PAAbstractLoadInProgressAction.class);

	//injected fields
	private IPercentLoadingProgressListener loadingProgressListener;
	private IPACacheManager cacheManager;
	private IFeedDataProvider feedDataProvider;
	private FD feedDescriptor;
	private boolean loadUncompletedLastBasePeriodBars;
	private int version;
	private LL inProgressBarlistener;
	protected final MathContext mathContext;
	private LoadingStatistics statistics;
	
	/**
	 * The feed data provider is taken from the cache manager once, at construction.
	 */
	public PAAbstractLoadInProgressAction(IPACacheManager cacheManager,
										  FD feedDescriptor,
										  boolean loadUncompletedLastBasePeriodBars,
										  int version, 
										  LL inProgressBarlistener,
										  IPercentLoadingProgressListener loadingProgressListener) {
		super();
		this.cacheManager = cacheManager;
		this.feedDescriptor = feedDescriptor;
		this.loadUncompletedLastBasePeriodBars = loadUncompletedLastBasePeriodBars;
		this.version = version;
		this.inProgressBarlistener = inProgressBarlistener;
		this.loadingProgressListener = loadingProgressListener;
		
		this.feedDataProvider = cacheManager.getFeedDataProvider();
		
		// All percent arithmetic is rounded to 10 significant digits, half up.
		mathContext = new MathContext(10, RoundingMode.HALF_UP);
	}
	
	/**
	 * Statistics are optional. With null, no stage timings are recorded.
	 */
	public void setStatistics(LoadingStatistics statistics) {
		this.statistics = statistics;
	}

	/**
	 * Creates action for loading intra-day cache files for specific instrument
	 * feed price range/reversal and period, offer side and data interpolation descriptor;
	 *
	 * <p>For example: <i>IntradayPACacheFileAction</i></p>
	 */
	protected abstract PIC createLoadIntradayAction(IPercentLoadingProgressListener loadingProgressListener);
	
	/**
	 * run reads the given list afterwards as the result of the load that uses this listener.
	 */
	protected abstract L createLiveFeedListener(List<D> loadedBars);

	/**
	 * <p>For example: <i>LoadClosestAction</i></p>
	 */
	protected abstract PCL createLoadClosestAction(long endTime,
												   L listener, IPercentLoadingProgressListener loadingProgressListener) throws DataCacheException;

	protected abstract K createSimpleFlowCreator();

	protected abstract LiveFeedListener createLastDataLiveFeedListener(K creator);

	/**
	 * This is called only when the bar starts at or before the given time and ends after it.
	 */
	protected abstract D createBarWithProperEndTime(D lastBar, long time);
	
	protected abstract PAAbstractNthBarFromSeedBarAction<D, L, K, PTC, PANthBarLiveFeedListenerWrapper<D>, FD> createNthActionForOneBarLeft(D lastBar, L listener);

	protected LoadDataAction createLoadDataActionForIntradayDataLoading(LiveFeedListener lastDataListener, long lastTickTime, long firstTickTime, ILoadingProgressListener loadingProgressListener) throws DataCacheException {
		// The start is the start of the cache file holding the last tick, but never earlier than
		// the instrument's first tick. For example, with the file starting at 1000 and the first
		// tick at 1500, loading starts at 1500.
		return new LoadDataAction(
				feedDataProvider, getInstrument(), 
				DataCacheUtils.getPACacheFileStartTime(lastTickTime) < firstTickTime ? firstTickTime : DataCacheUtils.getPACacheFileStartTime(lastTickTime), 
				lastTickTime, lastDataListener,
				loadingProgressListener, null, false, feedDataProvider.getIntraperiodExistsPolicy(), true);
	}
	
	
	protected LoadDataAction createLoadDataActionForLastDataLoading(D lastBar,
			LiveFeedListener dataListener, ILoadingProgressListener loadingProgressListener) throws DataCacheException {
		// Loading starts one millisecond after the last bar's end so ticks already in that bar are
		// not fed to the creator again.
		LoadDataAction loadLastTicksAction = new LoadDataAction(
				feedDataProvider, getInstrument(), 
				lastBar.getEndTime() + 1, 
				feedDataProvider.getCurrentTime(), dataListener, loadingProgressListener, null,
				false, feedDataProvider.getIntraperiodExistsPolicy(), true);
		return loadLastTicksAction;
	}

	protected Period getBasicPeriod() {
		// The base period comes from the interpolation descriptor for this feed's price range and
		// reversal amount.
		return getInterpolationDescriptor().getInterpolateFromPeriod(getFeedDescriptor().getPriceRange(), getFeedDescriptor().getReversalAmount());
	}

	/**
	 * The creator must continue from this bar, since the ticks loaded next begin right after its
	 * end.
	 */
	protected abstract void updateCreatorWithLastBar(K creator, D lastBar) throws DataCacheException;

	@Override
	public void run() {
		if(LOGGER.isDebugEnabled()) {
			LOGGER.debug("Load in-progress bar {}", feedDescriptor);
		}
		// The time is taken once, before any loading, so the closest-bar search and every
		// loadingFinished call report the same moment even if loading takes long.
		long checkTime = feedDataProvider.getCurrentTime();
		if (statistics!=null) {
			statistics.startStage(LoadingStatistics.Stage.LOADING_DATA);
		}
		try{
			//firstly, load required intraday files
			BigDecimal percentForUpdate = getPercentForStage(PAAbstractLoadNumOfBarsBeforeAfterTimeAction.Stage.STAGE_LOAD_IN_PROGRESS, isInfinitBasePeriod());
			// Stopping is delegated to the outer listener. When there is none, the job never stops
			// early.
			LoadingProgressAdapter loadingAdapter = new LoadingProgressAdapter() {
				public boolean stopJob() {
					if(loadingProgressListener != null && loadingProgressListener.stopJob()) {
						return true;
					}
					return false;
				}
			};
			// The sub-listener reports only within the share given to this stage.
			IPercentLoadingProgressListener subPercentListener = new PercentLoadingProgressListenerImpl(loadingAdapter, percentForUpdate, loadingProgressListener);
			PIC loadIntradayAction = createLoadIntradayAction(subPercentListener);
			loadIntradayAction.setStatistics(statistics);
			loadIntradayAction.run();
			
			if(loadingAdapter.stopJob()) {
				return;
			}
			
			//move not-updated percent
			BigDecimal additionalUpdate = subPercentListener.getTotalPercent().subtract(subPercentListener.getPercentLoaded(), mathContext);
			if(additionalUpdate.compareTo(new BigDecimal(0, mathContext)) > 0) {
				loadingProgressListener.updatePercentLoaded(additionalUpdate);
			}
			
			//check last completed bar - special light-weight action (work is done for infinity bars)
			List<D> lastCompletedBar = new ArrayList<D>();
			L lastCompletedBarListener = createLiveFeedListener(lastCompletedBar);
			percentForUpdate = getPercentForStage(PAAbstractLoadNumOfBarsBeforeAfterTimeAction.Stage.STAGE_LOAD_CLOSEST, isInfinitBasePeriod());
			subPercentListener = new PercentLoadingProgressListenerImpl(loadingAdapter, percentForUpdate, loadingProgressListener);
			PCL lastCompleted = createLoadClosestAction(checkTime, lastCompletedBarListener, subPercentListener); 
			lastCompleted.setStatistics(statistics);
			lastCompleted.run();
			
			if(loadingAdapter.stopJob()) {
				return;
			}
			//move not-updated percent
			additionalUpdate = subPercentListener.getTotalPercent().subtract(subPercentListener.getPercentLoaded(), mathContext);
			if(additionalUpdate.compareTo(new BigDecimal(0, mathContext)) > 0) {
				loadingProgressListener.updatePercentLoaded(additionalUpdate);
			}
			
			D lastBar = null;
			if(lastCompletedBar.isEmpty()) {
				//check in cache, then check last tick
				LoadingProgressAdapter lastBarProgressListenerAdapter = new LoadingProgressAdapter() {
					public boolean stopJob() {
						// Reading from the end of the chunk file stops as soon as one bar has
						// reached the list, so only the latest bar is read.
						return !lastCompletedBar.isEmpty();
					}
				};
				//open previous Day cache or today cache if current time is after 00:00 GMT 
				long currentFileTime = cacheManager.getLastPossibleCacheFileTime();
				long currentCacheDayTime = currentFileTime;
				long previousCacheDayTime = DataCacheUtils.getPAPreviousCacheFileStartTime(currentCacheDayTime);
				//we should also prevent this action execution in case of infinity base period but be able to reuse >getLastBar without changes (-special method)
				if(isInfinitBasePeriod() || DataCacheUtils.isTheSameTradingSession(currentCacheDayTime, previousCacheDayTime)) {
					File file = cacheManager.getChunkFile(getFeedDescriptor(), previousCacheDayTime, version);
					if (statistics!=null) {
						statistics.startStage(LoadingStatistics.Stage.READING_FROM_FILE);
					}
					try {
						// The read connection is closed as soon as the read ends, before the stage
						// timer stops.
						try (ICacheReadConnection readConnection = cacheManager.getCacheCore().getCacheReadConnection(file)) {
							cacheManager.readBarsFromEndFromChunkFile(file, getFeedDescriptor(), previousCacheDayTime, loadUncompletedLastBasePeriodBars, true, 
									lastCompletedBarListener, lastBarProgressListenerAdapter, version, readConnection);
						}
					} finally {
						if (statistics!=null) {
							statistics.stopStage(LoadingStatistics.Stage.READING_FROM_FILE);
						}
					}
					
					if(!lastCompletedBar.isEmpty()){
						lastBar = lastCompletedBar.get(0);
					}
				}
				
				if(loadingAdapter.stopJob()) {
					return;
				}

				if(lastBar == null) {
					//check last tick
					K creator = createSimpleFlowCreator();
					LiveFeedListener lastDataListener = createLastDataLiveFeedListener(creator);
					long lastTickTime = feedDataProvider.getLastTickTime(getInstrument());
					// Long.MIN_VALUE means the instrument has no last tick. A tick outside the
					// latest cache file period is also treated as no new data, and the load is
					// skipped.
					if(lastTickTime == Long.MIN_VALUE ||
					   DataCacheUtils.getPACacheFileStartTime(lastTickTime) != cacheManager.getLastPossibleCacheFileTime()) {
						//no new tick for this instrument
					} else {
						long firstTickTime = feedDataProvider.getTimeOfFirstTick(getInstrument());
						LoadDataAction loadLastTicksAction = createLoadDataActionForIntradayDataLoading(lastDataListener, lastTickTime, firstTickTime, loadingAdapter);
						if(loadLastTicksAction != null) {
							loadLastTicksAction.setStatistics(statistics);
							loadLastTicksAction.run();
						}
						
						if(loadingAdapter.stopJob()) {
							return;
						}
		
						// Neither a current nor a fired bar means there is no intraday data, for
						// example for a newly added or illiquid instrument.
						if(creator.getLastData() == null && creator.getLastFiredData() == null) {
							//no intraday data at all - that's possible when 1) instrument was newly added 2) instrument is illiquid
							LOGGER.warn("Couldn't load last completed/uncompleted bar for in-progress bar creation! Probably no data exists!");
							if(loadingProgressListener != null) {
								loadingProgressListener.loadingFinished(false, checkTime, checkTime, 0, null);
							}
							return;
						} else {
							lastCompletedBar.add(creator.getLastData() != null ? creator.getLastData() : creator.getLastFiredData());
						}
					}
				}
			}
			
			// The last bar is re-read from the list here because any of the paths above may have
			// filled it.
			lastBar = lastCompletedBar.isEmpty() ? null : lastCompletedBar.get(0);
			
			//check nth action in case we have data loading in tester(not real mode) with no after-bars (possible case when requesting for instrument-specific cache files)
			if(lastBar != null && feedDataProvider instanceof TesterFeedDataProvider
					&& lastBar.getEndTime() > feedDataProvider.getCurrentTime()) {
				lastCompletedBar.clear();
				lastCompletedBarListener = createLiveFeedListener(lastCompletedBar);
				PAAbstractNthBarFromSeedBarAction<D, L, K, PTC, PANthBarLiveFeedListenerWrapper<D>, FD> action = 
						createNthActionForOneBarLeft(lastBar, lastCompletedBarListener);
				action.setStatistics(statistics);
				action.run();
				if(!lastCompletedBar.isEmpty()) {
					lastBar = lastCompletedBar.get(0);
				}
				if(lastBar != null) {
					//this case is possible when there is a gap - the last bar in cache is ok but it ends after the feedDataProvider current time - correct new last bar end time
					if(lastBar.getTime() <= feedDataProvider.getCurrentTime() &&
					   lastBar.getEndTime() > feedDataProvider.getCurrentTime()) {
						//then make correction for end time (hard - that's a reason for creating these abstract methods)
						lastBar = createBarWithProperEndTime(lastBar, feedDataProvider.getCurrentTime());
					} else if(lastBar.getEndTime() > feedDataProvider.getCurrentTime()) {
						throw new DataCacheException("Last bar is unexpectedly after the current time! Last bar [" + lastBar + "], current time ["
									+DateUtils.format(feedDataProvider.getCurrentTime()) + " / " + feedDataProvider.getCurrentTime());
					}
				}
			}
			
			// A fresh creator is seeded with the last bar so that later ticks extend the
			// in-progress bar from where that bar ended.
			K creator = createSimpleFlowCreator();
			if(lastBar != null) {
				updateCreatorWithLastBar(creator, lastBar);
			}
			LiveFeedListener tickListener = createLastDataLiveFeedListener(creator);

			//count data from latest bar to the current time
			if(lastBar != null && feedDataProvider.getCurrentTime() > lastBar.getEndTime() + 1) {
				LoadDataAction loadLastTicksAction = createLoadDataActionForLastDataLoading(lastBar, tickListener, loadingAdapter);
				if(loadLastTicksAction != null) {
					loadLastTicksAction.setStatistics(statistics);
					loadLastTicksAction.run();
				}
			}
	
			if(loadingAdapter.stopJob()) {
				return;
			}
			
			// The listener gets the in-progress bar if ticks followed the last bar. Otherwise it
			// gets the last fired bar, and failing that the last completed bar.
			D inProgressBar = creator.getLastData();
			if(inProgressBar != null) {
				inProgressBarlistener.newPriceData(inProgressBar);
			} else {
				//there was no intraday data executing after previous last bar
				//we should notify listener anyway meantime(probably - strategy has newPriceData method) by sending
				//last fired bar, or last completed if last fired not exists
				if(creator.getLastFiredData() != null){
					inProgressBarlistener.newPriceData(creator.getLastFiredData());
				} else {
					inProgressBarlistener.newPriceData(lastBar);
				}
			}
			if(loadingProgressListener != null) {
				//move not-updated percent
				percentForUpdate = loadingProgressListener.getTotalPercent().subtract(loadingProgressListener.getPercentLoaded(), mathContext);
				if(percentForUpdate.compareTo(new BigDecimal(0, mathContext)) > 0) {
					loadingProgressListener.updatePercentLoaded(percentForUpdate);
				}
				
				loadingProgressListener.loadingFinished(true, checkTime, checkTime, 0, null);
			}
		} catch (DataCacheException | TimeoutException | IOException e) {
			if(loadingProgressListener != null) {
				loadingProgressListener.loadingFinished(false, checkTime, checkTime, 0, e);
			}
			LOGGER.error(e.getMessage(), e);
		} finally {
			if (statistics!=null) {
				statistics.stopStage(LoadingStatistics.Stage.LOADING_DATA);
			}
		}
	}

	public ILoadingProgressListener getLoadingProgressListener() {
		return loadingProgressListener;
	}
	
	public IPACacheManager getCacheManager() {
		return cacheManager;
	}
	
	public Instrument getInstrument() {
		return getFeedDescriptor().getInstrument();
	}
	
	public DataInterpolationDescriptor getInterpolationDescriptor() {
		return getFeedDescriptor().getDataInterpolationDescriptor();
	}
	
	public OfferSide getSide() {
		return getFeedDescriptor().getOfferSide();
	}
	
	public boolean isLoadUncompletedLastBasePeriodBars() {
		return loadUncompletedLastBasePeriodBars;
	}
	
	public boolean isInfinitBasePeriod() {
		return Period.isInfinity(getFeedDescriptor().getPeriod());
	}
	
	public FD getFeedDescriptor() {
		return feedDescriptor;
	}
	
	public int getVersion() {
		return version;
	}
	
	public IFeedDataProvider getFeedDataProvider() {
		return feedDataProvider;
	}
	
	/**
	 * The shares are 0.75, 0.2 and 0.05 for finite periods and 0.9, 0.05 and 0.05 for infinity
	 * periods, so each set sums to 1. They are scaled by the listener's total, so a total of 100
	 * gives 75 and 20 for the first two stages of a finite period.
	 */
	private BigDecimal getPercentForStage(PAAbstractLoadNumOfBarsBeforeAfterTimeAction.Stage stage, boolean isInfinity) {
		BigDecimal percent = new BigDecimal(0, mathContext);
		switch (stage) {
			case STAGE_LOAD_IN_PROGRESS:
				percent = isInfinity ? new BigDecimal(0.9, mathContext) : new BigDecimal(0.75, mathContext);
				break;
			case STAGE_LOAD_CLOSEST:
				percent = isInfinity ? new BigDecimal(0.05, mathContext) : new BigDecimal(0.2, mathContext);
				break;
			case STAGE_FINISH:
				percent = isInfinity ? new BigDecimal(0.05, mathContext) : new BigDecimal(0.05, mathContext);
				break;
			default:
				break;
		}
		return loadingProgressListener == null ? percent : percent.multiply(loadingProgressListener.getTotalPercent(), mathContext);
	}
	
}
