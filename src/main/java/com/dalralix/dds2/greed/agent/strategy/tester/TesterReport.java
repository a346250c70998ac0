/*
 * Accumulates the results of one strategy test run: the run settings, running commission and
 * turnover totals, a per-instrument data slot indexed by instrument ordinal, an event log and a
 * small timing stack. Instrument slots are created on demand by getOrCreateInstrumentReportData,
 * which setLastTick uses so that the first tick seen for an instrument is kept as firstTick and
 * every later tick replaces lastTick. Timing needs perfInitiate before any perfAdd. perfStart and
 * perfStop are used as nested pairs that move perfStackIndex up and down.
 */
package com.dalralix.dds2.greed.agent.strategy.tester;

import com.dalralix.api.ITick;
import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.agent.strategy.StratUtils;

import java.util.ArrayList;
import java.util.List;

public class TesterReport implements ITesterReport {
    public String strategyName;
    public long from, to;
    public double initialDeposit;
    private double finishDeposit;
    public List<String[]> parameterValues;
    
    public double turnover;
    public double commission;
    public int currencyPrecision = 2;
    private ITesterCustodianData testerCustodianData;
    
    /**
     * Sized Instrument.size() + 10 and indexed by ordinal; a slot stays null until it is created
     * or set.
     */
    private final InstrumentReportData[] instrumentReportData = new InstrumentReportData[Instrument.size() + 10];    
    public List<TesterEvent> eventLog = new ArrayList<TesterEvent>();
    
    public boolean canceled = false;
    
    public long[] perfStats;
    public int[] perfStatCounts;
	/**
	 * -1 marks an empty stack; perfStart increments before writing, so the first start time lands
	 * at index 0.
	 */
	public int perfStackIndex = -1;
	/**
	 * Holds up to 30 nested start times.
	 */
	public long[] perfStack = new long[30];
    
    public TesterReport(int currencyPrecision) {
        this.currencyPrecision = currencyPrecision;
    }
    
    public TesterReport(String strategyName, long from, long to, double deposit, List<String[]> parameterValues, int currencyPrecision) {
        this(strategyName, from, to, deposit, currencyPrecision);    
        this.parameterValues = parameterValues;
    }
    
    public TesterReport(String strategyName, long from, long to, double deposit, int currencyPrecision) {        
        this.strategyName = strategyName;
        this.from = from;
        this.to = to;
        this.initialDeposit = deposit;
        this.currencyPrecision = currencyPrecision;        
    }
    
    
    @Override
    public InstrumentReportData getInstrumentReportData(final Instrument instr) {
        // Returns null when nothing has been created or set for this instrument;
        // TesterReportService checks for that before reading orders.
        InstrumentReportData reportData = instrumentReportData[instr.ordinal()]; 
        return reportData;
    }
    

    @Override
    public InstrumentReportData getOrCreateInstrumentReportData(final Instrument instr) {
        InstrumentReportData reportData = instrumentReportData[instr.ordinal()];
        if ( reportData == null ) {
            reportData = new InstrumentReportData();
            instrumentReportData[instr.ordinal()] = reportData;
        }
        return reportData;
    }

    @Override
    public void setInstrumentReportData(final Instrument instr, InstrumentReportData data) {
        instrumentReportData[instr.ordinal()] = data;
    }

    @Override
    public void setLastTick(final Instrument instr, ITick tick) {
        InstrumentReportData reportData = getOrCreateInstrumentReportData(instr);
        // Only the first call for an instrument sets firstTick, while lastTick is overwritten on
        // every call.
        if ( reportData.firstTick == null) {
            reportData.firstTick = tick;
        }
        reportData.lastTick = tick;
    }


    @Override
    public void addEvent(TesterEvent event){
        eventLog.add(event);
    }
    
    @Override
    public List<TesterEvent> getEvents(){
        return eventLog;
    }
    
    @Override
    public void addCommission(double value) {
        // Rounds the accumulated sum, not just the added value, to currencyPrecision decimals, so
        // the stored total stays at that precision after each addition.
        commission = StratUtils.roundHalfEven( commission + value, currencyPrecision);
    }

    @Override
    public void addTurnover(double value) {
        turnover = StratUtils.roundHalfEven( turnover + value, currencyPrecision);
    }    
    
    @Override
    public String getStrategyName() {
        return strategyName;
    }
    
    @Override
    public long getFrom() {
        return from;
    }
    
    @Override
    public long getTo() {
        return to;
    }
    
    @Override
    public List<String[]> getParameterValues() {
        return parameterValues;
    }

    @Override
    public double getCommission() {
        return commission;
    }

    @Override
    public double getTurnover() {
        return turnover;
    }
    
    @Override
    public double getFinishDeposit() {
        return finishDeposit;
    }

    
    @Override
    public void setFinishDeposit(double value) {
        finishDeposit = value;
    }

    @Override
    public double getInitialDeposit() {
        return initialDeposit;
    }

	// Perf
	@Override
	public void perfInitiate() {
		// Both arrays are sized by the PerfStats enum and indexed by its ordinal; perfAdd throws
		// NullPointerException if this has not been called first.
		perfStats = new long[PerfStats.values().length];
		perfStatCounts = new int[PerfStats.values().length];
	}
	
	@Override
	public void perfStart(long start) {
		perfStackIndex++;
		// Beyond 30 levels the index still advances, so matching perfStop calls stay balanced, but
		// the start time is not stored.
		if(perfStackIndex < perfStack.length) perfStack[perfStackIndex] = start;
	}
	@Override
	public long perfLast() {
		// Returns 0 when nesting is deeper than the array; needs at least one open perfStart,
		// since index -1 makes the read throw ArrayIndexOutOfBoundsException.
		return perfStackIndex < perfStack.length ? perfStack[perfStackIndex] : 0;
	}
	
	@Override
	public void perfAdd(PerfStats perfStat, long duration) {
		// Keeps a total duration and a call count per stat, so an average is perfStats[i] /
		// perfStatCounts[i].
		perfStats[perfStat.ordinal()] += duration;
		perfStatCounts[perfStat.ordinal()]++;
	}
	
	@Override
	public void perfStop(long end) {
		perfStackIndex--;
		// Pops one level, then subtracts end from the value now on top of the stack, but only when
		// that index lies inside the array.
		if(perfStackIndex >= 0 && perfStackIndex < perfStack.length) perfStack[perfStackIndex] -= end;
	}

	@Override
	public long[] getPerfStats() {
		return perfStats;
	}
	
    @Override
	public int[] getPerfStatCounts() {
		return perfStatCounts;
	}

	@Override
    public ITesterCustodianData getTesterCustodianData() {
        return testerCustodianData;
    }

    @Override
    public void setTesterCustodianData(ITesterCustodianData testerCustodianData) {
        this.testerCustodianData = testerCustodianData;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

}
