/*
 * Holds a bar time span and whether to include the current bar.
 */
package com.dalralix.api.indicators;

class DataRange {
    long toBarTime;
    long fromBarTime;
    boolean addCurrentBar;
}
