package com.dalralix.api.system;

import com.dalralix.api.IOrder;
import com.dalralix.api.Instrument;
import com.dalralix.api.instrument.IFinancialInstrument;

import java.util.List;

/**
 * The report data of a finished test, as the tester API hands it out.
 */
public interface ITesterReportData {

    String getStrategyName();

    /**
     * Start of the tested interval; getTo gives its end.
     */
    long getFrom();

    long getTo();

    double getInitialDeposit();

    double getFinishDeposit();

    double getTurnover();

    double getCommission();

    /**
     * The orders filled and not closed when the test ended.
     */
    List<IOrder> getOpenOrders();

    /**
     * Like getOpenOrders(), limited to one instrument; there is one overload for each instrument
     * type.
     */
    List<IOrder> getOpenOrders(Instrument instrument);

    List<IOrder> getOpenOrders(IFinancialInstrument instrument);

    /**
     * Orders closed by the end of the test, the counterpart of getOpenOrders.
     */
    List<IOrder> getClosedOrders();

    List<IOrder> getClosedOrders(Instrument instrument);

    List<IOrder> getClosedOrders(IFinancialInstrument instrument);

    List<ITesterEvent> getEvents();
}
