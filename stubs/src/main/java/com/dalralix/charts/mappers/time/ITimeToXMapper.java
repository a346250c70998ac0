package com.dalralix.charts.mappers.time;

/**
 * Stand-in for the platform chart window's mapping between bar times and x coordinates.
 */
public interface ITimeToXMapper {
    /**
     * The time of the bar at the x coordinate.
     */
    long tx(float x, boolean exact);

    /**
     * The x coordinate of the middle of the bar that holds the time.
     */
    float xt(long time, boolean exact);
}
