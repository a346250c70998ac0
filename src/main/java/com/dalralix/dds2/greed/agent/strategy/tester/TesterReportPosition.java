/*
 * Presents a TesterOrder as an IReportPosition. Most getters forward to the order, and the current
 * price is fixed when the service creates the position. Profit/loss is computed from the order's
 * pips, the pip value and the contract amount, and is given in the instrument's secondary
 * currency. Commission is given in the engine's account currency.
 */
package com.dalralix.dds2.greed.agent.strategy.tester;

import com.dalralix.api.IOrder;
import com.dalralix.api.IReportPosition;
import com.dalralix.api.Instrument;
import com.dalralix.api.Money;
import com.dalralix.dds2.greed.agent.strategy.StratUtils;

/**
 * Class adapter
 */
class TesterReportPosition implements IReportPosition {
	private final TesterOrder adaptee;
	private final double currentPrice;
	
	// package access
	TesterReportPosition(TesterOrder order, double currentPrice) {
		this.adaptee = order;
		this.currentPrice = currentPrice;
	}
	
	@Override
	public PositionType getPositionType() {
		// Orders flagged as merged are reported as MERGED positions; all others are REGULAR.
		return adaptee.wasMerged() ?  PositionType.MERGED : PositionType.REGULAR;
	}

	@Override
	public String getPositionId() {
		return adaptee.getId();
	}

	@Override
	public boolean isLong() {
		return adaptee.isLong();
	}

	@Override
	public Instrument getInstrument() {
		return adaptee.getInstrument();
	}

	@Override
	public double getAmount() {
		return adaptee.getAmountInUnits();
	}

	@Override
	public double getOpenPrice() {
		return adaptee.getOpenPrice();
	}

	@Override
	public double getCurrentPrice() {
		return this.currentPrice;
	}

	@Override
	public double getClosePrice() {
		return adaptee.getClosePrice();
	}

	@Override
	public Money getProfitLoss() {
		double amountInContracts;
		// A closed position uses the order's closed amount and an open one its current amount in
		// units; either is then scaled by the amount per contract.
		if(this.isClosed()){
			amountInContracts = adaptee.getClosedAmount();
		}else{
			amountInContracts = getAmount();
		}
    	amountInContracts *= getInstrument().getAmountPerContract();

    	double profitLossInPips = adaptee.getProfitLossInPips();

    	// Example: 12.5 pips, pip value 0.0001 and 100000 units at 1 per contract give 12.5 *
    	// 0.0001 * 100000 = 125.0, rounded half-even to 2 decimals.
    	double profit = StratUtils.roundHalfEven( profitLossInPips * getInstrument().getPipValue() * amountInContracts, 2);
		
		return new Money(profit, getInstrument().getSecondaryJFCurrency());
	}

	@Override
	public Money getSwaps() {
		return new Money(adaptee.getOvernightCommission(), getInstrument().getSecondaryJFCurrency());
	}
	
	@Override
	public Money getGrossProfitLoss() {
		double amountProfit = this.getProfitLoss().getAmount();
		double amountSwaps = this.getSwaps().getAmount();
		// Adds profit/loss and swaps, which are both in the secondary currency; commission is kept
		// apart because it is in the account currency.
		return new Money(amountProfit + amountSwaps, getInstrument().getSecondaryJFCurrency());
	}

	@Override
	public Money getCommission() {
		return new Money(adaptee.getCommission(), adaptee.getEngine().getAccountCurrency());
	}

	@Override
	public long getOpenTime() {
		return adaptee.getFillTime();
	}

	@Override
	public long getCloseTime() {
		return adaptee.getCloseTime();
	}

	@Override
	public boolean isClosed() {
		return adaptee.getState() == IOrder.State.CLOSED;
	}
}
