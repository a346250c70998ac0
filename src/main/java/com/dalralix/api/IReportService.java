package com.dalralix.api;

import java.util.List;

/**
 * The account's open and closed positions.
 */
public interface IReportService {

    /**
     * Returns the list at once; readOpenPositions hands the positions to a listener one by one and
     * reports progress.
     */
    List<IReportPosition> getOpenPositions() throws JFException;

    void readOpenPositions(ILoadingReportPositionListener reportPositionListener, LoadingProgressListener loadingProgress)
            throws JFException;

    /**
     * The positions closed on the days from the day of from to the day of to.
     */
    List<IReportPosition> getClosedPositions(long from, long to) throws JFException;

    void readClosedPositions(long from, long to, ILoadingReportPositionListener reportPositionListener,
            LoadingProgressListener loadingProgress) throws JFException;
}
