/*
 * Serves open and closed positions from the tester report's per-instrument data. It walks every
 * Instrument value and skips those with no data. Each qualifying order is wrapped in a
 * TesterReportPosition priced from that instrument's last tick: bid for a long order, ask for a
 * short one. The read methods wrap the get methods with progress callbacks: a loading message,
 * then one listener call per position, then a done message and loadingFinished(true).
 */
package com.dalralix.dds2.greed.agent.strategy.tester;

import com.dalralix.api.ILoadingReportPositionListener;
import com.dalralix.api.IOrder;
import com.dalralix.api.IReportPosition;
import com.dalralix.api.IReportService;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFException;
import com.dalralix.api.LoadingProgressListener;
import com.dalralix.api.Period;
import com.dalralix.charts.data.datacache.DataCacheUtils;

import java.util.ArrayList;
import java.util.List;

public class TesterReportService implements IReportService {
	
	private final ITesterReport testerReport;

	// package type
	public TesterReportService(final ITesterReport testerReport) {
		this.testerReport = testerReport;
	}
	
	@Override
	public List<IReportPosition> getOpenPositions() throws JFException {
		List<IReportPosition> openPositions = new ArrayList<IReportPosition>();
		
		for (Instrument instrument : Instrument.values()) {
            InstrumentReportData instrumentReportData = testerReport.getInstrumentReportData(instrument);
            if( instrumentReportData != null){
                // Loops over an array copy of the list. Only FILLED orders count as open
                // positions.
                for (IOrder order : instrumentReportData.openedOrders.toArray(new IOrder[]{})) {
                    if (order.getState() == IOrder.State.FILLED){
                        // lastTick must be set for any instrument whose data holds orders, or this
                        // throws NullPointerException.
                        double currentPrice = order.isLong() ? instrumentReportData.lastTick.getBid() : instrumentReportData.lastTick.getAsk();
                        // The cast requires every order stored in the report to be a TesterOrder.
                        IReportPosition reportPosition = new TesterReportPosition((TesterOrder)order, currentPrice);
                        openPositions.add(reportPosition);
                    }
                }
            }
        }
		
		return openPositions;
	}
	
	@Override
	public void readOpenPositions(ILoadingReportPositionListener reportPositionListener, LoadingProgressListener loadingProgress) throws JFException {
		String text = "Downloading report positions data...";
		// Open positions have no time range, so progress is reported with zero times.
		long from = 0;
		long to = 0;
		long currentTime = 0;
		loadingProgress.dataLoaded(from, to, currentTime, text);
		
		List<IReportPosition> openPositions = this.getOpenPositions();
		for(IReportPosition position: openPositions){
			reportPositionListener.newReportPosition(position);
		}
		
		text = "Data loaded!";		
		loadingProgress.dataLoaded(from, to, currentTime, text);
		loadingProgress.loadingFinished(true, from, to, currentTime);
	}
	
	@Override
	public List<IReportPosition> getClosedPositions(long from, long to) throws JFException {
		List<IReportPosition> closedPositions = new ArrayList<IReportPosition>();
		
		// Widens the range to whole days: from moves to the start of its day, and to moves to one
		// millisecond before the next day starts; for example, a to at noon covers the rest of
		// that day.
		long correctedFrom = DataCacheUtils.getCandleStartFast(Period.DAILY, from );
        to = DataCacheUtils.getCandleStartFast(Period.DAILY, to );
        long correctedTo = DataCacheUtils.getNextCandleStartFast(Period.DAILY, to) - 1;
        		
		for (Instrument instrument : Instrument.values()) {
            InstrumentReportData instrumentReportData = testerReport.getInstrumentReportData(instrument);
            if( instrumentReportData != null){  
                for (IOrder order : instrumentReportData.closedOrders.toArray(new IOrder[]{})) {
                    // Both ends are inclusive, and only orders still in state CLOSED are returned.
                    if (order.getState() == IOrder.State.CLOSED && order.getCloseTime() >= correctedFrom && order.getCloseTime() <= correctedTo){
                        double currentPrice = order.isLong() ? instrumentReportData.lastTick.getBid() : instrumentReportData.lastTick.getAsk();
                        IReportPosition reportPosition = new TesterReportPosition((TesterOrder)order, currentPrice);
                        closedPositions.add(reportPosition);
                    }
                }
            }
        }
		
		return closedPositions;
	}

	@Override
	public void readClosedPositions(long from, long to, ILoadingReportPositionListener reportPositionListener, LoadingProgressListener loadingProgress) throws JFException {
		String text = "Downloading report positions data...";
		// The progress position is reported as from at the start and as to when done.
		loadingProgress.dataLoaded(from, to, from, text);
		
		List<IReportPosition> openPositions = this.getClosedPositions(from, to);
		for(IReportPosition position: openPositions){
			reportPositionListener.newReportPosition(position);
		}
		
		text = "Data loaded!";		
		loadingProgress.dataLoaded(from, to, to, text);
		loadingProgress.loadingFinished(true, from, to, to);
		
	}

}
