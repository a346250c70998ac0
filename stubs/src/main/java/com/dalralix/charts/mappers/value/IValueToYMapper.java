package com.dalralix.charts.mappers.value;

/**
 * Stand-in for the platform chart window's mapping between values and y coordinates of a panel.
 */
public interface IValueToYMapper {
    /**
     * The value at the y coordinate moved down by the given pixels.
     */
    double vy(int shift, int y);

    int yv(double value);
}
