/*
 * Keeps one live creator per feed descriptor that builds the in-progress price-aggregation bar
 * from incoming ticks and passes its updates to listeners. startToFillInProgress registers the
 * creator, a listener for completed bars and a cache-day subscription, then loads the last bar on
 * the intraperiod generator; ticks that arrive in the meantime are replayed once that bar is set.
 * processTick feeds each tick to every ready creator for the tick's instrument and fires
 * in-progress updates. Removing a descriptor's last listener, or a failed load, goes through
 * stopToFillInProgress, which drops the creator, flags running loads to stop and unsubscribes.
 * Subclasses supply the creator, the listener adapters, the cache subscription and the last-bar
 * load.
 */
package com.dalralix.charts.data.datacache.intraperiod.ibgh;

import com.dalralix.api.Instrument;
import com.dalralix.api.feed.IPriceAggregationBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.LoadingStatistics;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.charts.data.datacache.intraperiod.FeedListenerKeyBean;
import com.dalralix.charts.data.datacache.intraperiod.ITickProcessor;
import com.dalralix.charts.data.datacache.intraperiod.IWaitable;
import com.dalralix.charts.data.datacache.intraperiod.IntraperiodBarsGenerator;
import com.dalralix.charts.data.datacache.intraperiod.LastBarLoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.priceaggregation.AbstractPriceAggregationData;
import com.dalralix.charts.data.datacache.priceaggregation.IPriceAggregationCreator;
import com.dalralix.charts.data.datacache.priceaggregation.IPriceAggregationLiveFeedListener;
import com.dalralix.charts.data.datacache.priceaggregation.dataprovider.IPriceAggregationDataProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @param <D> - price aggregation data
 * @param <L> - listener type
 * @param <FD> - feed descriptor type
 * @param <K> - creator type
 */
