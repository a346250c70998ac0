package com.dalralix.charts.data.datacache.wrapper;

import com.dalralix.api.Period;

/**
 * Common interface for classes holding time interval in milliseconds
 */
public interface ITimeInterval {

    /**
     * Returns the start of the time interval in milliseconds
     * @return the start of the time interval in milliseconds
     */
    long getStart();

    /**
     * Sets start time of interval
     * @param start value in milliseconds
     */
    void setStart(long start);

    /**
     * Returns the end of the time interval in milliseconds
     * @return the end of the time interval in milliseconds
     */
    long getEnd();

    /**
     * Sets end time of interval
     * @param end value in milliseconds
     */
    void setEnd(long end);

    /**
     * Checks whether the given time, expressed in milliseconds, falls into this time interval
     * @param timeInMilliseconds the time to be tested
     * @return true if the specified time is in the intervals, false otherwise
     */
    boolean isInInterval(long timeInMilliseconds);

    /**
     * Checks whether the intervals intersect
     * @param timeInterval the time interval to test with
     * @return true if the intervals intersect, false otherwise
     */
    boolean intersects(ITimeInterval timeInterval);

    /**
     * Checks whether intervals have same lower and upper bounds;
     * @param timeInterval the time interval to test with
     */
    boolean isIntervalTheSame(ITimeInterval timeInterval);

    public boolean isInIntervalForWeekends(long time);

    public long getPeriodedWeekendStart(Period period);

    public long getPeriodedWeekendEnd(Period period);

    /**
     * A boxed Boolean, so null is a possible result and callers must check it before unboxing.
     */
    Boolean isSummerTime();

    /**
     * Accepts null as well as true and false.
     */
    void setIsSummerTime(Boolean isSummerTime);
}
