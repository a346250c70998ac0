/*
 * Holds aggregate figures for the open positions of one instrument next to the list of those
 * Position objects. Every aggregate, from the long and short counts and amounts to the prices,
 * exposure and profit figures, is only stored and returned. Nothing here derives one from the list
 * or from another, so the caller must set them in step with the list it fills through
 * getPositions. The copy constructor gives a snapshot whose list and Position objects are separate
 * from the source's.
 */
package com.dalralix.transport.common.model.type;

import com.dalralix.api.Instrument;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents the accumulated summary of related open positions for the same instrument<br>
 * Including fields a summary of quantities, prices and profit and loss in account currency,
 * the list of all individual related {@link Position} instances
 *
 */

public class PositionSummary {

	/**
	 * A list of individual Position instances related to instrument
	 */
	private List<Position> positions = new ArrayList<Position>();
	
	/**
	 * Instrument here means the name of instrument from {@link Instrument} enum.
	 */
	private String instrumentName;
	
	/**
	 * The {@link Instrument} enum value.
	 */
	private Instrument instrument;

	/**
	 * Set only through setCountLong or by copying, and never counted from the positions list, so
	 * it can disagree with the list if the caller does not update both.
	 */
	private int countLong;
	
	/**
	 * Same rule as countLong, for short positions.
	 */
	private int countShort;

	/**
     * The aggregated amount of all open long positions
     */
	private BigDecimal amountLong;
	
	    /**
     * The aggregated amount of all open short positions
     */
	private BigDecimal amountShort;
	
	    /**
     * Used amount in account currency
     */
	private BigDecimal usedAmountInAccountCurrency;
	
	/**
     * Used amount in account currency divided by leverage
     */
	private BigDecimal usedAmountInAccountCurrencyDividedByLeverage;
	
    /**
     * Exposure in account currency
     */
	private BigDecimal exposureInAccountCurrency;

	 /**
     * The price for long positions
     */
	private BigDecimal priceLong;
	
	     /**
     * The price for short positions
     */
	private BigDecimal priceShort;

	     /**
     * The current price for long positions
     */
	private BigDecimal currentPriceLong;
	
	    /**
     * The current price for short positions
     */
	private BigDecimal currentPriceShort;

	/**
     * Profit or loss
     */
    private BigDecimal profitLoss;
	
	/**
	 * Equity profit or loss
	 */
	private BigDecimal equityProfitLoss;
	
	/**
     * Profit or loss of the position summary
     */
	private BigDecimal positionSummaryProfitLoss;
	
	/**
	 * Starts with an empty position list, zero counts and every other field null.
	 */
	public PositionSummary() {
	}
	
	/**
	 * Rebuilds the list in the same order with a Position copy of each entry, so calling setters
	 * on the new summary's positions leaves the source's unchanged. The Instrument and BigDecimal
	 * values are shared references.
	 */
	public PositionSummary(PositionSummary positionSummary) {
    	for (Position position : positionSummary.positions) {
    		this.positions.add(new Position(position));
    	}
		this.instrumentName = positionSummary.instrumentName;
		this.instrument = positionSummary.instrument;
		this.countLong = positionSummary.countLong;
		this.countShort = positionSummary.countShort;
		this.amountLong = positionSummary.amountLong;
		this.amountShort = positionSummary.amountShort;
		this.usedAmountInAccountCurrency = positionSummary.usedAmountInAccountCurrency;
		this.usedAmountInAccountCurrencyDividedByLeverage = positionSummary.usedAmountInAccountCurrencyDividedByLeverage;
		this.exposureInAccountCurrency = positionSummary.exposureInAccountCurrency;
		this.priceLong = positionSummary.priceLong;
		this.priceShort = positionSummary.priceShort;
		this.currentPriceLong = positionSummary.currentPriceLong;
		this.currentPriceShort = positionSummary.currentPriceShort;
		this.profitLoss = positionSummary.profitLoss;
		this.equityProfitLoss = positionSummary.equityProfitLoss;
		this.positionSummaryProfitLoss = positionSummary.positionSummaryProfitLoss;
	}
	
	/**
	 * Returns the live list rather than a copy, so callers add and remove positions through it.
	 * There is no setter and the field is never reassigned, so the list object stays the same for
	 * the summary's lifetime.
	 */
	public List<Position> getPositions() {
		return positions;
	}

	public String getInstrumentName() {
		return instrumentName;
	}

	/**
	 * The name and the Instrument value are set separately and nothing keeps them in agreement, so
	 * a caller setting one should set the other.
	 */
	public void setInstrumentName(String instrumentName) {
		this.instrumentName = instrumentName;
	}

	public Instrument getInstrument() {
		return instrument;
	}

	public void setInstrument(Instrument instrument) {
		this.instrument = instrument;
	}