public abstract class AbstractIBGHelper<D extends IPriceAggregationBar,
                                        L extends IPriceAggregationLiveFeedListener<D>,
                                        FD extends ITailoredFeedDescriptor<D>, 
                                        K extends IPriceAggregationCreator<D, TickData, L, FD>> {

    protected final static Logger LOGGER = LoggerFactory.getLogger(AbstractIBGHelper.class);
    
    /**
     * A descriptor counts as active while it has an entry here; asynchLoadLast reads this map
     * after loading and gives up if the entry is gone.
     */
    protected final Map<FD, K> inProgressCreators = new ConcurrentHashMap<>();
    /**
     * Receives every in-progress update from fireInProgressUpdated; the lists are
     * CopyOnWriteArrayList, so iteration sees a snapshot while listeners are added or removed.
     */
    protected final Map<FD, List<L>> inProgressLiveFeedListeners = new ConcurrentHashMap<>();
    /**
     * Read by fireInProgressFormed; for each active descriptor it also holds the completed-bar
     * listener that startToFillInProgress adds.
     */
    protected final Map<FD, List<L>> notificationListeners = new ConcurrentHashMap<>();
    /**
     * At most one per descriptor: it is put here by the thread that wins the creator registration
     * and taken out and unregistered in stopToFillInProgress.
     */
    protected final Map<FD, L> completedInProgressBarsListeners = new ConcurrentHashMap<>();
    /**
     * Holds listeners that asked for the in-progress bar before it was loaded; informListeners
     * serves them once asynchLoadLast finishes.
     */
    protected final Map<FeedListenerKeyBean, List<L>> waitingForInProgressBarListeners = new ConcurrentHashMap<>();
    /**
     * One entry per last-bar load that is running, so stopToFillInProgress can set its stop flag.
     */
    protected final Map<FD, List<LastBarLoadingProgressListener>> lastBarLoadingProgressListeners = new ConcurrentHashMap<>();    

    protected final IPACacheManager paCacheManager;
    protected final IPriceAggregationDataProvider priceAggregationDataProvider;
    protected final IntraperiodBarsGenerator intraperiodBarsGenerator;
    
    public AbstractIBGHelper(IPACacheManager paCacheManager,
            IPriceAggregationDataProvider priceAggregationDataProvider, 
            IntraperiodBarsGenerator intraperiodBarsGenerator) {
        this.paCacheManager = paCacheManager;
        this.priceAggregationDataProvider = priceAggregationDataProvider;
        this.intraperiodBarsGenerator = intraperiodBarsGenerator;        
    }

    protected abstract K createFlowCreator(FD descriptor);
    protected abstract L createListenerAdapter(FD descriptor);
    protected abstract L createListenerForCompleted(FD descriptor);
    protected abstract void subscribeCacheDayLoading(FD descriptor) throws DataCacheException;

    /**
     * Scans every active descriptor and handles only those whose instrument equals the tick's
     * instrument.
     */
    public void processTick(Instrument instrument, TickData tickData) {
        for (Map.Entry<FD, K> entry : inProgressCreators.entrySet()) {
            if(entry.getKey().getInstrument().equals(instrument)) {
                K creator = entry.getValue();
                D dd = null;
                // The tick is analysed under the creator's monitor, but newly created bars and the
                // update are fired after the lock is released, so listener callbacks never run
                // while holding it; the continue also releases the lock.
                synchronized (creator) {
                    if(!creator.isReady()) {
                        continue;
                    }
                    dd = analyseTick(creator, tickData, entry.getKey());
                }
                creator.fireNewlyCreatedBars();

                if(dd != null) {
                    fireInProgressUpdated(entry.getKey(), dd);
                }
            }
        }
    }
    
    /**
     * Returns the current bar after the tick when analyse reports it still forming, and null when
     * the tick finished it, so callers fire no in-progress update for that tick. Callers often
     * hold the creator's lock already; Java monitors are reentrant.
     */
    protected D analyseTick(K creator, TickData tick, FD descriptor) {
        synchronized (creator) {
            boolean currentBarFormingFinished = creator.analyse(tick);
            if(!currentBarFormingFinished) {
                return getLastData(creator);
            }
            return null;
        }
    }

    /**
     * The cast requires that the creator's last data is an AbstractPriceAggregationData; the value
     * goes through createClone while the creator is locked.
     */
    protected D getLastData(K creator) {
        synchronized (creator) {
            return (D) createClone((AbstractPriceAggregationData) creator.getLastData());
        }
    }

    /**
     * Does nothing when no list exists for the descriptor.
     */
    protected void fireInProgressUpdated(FD descriptor, D bar) {
        List<L> listeners = inProgressLiveFeedListeners.get(descriptor);
        if(listeners != null) {
            for (L listener : listeners) {
                listener.newPriceData(bar);
            }
        }
    }

    public static <G extends AbstractPriceAggregationData> G createClone(G bar) {
        return IntraperiodBarsGenerator.createClone(bar);
    }

    public void removeNotificationListener(L listener) {
        removeListenerFromMap(listener, notificationListeners);        
    }

    public void removeInProgressListener(L listener) {
        removeListenerFromMap(listener, inProgressLiveFeedListeners);        
    }
    
    /**
     * Checks every descriptor's list. When a removal empties a list, the descriptor's notification
     * list is dropped and its filling is stopped; for example, removing the only in-progress
     * listener of descriptor A calls stopToFillInProgress(A). That call removes the completed-bar
     * listener, which re-enters this method on notificationListeners. A null listener or map is
     * ignored.
     */
    private void removeListenerFromMap(L listener, Map<FD, List<L>> map) {
        if(listener == null || map == null) {
            return;
        }
        for (Map.Entry<FD, List<L>> entry : map.entrySet()) {
            List<L> list = entry.getValue(); 
            if(list != null && list.contains(listener)) {//Checking if we got a list where we can find the listener we wants to remove
                synchronized (list) {//Synchronizing on a list to avoid concurrent modifications
                    list.remove(listener);
                    if(list.isEmpty()) {//If we have just removed last listener for this feed description we need to stop the flow generator job
                        notificationListeners.remove(entry.getKey());
                        stopToFillInProgress(entry.getKey());
                    }
                }
            }
        }
    }
    
    /**
     * The creator is removed first, so an asynchLoadLast already running for this descriptor
     * returns instead of installing its loaded bar. Loads in progress are then flagged to stop,
     * and their list is cleared. The inProgressLiveFeedListeners entry is left in place.
     */
    public void stopToFillInProgress(FD descriptor) {
        inProgressCreators.remove(descriptor);
        List<LastBarLoadingProgressListener> listeners = lastBarLoadingProgressListeners.get(descriptor);
        if(listeners != null) {
            for (LastBarLoadingProgressListener listener : listeners) {
                listener.setStopJob(true);
            }
            listeners.clear();
        }

        // The second argument is passed as true to the cache manager.
        paCacheManager.unsubscribeCacheDayLoading(descriptor, true);
        paCacheManager.flushDelayedWriteTasks();//We need to flush delayed write tasks since removing listener
        //may lead to a need to write data to disk.
        L listenerForCompleted = completedInProgressBarsListeners.remove(descriptor);
        if(listenerForCompleted != null) {
            removeNotificationListener(listenerForCompleted);
        }
        FeedListenerKeyBean key = new FeedListenerKeyBean(descriptor);
        // Listeners still waiting for the in-progress bar are dropped and will not be served by
        // informListeners.
        waitingForInProgressBarListeners.remove(key);
    }

    public void addInProgressListener(FD descriptor, L listener,
            L inProgressBarLoadedListener,
            IPercentLoadingProgressListener progressListener,
            LoadingStatistics statistics) {
        // The listener is added before filling starts, so it gets updates from the first tick the
        // new creator handles.
        List<L> listeners = inProgressLiveFeedListeners.computeIfAbsent(descriptor,
                                                                        k -> new CopyOnWriteArrayList<>());
        listeners.add(listener);
        startToFillInProgress(descriptor, inProgressBarLoadedListener, progressListener, statistics);
    }
    
    public void startToFillInProgress(FD descriptor, L inProgressBarLoadedListener, 
            IPercentLoadingProgressListener progressListener,
            LoadingStatistics statistics) {
        // Two threads can both see null and each build a creator; putIfAbsent lets only one
        // register. Only that thread does the setup and starts the load. The other thread drops
        // its own creator and goes on with the registered one.
        K creator = inProgressCreators.get(descriptor);
        if(creator == null) {
            creator = this.createFlowCreator(descriptor);
            creator.addListener(createListenerAdapter(descriptor));
            K existing = inProgressCreators.putIfAbsent(descriptor, creator);
            if(existing == null) {
                L listenerForCompleted = createListenerForCompleted(descriptor);
                completedInProgressBarsListeners.put(descriptor, listenerForCompleted);
                addNotificationListener(descriptor, listenerForCompleted);

                // A failed subscription is only logged; the last-bar load still starts.
                try {
                    subscribeCacheDayLoading(descriptor);
                } catch (DataCacheException e) {
                    //TODO: handle this somehow. Stop loading in-progress bar?
                    LOGGER.error(e.getMessage(), e);
                }
                // The caller's listener goes to the asynchronous load, which gives it the bar once
                // it is loaded and the buffered ticks are replayed.
                asynchLoadLast(descriptor, creator, inProgressBarLoadedListener, progressListener, statistics);
                return;
             } else {
                 creator = existing;
             }        
        }
        // With a creator already in place, a caller whose last bar is not loaded yet is queued in
        // waitingForInProgressBarListeners; otherwise it gets the current bar at once.
        if(inProgressBarLoadedListener != null) {
            D lastData = getLastData(creator);
            if(lastData == null) {
                FeedListenerKeyBean key = new FeedListenerKeyBean(descriptor);
                List<L> listeners = waitingForInProgressBarListeners.computeIfAbsent(key,
                                                                                     k -> new CopyOnWriteArrayList<>());
                listeners.add(inProgressBarLoadedListener);
                return;
            }
            inProgressBarLoadedListener.newPriceData(lastData);
        }
    }

    /**
     * The whole load runs in a Runnable handed to intraperiodBarsGenerator.invoke; every Throwable
     * ends in stopToFillInProgress for the descriptor.
     */
    protected void asynchLoadLast(final FD descriptor, final K creator,
                                  final L inProgressBarLoadedListener,
                                  final IPercentLoadingProgressListener progressListener,
                                  final LoadingStatistics statistics) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // The generator is told to keep waiting while this descriptor's creator still
                    // has no last data; once the creator is removed, mustWait returns false.
                    IWaitable waitable = new IWaitable() {
                        @Override
                        public boolean mustWait() {
                            return isInProgressLoadingNow(descriptor);
                        }
                    };
                    boolean canContinue = intraperiodBarsGenerator.waitForTicks(descriptor.getInstrument(), waitable);// - return false if we need to stop this process. Happens only when we do not want to continue(no more listeners)
                    
                    if(!canContinue) {
                        return;
                    }
                    // progressListener must be non-null. The registered listener lets
                    // stopToFillInProgress cancel this load through setStopJob, and it is removed
                    // again as soon as loadLast returns.
                    LastBarLoadingProgressListener lastBarLoadingListener = new LastBarLoadingProgressListener();
                    progressListener.setOriginalListener(lastBarLoadingListener);
                    List<LastBarLoadingProgressListener> listenerList = lastBarLoadingProgressListeners.computeIfAbsent(descriptor,
                    		k -> new CopyOnWriteArrayList<>());
                    listenerList.add(lastBarLoadingListener);
                    D lastBar = loadLast(descriptor, progressListener, statistics);
                    listenerList.remove(lastBarLoadingListener);
                    // A stop flag set during the load, or a creator removed meanwhile, means the
                    // descriptor was stopped, so the result is thrown away.
                    if(lastBarLoadingListener.stopJob()) {
                        return;
                    }
                    if(inProgressCreators.get(descriptor) == null) {//we don't want to setup loaded last bar since current listener for this descriptor is not active.    
                        return;
                    }

                    // The exception goes to the catch below, which logs it and stops the
                    // descriptor.
                    if(lastBar == null) {
                    	throw new RuntimeException("Unable to load last data for <" + descriptor + ">");
                    }
                    //Processing ticks which came while loading the last bar
                    final List<D> dataForFire = new ArrayList<>();
                    // Setting the last bar and replaying the ticks buffered since its end time
                    // happen under one lock, so processTick cannot run this creator in between;
                    // the updates are collected and fired only after the lock is released.
                    synchronized (creator) {
                        creator.setupLastData(lastBar);
                        intraperiodBarsGenerator.processLastReceivedTicksWhileLastBarWasLoading(lastBar.getEndTime(), descriptor.getInstrument(), new ITickProcessor() {
                            
                            @Override
                            public void processTick(TickData tick) {
                                D dd = analyseTick(creator, tick, descriptor);
                                if(dd != null) {
                                    dataForFire.add(dd);
                                }                                
                            }
                        });
                        // Read again because the replayed ticks may have changed or replaced the
                        // bar that was loaded.
                        lastBar = getLastData(creator);
                    }
                    creator.fireNewlyCreatedBars();
                    for (D dd : dataForFire) {
                        fireInProgressUpdated(descriptor, dd);                        
                    }

                    // The caller's listener is served first, then every listener that queued in
                    // startToFillInProgress while the load ran.
                    if(inProgressBarLoadedListener != null) {
                        inProgressBarLoadedListener.newPriceData(lastBar);
                    }
                    FeedListenerKeyBean key = new FeedListenerKeyBean(descriptor);
                    informListeners(key, lastBar);
                } catch (Throwable t) {
                    LOGGER.error("Failed to load in progress bar: " + t.getLocalizedMessage(), t);
                    stopToFillInProgress(descriptor);
                }
            }
        };
        intraperiodBarsGenerator.invoke(runnable);
    }
    
    /**
     * Goes only to notificationListeners, separate from the per-tick updates sent to
     * inProgressLiveFeedListeners.
     */
    protected void fireInProgressFormed(FD descriptor, D bar) {
        List<L> listeners = notificationListeners.get(descriptor);
        if(listeners != null) {
            for (L listener : listeners) {
                listener.newPriceData(bar);
            }
        }
    }

    public void addNotificationListener(FD descriptor, L listener) {
        List<L> listeners = notificationListeners.computeIfAbsent(descriptor, k -> new CopyOnWriteArrayList<>());
        listeners.add(listener);
    }

    //TODO: assure we are not trying to load same bar again and again
    public boolean isInProgressLoadingNow(FD descriptor) {
        K creator = getInProgressCreator(descriptor);
        return isInProgressBarLoadingNow(creator);
    }

    protected K getInProgressCreator(FD descriptor) {
        return inProgressCreators.get(descriptor);
    }
    
    protected boolean isInProgressBarLoadingNow(K creator) {
        if(creator == null) {
            return false;
        }
        synchronized (creator) {
            return creator.getLastData() == null;
        }        
    }

    /**
     * statistics may be null, because getOrLoadInProgress passes null.
     */
    public abstract D loadLast(FD descriptor,
                               IPercentLoadingProgressListener progressListener,
                               LoadingStatistics statistics);

    /**
     * Listeners stay in the list after being served; stopToFillInProgress removes the entry.
     */
    protected void informListeners(FeedListenerKeyBean key, D lastBar) {
        List<L> listeners = waitingForInProgressBarListeners.get(key);
        if(listeners != null) {
            for (L listener : listeners) {
                listener.newPriceData(lastBar);
            }
        }
    }

    /**
     * Returns null when the descriptor has no creator or the creator has no last data yet.
     */
    public D getInProgress(FD descriptor) {
        D result = null;
        K creator = getInProgressCreator(descriptor);
        if(creator != null) {
            result = getLastData(creator);
        }
        return result;
    }
    
    /**
     * Fallback when no in-progress bar is available: loadLast runs on the calling thread, no
     * creator is registered and the result is not stored. The stop-flag listener is registered so
     * stopToFillInProgress can cancel this load too; progressListener must be non-null in that
     * case.
     */
    public D getOrLoadInProgress(FD descriptor, IPercentLoadingProgressListener progressListener) {
        D bar = getInProgress(descriptor);
        
        if(bar == null) {
            LastBarLoadingProgressListener lastBarLoadingListener = new LastBarLoadingProgressListener();
            progressListener.setOriginalListener(lastBarLoadingListener);
            List<LastBarLoadingProgressListener> listenerList = lastBarLoadingProgressListeners.computeIfAbsent(descriptor,
                                                                                                                 k -> new CopyOnWriteArrayList<>());            
            listenerList.add(lastBarLoadingListener);
            bar = loadLast(descriptor, progressListener, null);
            listenerList.remove(lastBarLoadingListener);    
        }
    	return bar;
    }
}
