/*
 * Mutable request for a number of items before and after a time, plus a latest-data flag. setup
 * overwrites all four values at once, and the copy constructor goes through it.
 */
package com.dalralix.charts.dataprovider.data;

import java.util.Objects;

/**
 * How many data items are asked for before and after a time; a null count or time is not set yet.
 */
public class DataCountRequest {
    private Integer numBefore;
    private Long time;
    private Integer numAfter;
    private boolean latestDataRequest;

    /**
     * Leaves latestDataRequest false; only setup sets it.
     */
    public DataCountRequest(Integer numBefore, Long time, Integer numAfter) {
        this.numBefore = numBefore;
        this.time = time;
        this.numAfter = numAfter;
    }

    public DataCountRequest(DataCountRequest request) {
        setup(request);
    }

    public void setup(Integer numBefore, Long time, Integer numAfter, boolean latestDataRequest) {
        this.numBefore = numBefore;
        this.time = time;
        this.numAfter = numAfter;
        this.latestDataRequest = latestDataRequest;
    }

    public void setup(DataCountRequest request) {
        setup(request.numBefore, request.time, request.numAfter, request.latestDataRequest);
    }

    public void reset() {
        setup(null, null, null, false);
    }

    /**
     * The latest flag plays no part here; the other three values must all be non-null.
     */
    public boolean areValuesSet() {
        return numBefore != null && time != null && numAfter != null;
    }

    public Integer getNumBefore() {
        return numBefore;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Integer getNumAfter() {
        return numAfter;
    }

    public boolean isLatestDataRequest() {
        return latestDataRequest;
    }

    /**
     * Null values match each other. setup and setTime change the fields read here and in hashCode,
     * so a request must not be changed while it is a key in a hash map or set.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DataCountRequest)) {
            return false;
        }
        DataCountRequest other = (DataCountRequest) o;
        return Objects.equals(numBefore, other.numBefore) && Objects.equals(time, other.time)
                && Objects.equals(numAfter, other.numAfter) && latestDataRequest == other.latestDataRequest;
    }

    @Override
    public int hashCode() {
        return Objects.hash(numBefore, time, numAfter, latestDataRequest);
    }

    @Override
    public String toString() {
        // Unset values print as null, e.g. "null before 1000 5 after".
        return numBefore + " before " + time + " " + numAfter + " after" + (latestDataRequest ? " (latest)" : "");
    }
}
