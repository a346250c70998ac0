/*
 * Background thread that repeatedly calls clean on an ILogMessagesFilter until a shared
 * CancelRequest is set. run loops clean-then-wait, logging and ignoring any Throwable from clean.
 * shutdown sets the request, wakes the waiting loop through the GuardedLock, then polls every 200
 * ms for run to finish.
 */
package com.dalralix.dds2.greed.remotelog;

import com.dalralix.lock.GuardedLock;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DBLogMessagesHashCleanerThread extends Thread {
    private final static Logger LOGGER = LoggerFactory.getLogger(DBLogMessagesHashCleanerThread.class); 
    
    private CancelRequest cancelRequest;
    /**
     * Set only as run exits, and shutdown polls it, so if the thread was never started, shutdown
     * waits out its timeout and returns false.
     */
    private volatile boolean canceled = false;
    private final GuardedLock waitObject = new GuardedLock();
    private ILogMessagesFilter logMessagesFilter;
	
    public DBLogMessagesHashCleanerThread(ILogMessagesFilter logMessagesFilter, CancelRequest cancelRequest) {
    	this.logMessagesFilter = logMessagesFilter;
        this.cancelRequest = cancelRequest;
        setName("DB log messages hash cleaner thread");
    }
    
    /* 
     * Cleans the filter, then waits one minute longer than
     * LogMessagesFilter.MESSAGE_HASH_TIMEOUT before the next cleanup.
     */
    @Override
    public void run() {
    	long timeToWait = LogMessagesFilter.MESSAGE_HASH_TIMEOUT + TimeUnit.MINUTES.toMillis(1);
        while (!cancelRequest.isCancelRequested()) {
            try {
                logMessagesFilter.clean();
            } catch (Throwable e) {
                LOGGER.error(e.getMessage(), e);
            }
            doWait(timeToWait);
        }
        canceled = true;
    }
    
    private void doWait(long delay) {
        waitObject.guardedWait(delay);
    }
    
    /**
     * Returns true at once if the thread has already stopped; otherwise it gives up once elapsed
     * time exceeds shutdownTimeout, so 1000 allows about five 200 ms polls before false. It is
     * synchronized so that concurrent callers do not interleave.
     */
    public synchronized boolean shutdown(long shutdownTimeout) {
        if (canceled) {
            return true;
        }
        cancelRequest.cancelRequested();
        long startShutdownTime = System.currentTimeMillis();
        waitObject.guardedNotify();
        while (!canceled) {
            long shutdownDuration = System.currentTimeMillis() - startShutdownTime;
            if (shutdownDuration > shutdownTimeout) {
                LOGGER.info("Cannot shutdown, timeout occured.");
                return false;
            }
            try {
                Thread.sleep(200L);
            } catch (Throwable e) {
            	/* ignore */
            }
        }
        LOGGER.info("Terminated.");
        return true;
    }
}
