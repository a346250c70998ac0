/*
 * Holds the results of a finished test; they are filled through setters and read through the
 * ITesterReportData getters. The per-instrument order getters scan the stored list, match each
 * order's instrument with equals, and return a new read-only list. The whole-list getters wrap a
 * stored list in a read-only view. When nothing was set, the order getters return an empty list,
 * while the parameter and perf-stat getters return null.
 */
package com.dalralix.dds2.greed.agent.strategy.tester;

import com.dalralix.api.IOrder;
import com.dalralix.api.Instrument;
import com.dalralix.api.instrument.IFinancialInstrument;
import com.dalralix.api.system.IPerfStatData;
import com.dalralix.api.system.ITesterEvent;
import com.dalralix.api.system.ITesterReportData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TesterReportData implements ITesterReportData {
    private String strategyName;
    private List<IOrder> openOrders;
    private List<IOrder> closedOrders;
    private List<String[]> parameterValues;
    private List<ITesterEvent> events;
    private long from;
    private long to;
    private double commission;
    private double turnover;
    private double initialDeposit;
    private double finishDeposit;
    
    private List<IPerfStatData> perfStats;
    
    
    @Override
    public List<IOrder> getOpenOrders(IFinancialInstrument instrument){
        // Casts to Instrument, so an IFinancialInstrument that is not an Instrument raises
        // ClassCastException.
        return getOpenOrders((Instrument)instrument);
    }
    
    @Override
    public List<IOrder> getOpenOrders(Instrument instr) {
    	List<IOrder> list = new ArrayList<IOrder>();
    	// Requires setOpenOrders to have been called with a non-null list; a null list throws
    	// NullPointerException here, unlike in getOpenOrders().
    	for(IOrder order : openOrders){
    		if(order.getInstrument().equals(instr)){
    			list.add(order);
    		}
    	}
    	// The result is a snapshot that callers cannot modify; orders added to openOrders later do
    	// not appear in it.
    	return Collections.unmodifiableList(list);
    }

	@Override
	public List<IOrder> getClosedOrders(IFinancialInstrument instrument) {
		return getClosedOrders((Instrument)instrument);
	}
		
    @Override
    public List<IOrder> getClosedOrders(Instrument instr) {
    	List<IOrder> list = new ArrayList<IOrder>();
    	// Requires a non-null closedOrders, set through setClosedOrders, or this loop throws
    	// NullPointerException.
    	for(IOrder order : closedOrders){
    		if(order.getInstrument().equals(instr)){
    			list.add(order);
    		}
    	}
    	return Collections.unmodifiableList(list);
    }
    @Override
    public List<IOrder> getClosedOrders() {
        // unmodifiableList is a view, so later changes to the list passed to setClosedOrders show
        // through; the empty fallback is a fresh list.
        return closedOrders != null ? Collections.unmodifiableList(closedOrders) : new ArrayList<IOrder>(0);
    }

    public void setClosedOrders(List<IOrder> closedOrders) {
        this.closedOrders = closedOrders;
    }

    @Override
    public List<IOrder> getOpenOrders() {
        return openOrders != null ? Collections.unmodifiableList(openOrders) : new ArrayList<IOrder>(0);
    }

    public void setOpenOrders(List<IOrder> openOrders) {
        this.openOrders = openOrders;
    }

    @Override
    public double getCommission() {
        return commission;
    }

    public void setCommission(double commision) {
        this.commission = commision;
    }

    @Override
    public List<ITesterEvent> getEvents() {
        // Returned as stored, without the read-only wrapping used for the order lists.
        return events;
    }

    public void setEvents(List<ITesterEvent> events) {
        this.events = events;
    }

    @Override
    public double getFinishDeposit() {
        return finishDeposit;
    }

    public void setFinishDeposit(double finishDeposit) {
        this.finishDeposit = finishDeposit;
    }

    @Override
    public long getFrom() {
        return from;
    }

    public void setFrom(long from) {
        this.from = from;
    }

    @Override
    public long getTo() {
        return to;
    }

    public void setTo(long to) {
        this.to = to;
    }

    @Override
    public double getInitialDeposit() {
        return initialDeposit;
    }

    public void setInitialDeposit(double initialDeposit) {
        this.initialDeposit = initialDeposit;
    }

    public List<String[]> getParameterValues() {
        // Gives null rather than an empty list when unset, unlike the order getters.
        return parameterValues != null ? Collections.unmodifiableList(parameterValues) : null;
    }

    public void setParameterValues(List<String[]> parameterValues) {
        this.parameterValues = parameterValues;
    }

    public List<IPerfStatData> getPerfStats() {
        return perfStats != null ? Collections.unmodifiableList(perfStats) : null;
    }

    public void setPerfStats(List<IPerfStatData> perfStats) {
        this.perfStats = perfStats;
    }

    @Override
    public String getStrategyName() {
        return strategyName;
    }

    public void setStrategyName(String strategyName) {
        this.strategyName = strategyName;
    }

    @Override
    public double getTurnover() {
        return turnover;
    }

    public void setTurnover(double turnover) {
        this.turnover = turnover;
    }
}
