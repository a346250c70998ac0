package com.dalralix.charts.data.datacache.kagi;

import com.dalralix.api.ITimedData;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.PriceRange;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.api.feed.IKagi;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.CandleData;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.FeedDataProvider;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.charts.data.datacache.priceaggregation.AbstractPriceAggregationCreator;
import com.dalralix.dds2.greed.agent.strategy.StratUtils;

import java.math.BigDecimal;
import java.math.MathContext;

public class KagiCreator extends AbstractPriceAggregationCreator<IKagi, TickData, IKagiLiveFeedListener, ITailoredFeedDescriptor<IKagi>>
		implements IKagiCreator {

	private KagiData inProgressLine;
	private KagiData lastCompletedLine;

	private final double turnaroundPercent;
	private final double turnaroundAmount;
	private ITimedData lastReceivedData;
	private int lastElementIndex = -1;
	
	public KagiCreator(int desiredBarsCount, boolean liveCreation, ITailoredFeedDescriptor<IKagi> feedDescriptor, IKagiLiveFeedListener listener) {
		super(feedDescriptor, listener, desiredBarsCount, liveCreation, false);
		
		turnaroundPercent = -1;
		
		Instrument instrument = feedDescriptor.getInstrument();
		PriceRange priceRange = feedDescriptor.getPriceRange();
		turnaroundAmount = (priceRange == null)
				? 0
				: StratUtils.round(priceRange.getPipCount() * instrument.getPipValue(), instrument.getTickScale());
		//TODO maybe recalculate amount on tickScale change (but it may change only if instr changes, so recalculation is not required yet)
		
		reset();
	}
	
	@Override
	public boolean analyse(CandleData candleData) {
		if(candleData == null) {
			return false;
		}
		TickData fakeTick = DataCacheUtils.createFakeTickDataFromBarParameters(getInstrument(), feedDescriptor.getCreationPoint(), feedDescriptor.getTimeSession(), 
				candleData.getTime(), candleData.getOpen(), candleData.getClose(), candleData.getLow(), candleData.getHigh(), candleData.getVolume());
		return analyse(fakeTick);
	}
	
	@Override
	public boolean analyse(TickData data) {
		// Ticks not strictly later than the last accepted one are dropped, so a duplicate
		// timestamp or out-of-order tick never changes the line; the first tick after reset is
		// always accepted.
		if(data == null || (lastReceivedData != null && lastReceivedData.getTime() >= data.getTime())) {
			return false;
		}

		lastReceivedData = data;

		if(inProgressLine == null) {
			inProgressLine = createBasePoint(data);
			return false;
		}

		// Two branches: within the same time session the line is extended or turned; once the
		// session is crossed the in-progress line is closed by time and a fresh base point starts,
		// with no link to the previous line.
		if(canContinueByTime(inProgressLine.getTime(), data.getTime())) {
			// A line already finished from the end is never reopened; the next tick only starts
			// the following line from it.
			if(inProgressLine.isFinishedFromTheEnd() || !canContinueCurrentDataConstruction(inProgressLine, data)) {
				if(!inProgressLine.isFinishedFromTheEnd()) {
					//close kagi
					completeInProgressLine(inProgressLine, data);
					onNewBarCreated(inProgressLine);
				}

				lastCompletedLine = inProgressLine;
				inProgressLine = startNewInProgressLine(lastCompletedLine, data);
			} else {
				continueCurrentInProgressLine(inProgressLine, data);
			}

			return isAllDesiredDataLoaded();
		} 
		else {
			inProgressLine.setLastBarInTheBasePeriod(true);
			//to set correct time border for the chart use original instrument base period
			//or if  kagi formed on the ticks (period is infinite)
			inProgressLine.setEndTime(DataCacheUtils.getNextTradingSessionStart(inProgressLine.getEndTime(), isIfiniteBasePeriod() ? IFeedDescriptor.INFINITE_BASE_PERIOD : IFeedDescriptor.DEFAULT_BASE_PERIOD) - 1);
			//period exceeded, close workable bar and create next kagi point with new time borders

			if(!inProgressLine.isIndicationKagi()) {
				onNewBarCreated(inProgressLine);
			}

			// Clearing the completed line makes the next line behave like the very first one, so
			// its spans grow from its own open price only.
			lastCompletedLine = null;
			inProgressLine = createBasePoint(data);
			return isAllDesiredDataLoaded();
		}
	}

	private KagiData startNewInProgressLine(KagiData finishedKagi, TickData data) {
		double price = extractPrice(data);
		KagiData newInProgressKagi = new KagiData(finishedKagi.getEndTime() + 1, data.getTime(), price, price, price, price, extractVolume(data), 1,
				getTurnaroundAmount(price), null, null, null);

		// The top comes from the yang span when present, otherwise the yin span; the bottom the
		// other way round. At least one span is expected to be set here, or this throws a
		// NullPointerException.
		double prevTop = finishedKagi.getYangSpan() == null ? finishedKagi.getYinSpan()[1] : finishedKagi.getYangSpan()[1];
		double prevBottom = finishedKagi.getYinSpan() == null ? finishedKagi.getYangSpan()[0] : finishedKagi.getYinSpan()[0];

		// The new line always runs opposite to the finished one. Example with prevBottom 1.2000,
		// prevTop 1.2050 and a price of 1.1990 after a yang line: yang span 1.2000..1.2050 and yin
		// span 1.1990..1.2000.
		if(finishedKagi.isRising()) {
			//from yang to yin
			newInProgressKagi.setRising(false);
			double turnaroundPrice = price + getTurnaroundAmount(price);//kagi high done in creator
			newInProgressKagi.setTurnaroundPrice(turnaroundPrice);

			if(finishedKagi.getYangSpan() != null) {
				//finished kagi was yang and do not have yin span - we must create yinSpan and substitute yang for this one and create new yangSpan
				newInProgressKagi.setYangSpan(Math.max(price, prevBottom), prevTop);
				if(price < prevBottom) {
					//we have red line into finished yang - must create yin part of the line
					newInProgressKagi.setYinSpan(price, prevBottom);
				}
			} else {
				newInProgressKagi.setYinSpan(price, prevTop);
			}
		} else {
			//from yin to yang
			newInProgressKagi.setRising(true);
			// The new line opens, highs and lows at the current price, so getHigh() equals price
			// here.
			double turnaroundPrice = newInProgressKagi.getHigh() - getTurnaroundAmount(price);//kagi high done in creator
			newInProgressKagi.setTurnaroundPrice(turnaroundPrice);

			if(finishedKagi.getYinSpan() != null) {
				//finished kagi was yin which do not have yangSpan - we must create it and substitute yinSpan for current kagi and create new yinSpan for new in progress
				newInProgressKagi.setYinSpan(prevBottom, Math.min(prevTop, price));
				if(price > prevTop) {
					//we have green line into finished yin - must create yang part of the line
					newInProgressKagi.setYangSpan(prevTop, price);
				}
			} else {//finished kagi was yang
				newInProgressKagi.setYangSpan(prevBottom, price);
			}
		}

		return newInProgressKagi;
	}

	private void completeInProgressLine(KagiData kagi, TickData data) {
		kagi.setFinishedFromTheEnd(true);
		kagi.setElementTimeFinishedCurrentBar(data.getTime());

		double kagiTop = kagi.getYangSpan() == null ? kagi.getYinSpan()[1] : kagi.getYangSpan()[1];
		double kagiBottom = kagi.getYinSpan() == null ? kagi.getYangSpan()[0] : kagi.getYinSpan()[0];

		//If the last bar in the series is flipped up, then move the high down by the turn-around amount to indicate that 
		//it is the previous bar and not the current bar. Similarly, if the last bar flipped down, then adjust 
		//its low by adding the turn-around amount.
		Double turnaroundPrice = kagi.isRising() ? kagiTop - getTurnaroundAmount(extractPrice(data)) : kagiBottom + getTurnaroundAmount(extractPrice(data));

		kagi.setTurnaroundPrice(turnaroundPrice);
	}

	private void continueCurrentInProgressLine(KagiData inProgressKagi, TickData data) {
		double currentPrice = extractPrice(data);
		double turnaroundAmount = getTurnaroundAmount(currentPrice);
		
		if(inProgressKagi.getLow() > currentPrice) {
			inProgressKagi.setLow(currentPrice);
		}
		if(inProgressKagi.getHigh() < currentPrice) {
			inProgressKagi.setHigh(currentPrice);
		}
		inProgressKagi.setClose(currentPrice);
		inProgressKagi.setFormedElementsCount(inProgressKagi.getFormedElementsCount() + 1);
		inProgressKagi.setVolume(inProgressKagi.getVolume() + extractVolume(data));
		inProgressKagi.setEndTime(data.getTime());

		// No direction yet: the line has only its base price, and stays undecided until price
		// moves at least one turnaround amount away from the open.
		if(inProgressKagi.isRising() == null) {
			//the only way to enter here - is the second line after the start of the first yangSpan. On will be like in-progress kagi and continuing same else branch
			double creationPoint = inProgressKagi.getOpen();
			
			// Rounding to 10 digits keeps floating-point noise in the subtraction from hiding a
			// move of exactly the turnaround amount.
			if(StratUtils.round(Math.abs(creationPoint - currentPrice), 10) >= turnaroundAmount) {
				if(creationPoint > currentPrice) {
					//down -> create yin span
					inProgressKagi.setRising(false);
					inProgressKagi.setYinSpan(currentPrice, creationPoint);
				} else {
					//up -> create yang span
					inProgressKagi.setRising(true);
					inProgressKagi.setYangSpan(creationPoint, currentPrice);
				}

				Double turnaroundPrice = inProgressKagi.isRising()
						? inProgressKagi.getYangSpan()[1] - turnaroundAmount 
								: inProgressKagi.getYinSpan()[0] + turnaroundAmount;


						inProgressKagi.setTurnaroundPrice(turnaroundPrice);
			}//else - do nothing - this only possible path for the first point after begin of kagi
		} else {
			//calculate local maximum
			if(lastCompletedLine == null) {
				try {
					if(inProgressKagi.isRising() && inProgressKagi.getYangSpan()[1] < currentPrice) {
						inProgressKagi.setYangSpan(inProgressKagi.getYangSpan()[0], currentPrice);
					} else if(!inProgressKagi.isRising() && inProgressKagi.getYinSpan()[0] > currentPrice) {
						inProgressKagi.setYinSpan(currentPrice, inProgressKagi.getYinSpan()[1]);
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			} else {
				double inPrTop = inProgressKagi.getYangSpan() == null ? inProgressKagi.getYinSpan()[1] : inProgressKagi.getYangSpan()[1];
				double inPrBottom = inProgressKagi.getYinSpan() == null ? inProgressKagi.getYangSpan()[0] : inProgressKagi.getYinSpan()[0];
				double lastTop = lastCompletedLine.getYangSpan() == null ? lastCompletedLine.getYinSpan()[1] : lastCompletedLine.getYangSpan()[1];
				double lastBottom = lastCompletedLine.getYinSpan() == null ? lastCompletedLine.getYangSpan()[0] : lastCompletedLine.getYinSpan()[0];

				if(inProgressKagi.isRising() && inPrTop < currentPrice) {
					//set current in progress local max
					if(inProgressKagi.getYangSpan() != null) {
						//increase top
						inProgressKagi.setYangSpan(inProgressKagi.getYangSpan()[0], currentPrice);
					} else {
						//create the part, which goes up from the prev point, bearing the spaces, if any
						if(lastTop < currentPrice) {
							inProgressKagi.setYangSpan(lastTop, currentPrice);//no space, add the part
							inProgressKagi.setYinSpan(inPrBottom, lastTop);
						} else {
							//red in green from yin part from yang there is no red spaces less then current price -
							//since yin is counter rising then the thinest part made of the green from yang
							inProgressKagi.setYinSpan(inPrBottom, currentPrice);
						}
					}
				} else if(!inProgressKagi.isRising() && inPrBottom > currentPrice) {
					//set current in progress local min
					if(inProgressKagi.getYinSpan() != null) {
						//increase bottom
						inProgressKagi.setYinSpan(currentPrice, inProgressKagi.getYinSpan()[1]);
					} else {
						// Mirror of the rising case: the part below the previous bottom becomes
						// yin and the rest above stays yang.
						if(lastBottom > currentPrice) {
							//create the part which goes down from the prev point, bearing the spaces, if any
							inProgressKagi.setYinSpan(currentPrice, lastBottom);//no space, add the part
							inProgressKagi.setYangSpan(lastBottom, inPrTop);
						} else {
							//cover portion of the yin which already covered yang, since yang is furher than yin to the bottom
							//make full yang part, and new min become part of green for yin, but previous arguments comment will be valid
							inProgressKagi.setYangSpan(currentPrice, inPrTop);
						}
					}
				}
			}

			double newTop = inProgressKagi.getYangSpan() == null ? inProgressKagi.getYinSpan()[1] : inProgressKagi.getYangSpan()[1];
			double newBottom = inProgressKagi.getYinSpan() == null ? inProgressKagi.getYangSpan()[0] : inProgressKagi.getYinSpan()[0];

			// The turnaround price is recomputed after every tick from the possibly widened top or
			// bottom.
			Double turnaroundPrice = inProgressKagi.isRising() ? newTop - turnaroundAmount : newBottom + turnaroundAmount;
			inProgressKagi.setTurnaroundPrice(turnaroundPrice);
		}
	}

	@Override
	public boolean canContinueCurrentDataConstruction(IKagi currentData, TickData sourceData) {
		double price = extractPrice(sourceData);

		double turnaroundPrice = getTurnaroundAmount(price);

		// An undecided line can always continue, since it has no direction that could reverse.
		if(currentData.isRising() == null) {
			return true;
		} else {
			if(currentData.isRising()) {
				// Example for a rising line with high 1.2050 and amount 0.0010: 1.2040 still
				// continues, 1.2039 reverses.
				return currentData.getHigh() - turnaroundPrice <= price;
			} else {
				return currentData.getLow() + turnaroundPrice >= price;
			}
		}
	}

	private KagiData createBasePoint(TickData data) {
		long startTime = data.getTime();
		long endTime = data.getTime();

		// For tick sessions the start stays at the tick time; otherwise it is moved back to the
		// start of the session candle containing it.
		if(!Period.TICK.equals(feedDescriptor.getTimeSession())) {
			startTime = DataCacheUtils.getCandleStartFast(feedDescriptor.getTimeSession(), startTime);
		}
		double price = extractPrice(data);
		double volume = extractVolume(data);

		KagiData kagi = new KagiData(startTime, endTime, price, price, price, price, volume, 1, getTurnaroundAmount(price), null, null, null);
		return kagi;
	}

	private double extractPrice(TickData data) {
		if(OfferSide.ASK.equals(getOfferSide())) {
			return data.getAsk();
		}
		return data.getBid();
	}

	private double extractVolume(TickData data) {
		if(OfferSide.ASK.equals(getOfferSide())) {
			return data.getAskVolume();
		}
		return data.getBidVolume();
	}

	private double getTurnaroundAmount(double currentPrice) {
		// A fixed amount from the price range takes priority; the percent path is used only when
		// the amount is zero or negative, and turnaroundPercent is always -1 here.
		if (turnaroundAmount > 0) { //TODO!!!!!!! temporary
			return turnaroundAmount;
		}

		// MathContext takes a count of significant digits, not decimal places, so the tick scale
		// limits precision rather than decimals.
		return new BigDecimal(currentPrice).multiply(new BigDecimal(turnaroundPercent)).round(new MathContext(getInstrument().getTickScale())).doubleValue();
	}

	@Override
	protected void onNewBarCreated(IKagi data) {
		roundKagi((KagiData)data);
		
		super.onNewBarCreated(data);
		
		lastElementIndex++;
		// The index is advanced before the store, so slot 0 holds the first completed line. The
		// array length is the desired count, and storing past it throws an
		// ArrayIndexOutOfBoundsException.
		getResult()[getLastElementIndex()] = data;
	}

	@Override
	public int getLastElementIndex() {
		return lastElementIndex;
	}
	
	protected void resetResulArray() {
		result = new KagiData[getDesiredDatasCount()];
	}
	
	@Override
	public double getAccumulatedVolume() {
		if(inProgressLine != null) {
			return inProgressLine.getVolume();
		}
		return 0;
	}

	@Override
	public long getAccumulatedFEC() {
		if(inProgressLine != null) {
			return inProgressLine.getFormedElementsCount();
		}
		return 0;
	}
	
	@Override
	public double getCurrentMinimum() {
		// With no line in progress, the extreme values make any real price a new minimum.
		return inProgressLine == null ? Double.MAX_VALUE : inProgressLine.low;
	}
	
	@Override
	public double getCurrentMaximum() {
		// Double.MIN_VALUE is the smallest positive double, not the most negative one.
		return inProgressLine == null ? Double.MIN_VALUE : inProgressLine.high;
	}

	@Override
	public ITimedData getLastReceivedSourceData() {
		return lastReceivedData;
	}
	
	@Override
	public void reset() {
		resetResulArray();
		lastFiredData = null;
		inProgressLine = null;
		lastCompletedLine = null;
		lastReceivedData = null;
		lastElementIndex = -1;
	}
	
	@Override
	public boolean isAllDesiredDataLoaded() {
		return getLastElementIndex() + 1 >= getDesiredDatasCount();
	}

	@Override
	public IKagi getLastCompletedData() {
		return lastCompletedLine;
	}
	
	@Override
	public void setupLastData(IKagi data) {
		// Only KagiData can be restored, because later steps change it through its setters.
		if(data == null || !(data instanceof KagiData)) {
			throw new IllegalArgumentException("Incorrect kagi setup data!" + data);
		}
		
		reset();
		KagiData kagiData = (KagiData)data;
		inProgressLine = kagiData;
		
		long currentTime = FeedDataProvider.getDefaultInstance().getCurrentTime();
		//if kagi is not really finished now it will wait for the new data
		if(canContinueByTime(currentTime, kagiData.getEndTime())) {
			kagiData.setLastBarInTheBasePeriod(false);
		}
		// A placeholder tick at the restored end time makes analyse reject any tick not strictly
		// later.
		lastReceivedData = new TickData(kagiData.getEndTime(), 0, 0, 0, 0);
	}

	@Override
	public void setupLastData(IKagi lastCompletedLine, IKagi inProgressLine) {
		if(lastCompletedLine == null || inProgressLine == null) {
			throw new IllegalArgumentException("Incorrect kagi setup data!" + lastCompletedLine + ", " + inProgressLine);
		}
		setupLastData(inProgressLine);
		this.lastCompletedLine = (KagiData)lastCompletedLine;
		// The completed line is stored after reset, so it always goes to slot 0.
		lastElementIndex++;
		getResult()[getLastElementIndex()] = this.lastCompletedLine;
	}

	@Override
	public void setupLastData(IKagi[] lastKagis) {
		if(lastKagis == null || lastKagis.length == 0) {
			return;
		}
		
		if(lastKagis.length == 1 && lastKagis[0] != null) {
			setupLastData(lastKagis[0]);
		} else if(lastKagis.length > 1) {
			// Only the last two entries are used; earlier ones are ignored.
			IKagi previousKagi = lastKagis[lastKagis.length-2];
			IKagi currentKagi = lastKagis[lastKagis.length-1];
			
			if(previousKagi != null && currentKagi != null) {
				setupLastData(previousKagi, currentKagi);
			} else if(currentKagi != null) {
				setupLastData(currentKagi);
			}
		}
	}
	
	@Override
	public boolean isReady() {
		return getLastData() != null;
	}
	
	@Override
	public IKagi getInProgressLine() {
		// Indication lines are never handed out as the in-progress line.
		if(inProgressLine != null && inProgressLine.isIndicationKagi()) {
			return null;
		}
		roundKagi(inProgressLine);
		// A copy is returned so callers cannot change the live line; rounding, though, is applied
		// to the live line itself.
		return DataCacheUtils.copyBar(inProgressLine);
	}
	
	protected void roundKagi(KagiData kagi) {
		if(kagi == null) {
			return;
		}
		int scale = getInstrument().getTickScale();
		kagi.setOpen(StratUtils.round(kagi.getOpen(), scale));
		kagi.setHigh(StratUtils.round(kagi.getHigh(), scale));
		kagi.setLow(StratUtils.round(kagi.getLow(), scale));
		kagi.setClose(StratUtils.round(kagi.getClose(), scale));
		
		// Volume keeps four more decimal places than prices.
		kagi.setVolume(StratUtils.round(kagi.getVolume(), scale+4));
		kagi.setTurnaroundPrice(StratUtils.round(kagi.getTurnaroundPrice(), scale));
	}
	
	@Override
	public IKagi getLastData() {
		if(getInProgressLine() != null) {
			return getInProgressLine();
		}
		
		// Falls back to the newest completed line, or null if none is stored or the index is out
		// of range.
		return getResult() == null || getLastElementIndex() <= -1 || getLastElementIndex() >= getResult().length ? null : getResult()[getLastElementIndex()];
	}
}