	public int getCountLong() {
		return countLong;
	}

	/**
	 * Accepts any int, negatives included, without checking it against the list.
	 */
	public void setCountLong(int countLong) {
		this.countLong = countLong;
	}

	public int getCountShort() {
		return countShort;
	}

	public void setCountShort(int countShort) {
		this.countShort = countShort;
	}

	public BigDecimal getAmountLong() {
		return amountLong;
	}

	/**
	 * Stored as given. Null is allowed, and toString prints it as null until a value is set.
	 */
	public void setAmountLong(BigDecimal amountLong) {
		this.amountLong = amountLong;
	}

	public BigDecimal getAmountShort() {
		return amountShort;
	}

	public void setAmountShort(BigDecimal amountShort) {
		this.amountShort = amountShort;
	}
	
	public BigDecimal getUsedAmountInAccountCurrency() {
		return usedAmountInAccountCurrency;
	}

	public void setUsedAmountInAccountCurrency(BigDecimal usedAmountInAccountCurrency) {
		this.usedAmountInAccountCurrency = usedAmountInAccountCurrency;
	}

	public BigDecimal getUsedAmountInAccountCurrencyDividedByLeverage() {
		return usedAmountInAccountCurrencyDividedByLeverage;
	}

	/**
	 * Takes the already divided value, since this class holds no leverage and does no division.
	 */
	public void setUsedAmountInAccountCurrencyDividedByLeverage(BigDecimal usedAmountInAccountCurrencyDividedByLeverage) {
		this.usedAmountInAccountCurrencyDividedByLeverage = usedAmountInAccountCurrencyDividedByLeverage;
	}

	public BigDecimal getExposureInAccountCurrency() {
		return exposureInAccountCurrency;
	}

	public void setExposureInAccountCurrency(BigDecimal exposureInAccountCurrency) {
		this.exposureInAccountCurrency = exposureInAccountCurrency;
	}
	
	public BigDecimal getPriceLong() {
		return priceLong;
	}

	/**
	 * The price and current-price fields for each side are independent values, and none is
	 * computed from the positions' own open or current prices.
	 */
	public void setPriceLong(BigDecimal priceLong) {
		this.priceLong = priceLong;
	}

	public BigDecimal getPriceShort() {
		return priceShort;
	}

	public void setPriceShort(BigDecimal priceShort) {
		this.priceShort = priceShort;
	}

	public BigDecimal getCurrentPriceLong() {
		return currentPriceLong;
	}

	public void setCurrentPriceLong(BigDecimal currentPriceLong) {
		this.currentPriceLong = currentPriceLong;
	}

	public BigDecimal getCurrentPriceShort() {
		return currentPriceShort;
	}

	public void setCurrentPriceShort(BigDecimal currentPriceShort) {
		this.currentPriceShort = currentPriceShort;
	}

	public BigDecimal getProfitLoss() {
		return profitLoss;
	}

	/**
	 * The three profit or loss fields are set independently, and none is summed from
	 * Position.getProfitLoss or the static calculation there.
	 */
	public void setProfitLoss(BigDecimal profitLoss) {
		this.profitLoss = profitLoss;
	}

	public BigDecimal getEquityProfitLoss() {
		return equityProfitLoss;
	}

	public void setEquityProfitLoss(BigDecimal equityProfitLoss) {
		this.equityProfitLoss = equityProfitLoss;
	}

	public BigDecimal getPositionSummaryProfitLoss() {
		return positionSummaryProfitLoss;
	}

	public void setPositionSummaryProfitLoss(BigDecimal positionSummaryProfitLoss) {
		this.positionSummaryProfitLoss = positionSummaryProfitLoss;
	}

	@Override
	public String toString() {
		// Prints one field per line after the simple class name and reports the positions only as
		// a count, so individual positions never appear in the output.
		return this.getClass().getSimpleName() + "\n instrumentName: " + instrumentName +
										   "\n positionsCount: " + positions.size() +
										   "\n countLong: " + countLong +
										   "\n countShort: " + countShort +
										   "\n amountLong: " + amountLong +
										   "\n amountShort: " + amountShort +
										   "\n usedAmountInAccountCurrency: " + usedAmountInAccountCurrency +
										   "\n usedAmountInAccountCurrencyDividedByLeverage: " + usedAmountInAccountCurrencyDividedByLeverage +
										   "\n exposureInAccountCurrency: " + exposureInAccountCurrency +
										   "\n priceLong: " + priceLong +
										   "\n priceShort: " + priceShort +
										   "\n currentPriceLong: " + currentPriceLong +
										   "\n currentPriceShort: " + currentPriceShort +
										   "\n profitLoss: " + profitLoss +
										   "\n equityProfitLoss: " + equityProfitLoss +
										   "\n positionSummaryProfitLoss: " + positionSummaryProfitLoss;
	}
}
