package com.dalralix.api;

/**
 * A position in a report.
 */
public interface IReportPosition {
    long getCloseTime();
}
