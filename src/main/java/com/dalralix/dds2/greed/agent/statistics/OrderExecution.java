/*
 * Holds the timing of one order. A stopwatch measures server delay between startWatch and
 * stopWatch, and a caller-set UI delay is added in getTotalDelay when positive. The id is filled
 * in only after a successful response.
 */
package com.dalralix.dds2.greed.agent.statistics;

import org.apache.commons.lang3.time.StopWatch;

public class OrderExecution {

    private String id;
    private String requestId;
    /**
     * -1 marks an unknown UI delay; getTotalDelay skips this and any other value that is zero or
     * below.
     */
    private long uiDelay = -1;
    private long serverDelay;
    private boolean manual;
    private StopWatch stopWatch;
    
    public OrderExecution(String requestId) {
        this.requestId = requestId;
        stopWatch = new StopWatch();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRequestId() {
        return requestId;
    }

    public long getServerDelay() {
        return serverDelay;
    }
    
    public long getUiDelay() {
        return uiDelay;
    }

    public void setUiDelay(long uiTime) {
        uiDelay = uiTime;
    }

    public long getTotalDelay() {
        long totalDelay = serverDelay;
        if(uiDelay > 0) {
            totalDelay += uiDelay;
        }
        return totalDelay;
    }

    public boolean isManual() {
        return manual;
    }

    public void setManual(boolean manual) {
        this.manual = manual;
    }
    
    public void startWatch() {
        // Reset first so an already running watch can be restarted without StopWatch throwing.
        stopWatch.reset();
        stopWatch.start();
    }
    
    public void stopWatch() {
        // Guarded so a call on an unstarted watch, or a second call, leaves serverDelay unchanged
        // instead of throwing.
        if(stopWatch.isStarted()) {
            stopWatch.stop();
            serverDelay = stopWatch.getTime();
        }
    }
}
