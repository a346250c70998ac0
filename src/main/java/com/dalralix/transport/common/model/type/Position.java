/*
 * Holds one open position's identity, side, amounts, prices, fees, owning order group and two
 * display flags, mostly through plain getters and setters. The copy constructor lets callers take
 * a snapshot, and equals and hashCode compare every field, so two positions match only when all
 * their values agree. The static getProfitLoss methods compute profit or loss from an instrument,
 * amount, open and current price and side without touching any instance. The instance profitLoss
 * field holds only whatever a caller sets.
 */
package com.dalralix.transport.common.model.type;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.util.InstrumentUtils;
import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.types.PositionSide;

import java.math.BigDecimal;
import java.util.Objects;

/**
 * A <code>Position</code> is a single open position in LONG or SHORT direction.
 * <br> Holds instrument, amount, open and current prices, profit and loss and additional fields
 *
 */

public class Position {

    /**
	 * Position ID
	 */
	private String positionId;

	/**
	 * Instrument name
	 */
	private String instrument;

	/**
	 * Contract amount which is open
	 */
	private BigDecimal amount;

	/**
	 * LONG/SHORT
	 */
	private PositionSide positionSide;

	/**
	 * Profit or loss, calculated as PriceCurrent - PriceOpen for LONG
	 */
	private BigDecimal profitLoss;

	/**
	 * Open price
	 */
	private BigDecimal priceOpen;

	/**
	 * Initial client price
	 */
	private BigDecimal priceClientInitial;

	/**
	 * The Margin PriceOpen of trade
	 */
	private BigDecimal priceOpenMargin;

	/**
	 * The last price for this position
	 */
	private BigDecimal priceCurrent;

	   /**
     * Commission for the position
     */
    private BigDecimal commission;
    
    /**
     * Accumulated swap
     */
    private BigDecimal accSwap;
    
    /**
     * Order tag
     */
    private String tag;
    
    /**
     * Order group owning the position
     */
    private OrderGroupMessage orderGroup;
    
    /**
     * True if the position is disabled
     */
    private boolean isDisabled = false;
    
    /**
     * True if the position is selected
     */
    private boolean isSelected = false;
    
    /**
     * Leaves every reference field null and both flags false, so getters return null until the
     * matching setters run.
     */
    public Position() {
    }
    
    /**
     * Shares the source's String and BigDecimal values, which are immutable. The order group goes
     * through the OrderGroupMessage copy constructor, so the copy gets its own order group object.
     */
    public Position(Position position) {
    	this.positionId = position.positionId;
    	this.instrument = position.instrument;
    	this.amount = position.amount;
    	this.positionSide = position.positionSide;
    	this.profitLoss = position.profitLoss;
    	this.priceOpen = position.priceOpen;
    	this.priceClientInitial = position.priceClientInitial;
    	this.priceOpenMargin = position.priceOpenMargin;
    	this.priceCurrent = position.priceCurrent;
    	this.commission = position.commission;
    	this.accSwap = position.accSwap;
    	this.tag = position.tag;
    	this.orderGroup = new OrderGroupMessage(position.orderGroup);
    	this.isDisabled = position.isDisabled;
    	this.isSelected = position.isSelected;
    }

	public String getPositionId() {
		return positionId;
	}
	
	public void setPositionId(String positionId) {
		this.positionId = positionId;
	}

	public String getInstrument() {
		return instrument;
	}
	
