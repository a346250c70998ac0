package com.dalralix.charts.chartbuilder;

/**
 * Stand-in for the platform chart window's operations on the whole chart: moving the time frame
 * by a mouse movement from one point to another.
 */
public interface IMainOperationManager {
    void moveTimeFrame(int xFrom, int xTo, int yFrom, int yTo, boolean fast, Runnable afterMove);
}
