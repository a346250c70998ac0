/*
 * Collects what a test run records for its report: per-instrument data, events, turnover and
 * commission totals, deposits, performance timings and the cancel flag. The engine adds to it as
 * orders are submitted, filled and closed, and the getters give back the totals for the report.
 */
package com.dalralix.dds2.greed.agent.strategy.tester;

import com.dalralix.api.ITick;
import com.dalralix.api.Instrument;

import java.util.List;

/**
 * What a test run records for its report.
 */
public interface ITesterReport {

    InstrumentReportData getInstrumentReportData(Instrument instr);

    /**
     * TesterCustodian uses the result directly to count orders, positions and turnover for the
     * instrument.
     */
    InstrumentReportData getOrCreateInstrumentReportData(Instrument instr);

    void setInstrumentReportData(Instrument instr, InstrumentReportData data);

    void setLastTick(Instrument instr, ITick tick);

    void addEvent(TesterEvent event);

    List<TesterEvent> getEvents();

    void addCommission(double value);

    void addTurnover(double value);

    String getStrategyName();

    long getFrom();

    long getTo();

    List<String[]> getParameterValues();

    double getCommission();

    double getTurnover();

    double getFinishDeposit();

    void setFinishDeposit(double value);

    double getInitialDeposit();

    void perfInitiate();

    void perfStart(long start);

    long perfLast();

    void perfAdd(PerfStats perfStat, long duration);

    void perfStop(long end);

    long[] getPerfStats();

    int[] getPerfStatCounts();

    ITesterCustodianData getTesterCustodianData();

    void setTesterCustodianData(ITesterCustodianData testerCustodianData);

    boolean isCanceled();

    void setCanceled(boolean canceled);
}
