package com.dalralix.api;

/**
 * Receives the positions a report read finds.
 */
public interface ILoadingReportPositionListener {

    void newReportPosition(IReportPosition reportPosition);
}
