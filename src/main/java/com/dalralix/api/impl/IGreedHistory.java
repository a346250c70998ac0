/*
 * Extends IHistory with per-instrument subscription and current-time queries, current-bar and
 * last-tick lookups, a candle-count calculation, and validation methods that report rejected
 * arguments by throwing JFException.
 */
package com.dalralix.api.impl;

import com.dalralix.api.IHistory;
import com.dalralix.api.ITick;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFException;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.charts.data.datacache.CandleData;
import com.dalralix.charts.data.datacache.DataCacheException;

public interface IGreedHistory extends IHistory {
    public boolean isInstrumentSubscribed(Instrument instrument);
    public long getCurrentTime(Instrument instrument);
    /**
     * Declares DataCacheException rather than JFException, so callers must catch a different
     * checked exception here than for the other lookups.
     */
    public CandleData getCurrentBar(Instrument instrument, Period period, OfferSide offerSide) throws DataCacheException;
    public ITick getLastTickBefore(Instrument instrument, long time) throws JFException;
    public int getNumOfCandlesForwardForTimeCalculations(int numOfCandlesBefore, int numOfCandlesAfter);
    /**
     * The three validate methods return void, so a failed check can only be reported through the
     * declared JFException.
     */
    public void validateBeforeTimeAfter(Instrument instrument, int numOfCandlesBefore, long time, int numOfCandlesAfter) throws JFException;
    public void validateIntervalByPeriod(Period period, long timeFrom, long timeTo) throws JFException;
    public void validateTimeInterval(Instrument instrument, long from, long to) throws JFException;
}
