/*
 * A timed bar holding open, close, low, high and volume.
 */
package com.dalralix.api;

public interface IBar extends ITimedData {
    double getOpen();

    double getClose();

    double getLow();

    double getHigh();

    double getVolume();
}
