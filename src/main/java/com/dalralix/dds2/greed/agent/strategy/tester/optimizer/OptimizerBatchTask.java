/*
 * Feeds tester data items from a bounded queue to a batch of strategy beans, one item at a time.
 * For each item, every running strategy processes it, then runs its engine's delayed tasks and its
 * context's delayed futures. Producers add items with offerDataItem or putDataItems, and call()
 * takes them until no context is running, the thread is interrupted, or a NullTesterData sentinel
 * arrives. suspend() marks the bean at lastStrategyIndex, moves queued items into delayedData and
 * makes call() return; the saved index lets the next call() skip beans that already saw the item.
 * After each item, beans whose equity falls below the drawdown threshold are removed.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.optimizer;

import com.dalralix.api.DataType;
import com.dalralix.api.JFException;
import com.dalralix.api.impl.execution.ScienceWaitForUpdate;
import com.dalralix.api.system.IStrategyExceptionHandler;
import com.dalralix.api.system.ITesterEvent;
import com.dalralix.dds2.greed.agent.strategy.tester.ITesterReport;
import com.dalralix.dds2.greed.agent.strategy.tester.TesterEvent;
import com.dalralix.dds2.greed.agent.strategy.tester.data.ITesterData;
import com.dalralix.dds2.greed.agent.strategy.tester.util.OptimizerStrategyBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class OptimizerBatchTask extends StrategyOptimizerTask {
	private static final Logger LOGGER = LoggerFactory.getLogger(OptimizerBatchTask.class);
	
	/**
	 * Bounds the queue: putDataItems blocks when 1000 items are waiting, and offerDataItem waits
	 * up to its timeout.
	 */
	private static final int DATA_QUEUE_CAPACITY = 1000;
	
	private final OptimizationBatchRunner runner;
	private final BlockingQueue<ITesterData> dataQueue;
	/**
	 * Holds items pulled out of the queue by suspend() or drainDataQueue() until drainDataQueue()
	 * returns them.
	 */
	private final List<ITesterData> delayedData;
	private boolean suspended;
	/**
	 * Volatile because drainDataQueue() and the index accessors read these from other threads; an
	 * index of -1 means no bean has handled the current item yet.
	 */
	private volatile ITesterData lastDataItem;
	private volatile int lastStrategyIndex;
	
	OptimizerBatchTask(List<OptimizerStrategyBean> strategyData, OptimizationBatchRunner runner) {
		super(strategyData);
		this.dataQueue = new ArrayBlockingQueue<ITesterData>(DATA_QUEUE_CAPACITY);
		this.delayedData = new ArrayList<ITesterData>();
		this.suspended = false;
		this.lastDataItem = null;
		this.lastStrategyIndex = -1;
		this.runner = runner;
	}

	@Override
	public Void call() throws Exception {
		// Starts at the test range start and becomes the end time of the last processed item,
		// which is then stamped on a cancellation event.
		long lastTickTime = runner.from;
		
		while (isContextRunning() && !Thread.currentThread().isInterrupted()) {
			ITesterData dataItem = null;
			try {
				dataItem = takeDataItem();
			} catch (InterruptedException ie) {
				break;
			}
			
			// NullTesterData acts as an end-of-stream sentinel.
			if (dataItem instanceof NullTesterData) {
				break;
			}
			
			lastDataItem = dataItem;
			long currentCandleTime = dataItem.getEndTime();
			
			// Skip the strategies that already processed this data item before a suspension
			Iterator<OptimizerStrategyBean> iter = strategyData.iterator();
			// For example, lastStrategyIndex 2 skips beans 0 to 2 and resumes at bean 3; for a new
			// item the index is -1, so nothing is skipped.
			for (int i = 0; i <= lastStrategyIndex && iter.hasNext(); i++) {
				iter.next();
			}
			while (iter.hasNext()) {
				OptimizerStrategyBean data = iter.next();
				// Incremented before processing, so suspend() called during processDataItem reads
				// this bean's index.
				lastStrategyIndex++;
				
				if (isCanceledByUser(lastTickTime, data.testerReport)) {
					iter.remove();
					// After the removal the later beans shift down one place, so the index is
					// moved back to stay on the last handled position.
					lastStrategyIndex--;
					continue;
				}
				
				// Stopped beans stay in the list and still advance the index, keeping positions
				// consistent with strategyData.
				if (data.context.isStopped()) {
					continue;
				}
				
				processDataItem(dataItem, data);
				if (isSuspended()) {
					// Returns without resetting lastStrategyIndex, so the next call() resumes
					// after this bean.
					return null;
				}
				lastTickTime = currentCandleTime;
				
				data.engine.doDelayedTasks();
				if (isSuspended()) {
					return null;
				}
				
				FutureTask<?>[] tasks = data.context.getDelayedTasks();
				for (FutureTask<?> futureTask : tasks) {
					futureTask.run();
				}
				if (isSuspended()) {
					return null;
				}
				// Returns only when this bean was waiting, has just resumed, and the task flag is
				// still set.
				if (checkSuspendedStrategy(data) && isSuspended()) {
					return null;
				}
			}
			
			// Drawdown removal runs after every bean has seen the item, so no bean is removed part
			// way through an item.
			checkForDropDown();
			
			// Reset so the next item goes to every bean from the start.
			lastStrategyIndex = -1;
		}
		
		dataQueue.clear();
		
		return null;
	}
	
	/**
	 * A suspended bean resumes when its timeout has passed or its wait object reports an update
	 * (for the listed states if any are given). On resume it collects the wait future's result and
	 * clears all wait fields.
	 */
	private boolean checkSuspendedStrategy(OptimizerStrategyBean data) throws JFException {
		if (data.suspended) {
			boolean strategyResumed = runner.isTimeout(data.startTime, data.timeoutMillis);
			if (!strategyResumed) {
				if (data.statesToWait != null) {
					strategyResumed = data.waitForUpdate.updated(data.statesToWait);
				} else {
					strategyResumed = data.waitForUpdate.updated();
				}
			}
			if (strategyResumed) {
				runner.getResult(data.waitFuture);
				data.suspended = false;
				data.waitForUpdate = null;
				data.statesToWait = null;
				data.waitFuture = null;
			}
			return strategyResumed;
		}
		return false;
	}

	private void processDataItem(ITesterData dataItem, OptimizerStrategyBean data) {
		IStrategyExceptionHandler.Source source = IStrategyExceptionHandler.Source.ON_BAR;
		// Tick data is reported to the exception handler as ON_TICK, and any other data as ON_BAR.
		if(DataType.TICKS.equals(dataItem.getDataType())) {
			source = IStrategyExceptionHandler.Source.ON_TICK;
		}
		try {
			runner.historyDataReceived(null/* instrument */, dataItem, data.strategy, data.testerReport, data.history,
					data.engine, !data.suspended);
		} catch(AbstractMethodError e) {
			// An AbstractMethodError turns off the runner's implementsOnBar flag instead of
			// reporting an exception.
			runner.implementsOnBar = false;
		} catch (Exception e) {
			runner.handleException(e, "Strategy tester");
			runner.exceptionHandler.onException(1L,source, e);
		}
	}
	
	private boolean isCanceledByUser(long lastTickTime, ITesterReport testerReportData) {
		boolean canceledByUser = false;
		// Locks the report while its cancel flag and event list are read and changed. The newest
		// CANCELED_BY_USER event, found by scanning backwards, gets the last processed tick time.
		synchronized (testerReportData) {
			if (testerReportData.isCanceled()) {
				List<TesterEvent> events = testerReportData.getEvents();
				ListIterator<TesterEvent> iterator = events.listIterator(events.size());
				TesterEvent testerEvent;
				while (iterator.hasPrevious()) {
					testerEvent = iterator.previous();
					if(testerEvent.type == ITesterEvent.EventType.CANCELED_BY_USER) {
						testerEvent.time = lastTickTime;
						break;
					}
				}
				canceledByUser = true;
			}
		}
		return canceledByUser;
	}
	
	private void checkForDropDown() {
		// Goes backwards so that remove(i) shifts only entries that have already been checked.
		for (int i = strategyData.size() - 1; i >= 0; --i) {
			OptimizerStrategyBean data = strategyData.get(i);
			if (isStrategyFeltIntoDropDownZone(data)) {
				strategyData.remove(i);
				runner.fireStrategyRemoved(data.strategy);
			}
		}
	}
	
	private boolean isStrategyFeltIntoDropDownZone(OptimizerStrategyBean data) {
		double equity = data.optimizerAccount.getEquity();
		double initialDeposit = data.optimizerAccount.getInitialDeposit();
		// With a deposit of 10000 and dropDown 0.3 the limit is 7000, so equity of 6999 removes
		// the bean.
		return initialDeposit * (1.0 - runner.dropDown) > equity;
	}

	protected boolean isContextRunning() {
		// True if any bean's context is still running; an empty list returns false and ends
		// call().
		for (OptimizerStrategyBean data : strategyData) {
			if (!data.context.isStopped()) {
				return true;
			}
		}
		return false;
	}
	
	protected ITesterData takeDataItem() throws InterruptedException {
		return dataQueue.take();
	}
	
	public boolean offerDataItem(ITesterData dataItem, long timeout, TimeUnit unit) {
		try {
			// Returns false if the queue stays full for the whole timeout or the wait is
			// interrupted.
			return dataQueue.offer(dataItem, timeout, unit);
		} catch (InterruptedException e) {
			LOGGER.error(e.getMessage(), e);
			return false;
		}
	}
	
	public void putDataItems(List<ITesterData> dataItems) {
		try {
			for (ITesterData dataItem : dataItems) {
				// An interrupt stops the loop, so the remaining items are not queued; the error is
				// logged and not rethrown.
				dataQueue.put(dataItem);
			}
		} catch (InterruptedException e) {
			LOGGER.error(e.getMessage(), e);
		}
	}
	
	public synchronized void suspend(ScienceWaitForUpdate waitForUpdate, long startTime, long timeoutMillis, String[] statesToWait) {
		OptimizerStrategyBean data = strategyData.get(lastStrategyIndex);
		data.suspended = true;
		data.waitForUpdate = waitForUpdate;
		data.startTime = startTime;
		data.timeoutMillis = timeoutMillis;
		data.statesToWait = statesToWait;
		suspended = true;
		// Queued items are kept in delayedData so drainDataQueue() can hand them back.
		dataQueue.drainTo(delayedData);
	}
	
	public synchronized boolean isSuspended() {
		return suspended;
	}
	
	public synchronized List<ITesterData> drainDataQueue() {
		List<ITesterData> dataItems = new ArrayList<ITesterData>();
		// The last item is returned only if some beans after lastStrategyIndex have not seen it:
		// with 5 beans, index 2 includes it and index 4 does not. The result holds that item
		// first, then delayed items, then items still in the queue.
		if (lastDataItem != null && (lastStrategyIndex >= 0) && (lastStrategyIndex < strategyData.size() - 1)) {
			dataItems.add(lastDataItem);
		}
		
		dataQueue.drainTo(delayedData);
		dataItems.addAll(delayedData);
		delayedData.clear();
		return dataItems;
	}
	
	public int getLastStrategyIndex() {
		return lastStrategyIndex;
	}
	
	public void setLastStrategyIndex(int lastStrategyIndex) {
		this.lastStrategyIndex = lastStrategyIndex;
	}
	
}
