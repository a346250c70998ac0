/*
 * One row of the optimizer results table: the pass index, account, report, preset and strategy,
 * plus the cell values for equity, profit, balance, trade count, profit factor and parameters. The
 * constructor runs every calculate method, so each cell bean exists before any getter is called.
 * Later calls update the same bean objects in place. Numeric cells clear their string value, while
 * trade count and parameters set explicit text.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.optimizer;

import com.dalralix.api.IOrder;
import com.dalralix.api.IStrategy;
import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.agent.strategy.tester.InstrumentReportData;
import com.dalralix.ui.components.table.CommonTableBean;

import java.util.List;

public class OptimizerTableBean {
	
	private final int index;
	private final OptimizerAccount account;
	private final OptimizerReportData report;
	private final OptimizerPreset variables;
	private IStrategy strategy;
	private boolean blocked;

	private CommonTableBean equityBean;
	private CommonTableBean profitBean;
	private CommonTableBean balanceBean;
	private CommonTableBean totalBean;
	private CommonTableBean profitFactorBean;
	private CommonTableBean paramsBean;

	public OptimizerTableBean(int index, OptimizerAccount account, OptimizerReportData report,
			OptimizerPreset variables, IStrategy aStrategy) {
		this.index = index;
		this.account = account;
		this.report = report;
		this.variables = variables;
		this.strategy = aStrategy;
		this.blocked = false;
		// The order doesn't matter; each calculation reads only the account or the report.
		calculateEquity();
		calculateProfit();
		calculateBalance();
		calculateTotal();
		calculateProfitFactor();
		calculateParams();
	}

	public OptimizerAccount getAccount() {
		return account;
	}

	public OptimizerReportData getReport() {
		return report;
	}

	public OptimizerPreset getVariables() {
		return variables;
	}

	public IStrategy getStrategy() {
		return strategy;
	}

	public void setStrategy(IStrategy strategy) {
		this.strategy = strategy;
	}
	
	public boolean isBlocked() {
		return blocked;
	}
	
	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}
	
	public int getPass() {
		return index;
	}

	public CommonTableBean getEquityBean() {
		return equityBean;
	}

	public CommonTableBean getProfitBean() {
		return profitBean;
	}

	public CommonTableBean getBalanceBean() {
		return balanceBean;
	}
	
	public CommonTableBean getTotalBean() {
		return totalBean;
	}
	
	public CommonTableBean getProfitFactorBean() {
		return profitFactorBean;
	}
	
	public CommonTableBean getParamsBean() {
		return paramsBean;
	}

	public void calculateEquity() {
		if (equityBean == null) {
			equityBean = new CommonTableBean(account.getEquityActual());
		} else {
			equityBean.setValue(account.getEquityActual());
		}
		equityBean.setStringValue(null);
	}

	public void calculateProfit() {
		if (profitBean == null) {
			profitBean = new CommonTableBean(account.getTotalProfitLoss());
		} else {
			profitBean.setValue(account.getTotalProfitLoss());
		}
		profitBean.setStringValue(null);
	}

	public void calculateBalance() {
		if (balanceBean == null) {
			balanceBean = new CommonTableBean(account.getDeposit());
		} else {
			balanceBean.setValue(account.getDeposit());
		}
		balanceBean.setStringValue(null);
	}
	
	public void calculateTotal() {
		long totalTrades = 0L;
		// Adds up ordersTotal for each instrument that has report data; instruments without data
		// add nothing.
		for (Instrument instrument : Instrument.values()) {
			InstrumentReportData id = getReport().getInstrumentReportData(instrument);
			if (id != null) {
				totalTrades += id.ordersTotal;
			}
		}
		if (totalBean == null) {
			totalBean = new CommonTableBean(totalTrades);
		} else {
			totalBean.setValue(totalTrades);
		}
		totalBean.setStringValue(String.valueOf(totalTrades));
	}
	
	public void calculateProfitFactor() {
		double grossLoss = 0;
		double grossProfit = 0;
		for (Instrument i : Instrument.values()) {
			InstrumentReportData id = getReport().getInstrumentReportData(i);
			if (id != null) {
				// Works on an array copy of the closed orders. Each order's profit is taken after
				// its USD commission: an order of +120 with 20 commission counts as +100, and one
				// of -40 with 10 counts as -50. That gives gross profit 100, gross loss 50 and
				// factor 2.0. An order netting exactly 0 falls into gross profit.
				for (IOrder order : id.closedOrders.toArray(new IOrder[0])) {
					double commission = order.getCommissionInUSD();
					double profit = order.getProfitLossInUSD() - commission;
					if (profit < 0) {
						grossLoss += Math.abs(profit);
					} else {
						grossProfit += profit;
					}	
				}
			}
		}
		double result;
		// With no losing orders, the division is skipped and the factor equals the gross profit.
		if (grossLoss != 0) {
			result = grossProfit / grossLoss;
		} else {
			result = grossProfit;
		}
		
		if (profitFactorBean == null) {
			profitFactorBean = new CommonTableBean(result);
		} else {
			profitFactorBean.setValue(result);
		}
		profitFactorBean.setStringValue(null);
	}
	
	public void calculateParams() {
		List<String[]> parameterValues = report.getParameterValues();
		StringBuilder result = new StringBuilder();
		// Joins name=value pairs with commas: [["period","14"],["lots","0.1"]] gives "period=14,
		// lots=0.1". The cell value holds the raw list.
		for (String[] parameter : parameterValues) {
			if (result.length() > 0) {
				result.append(", ");
			}
			result.append(parameter[0]).append('=').append(parameter[1]);
		}
		
		if (paramsBean == null) {
			paramsBean = new CommonTableBean(parameterValues);
		} else {
			paramsBean.setValue(parameterValues);
		}
		paramsBean.setStringValue(result.toString());
	}
	
}