	public void setInstrument(String instrument) {
		this.instrument = instrument;
	}
	
	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}
	
	/**
	 * Uses the first element of the array that InstrumentUtils.getPairs returns for the instrument
	 * name. getCurrencySecondary uses the second, so both need that array to hold at least two
	 * entries.
	 */
	public String getCurrencyPrimary() {
		return InstrumentUtils.getPairs(getInstrument())[0];
	}
	
	public String getCurrencySecondary() {
		return InstrumentUtils.getPairs(getInstrument())[1];
	}
	
	public BigDecimal getAmount() {
		return amount;
	}

	public PositionSide getPositionSide() {
		return positionSide;
	}
	
	public void setPositionSide(PositionSide positionSide) {
		this.positionSide = positionSide;
	}

	public BigDecimal getProfitLoss() {
		return profitLoss;
	}

	public void setProfitLoss(BigDecimal profitLoss) {
		this.profitLoss = profitLoss;
	}
	
	public BigDecimal getPriceOpen() {
		return priceOpen;
	}

	public void setPriceOpen(BigDecimal priceOpen) {
		this.priceOpen = priceOpen;
	}

	public BigDecimal getPriceCurrent() {
		return priceCurrent;
	}

	public void setPriceCurrent(BigDecimal priceCurrent) {
		this.priceCurrent = priceCurrent;
	}

	public BigDecimal getCommission() {
		return commission;
	}

	public void setCommission(BigDecimal commission) {
		this.commission = commission;
	}

	public BigDecimal getAccSwap() {
		return accSwap;
	}

	public void setAccSwap(BigDecimal accSwap) {
		this.accSwap = accSwap;
	}
	
	public void setOrderGroup(OrderGroupMessage orderGroup) {
		this.orderGroup = orderGroup;
	}
	
	public OrderGroupMessage getOrderGroup() {
		return orderGroup; 
	}

	public boolean isDisabled() {
		return isDisabled;
	}

	public void setDisabled(boolean isDisabled) {
		this.isDisabled = isDisabled;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public BigDecimal getPriceClientInitial() {
		return priceClientInitial;
	}

	public void setPriceClientInitial(BigDecimal priceClientInitial) {
		this.priceClientInitial = priceClientInitial;
	}

	@Override
	public String toString() {
		// Shows only id, instrument and amount, so positions that differ in side or prices can
		// print alike.
		return "ID: " + getPositionId() + "; instrument: " + getInstrument() +	"; amount: " + getAmount();
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
	
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
	
		Position position = (Position) obj;
		// Every field takes part, including the disabled and selected flags, so toggling either
		// flag changes whether two positions are equal. positionSide is compared by identity, the
		// order group by OrderGroupMessage.equals, and the rest with null-tolerant Objects.equals.
		return isDisabled == position.isDisabled && 
			   isSelected == position.isSelected &&
			   Objects.equals(positionId, position.positionId) && 
			   Objects.equals(instrument, position.instrument) && 
			   Objects.equals(amount, position.amount) && 
			   positionSide == position.positionSide && 
			   Objects.equals(profitLoss, position.profitLoss) && 
			   Objects.equals(priceOpen, position.priceOpen) && 
			   Objects.equals(priceClientInitial, position.priceClientInitial) &&
			   Objects.equals(priceOpenMargin, position.priceOpenMargin) && 
			   Objects.equals(priceCurrent, position.priceCurrent) && 
			   Objects.equals(commission, position.commission) && 
			   Objects.equals(accSwap, position.accSwap) && 
			   Objects.equals(tag, position.tag) && 
			   Objects.equals(orderGroup, position.orderGroup);
	}
	
	@Override
	public int hashCode() {
		// Hashes the same fifteen fields that equals compares, which keeps the two consistent.
		// Because setters change fields that feed the hash, changing a position held in a
		// hash-based set or used as a map key changes its hash.
		return Objects.hash(positionId, 
				 			instrument, 
				 			amount, 
				 			positionSide, 
				 			profitLoss, 
				 			priceOpen, 
				 			priceClientInitial,
				 			priceOpenMargin, 
				 			priceCurrent, 
				 			commission, 
				 			accSwap, 
				 			tag, 
				 			orderGroup, 
				 			isDisabled, 
				 			isSelected);
	}

	/**
	 * Resolves the name with Instrument.fromString and delegates to the Instrument overload, so
	 * the formula lives in one place.
	 */
	public static BigDecimal getProfitLoss(String instrumentName, 
									   	   BigDecimal amount, 
									   	   BigDecimal priceOpen, 
									   	   BigDecimal priceCurrent, 
									   	   PositionSide positionSide) {
		return getProfitLoss(Instrument.fromString(instrumentName), 
							 amount, 
							 priceOpen, 
							 priceCurrent, 
							 positionSide);
	}
	
	/**
	 * Multiplies amount by the instrument's amount per contract, values that quantity at both
	 * prices and subtracts the open value from the current value, with no rounding. Example:
	 * amount 2, amount per contract 1000, open 1.1000 and current 1.1050 give 2000 units, values
	 * 2200 and 2210, and a result of 10 for LONG or -10 for SHORT. A null instrument, amount or
	 * price throws NullPointerException.
	 */
	public static BigDecimal getProfitLoss(Instrument instrument, 
										   BigDecimal amount, 
										   BigDecimal priceOpen, 
										   BigDecimal priceCurrent, 
										   PositionSide positionSide) {
		BigDecimal commoditiesPerContract = BigDecimal.valueOf(instrument.getAmountPerContract());
		BigDecimal multipliedAmount = amount.multiply(commoditiesPerContract);
		BigDecimal valueOpen = priceOpen.multiply(multipliedAmount);
		BigDecimal valueClose = priceCurrent.multiply(multipliedAmount);
		BigDecimal profitLoss = valueClose.subtract(valueOpen);
		// Only SHORT flips the sign. Any other side, null included, returns the current-minus-open
		// difference unchanged.
		if (positionSide == PositionSide.SHORT) {
			profitLoss = profitLoss.negate();
		}
		return profitLoss;
	}
}
