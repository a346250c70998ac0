/*
 * Holds one Kagi chart element: the inherited time range, OHLC, volume and formed-element count,
 * plus a turnaround price, a trend flag and up to two price spans, yang and yin, that meet at one
 * price. An element with a null trend and no spans is an indication element. validate() checks
 * which field combinations are allowed, and toBytes() runs it before writing a fixed layout. In
 * that layout prices are stored as integer tenths of a pip, and fromBytes() reads the same layout
 * back with the same pipValue. isYin and isYang classify a price against the spans and give the
 * shared meeting point to one side according to the trend.
 */
package com.dalralix.charts.data.datacache.kagi;

import com.dalralix.api.Instrument;
import com.dalralix.api.feed.IKagi;
import com.dalralix.api.util.DateUtils;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.priceaggregation.AbstractPriceAggregationData;
import com.dalralix.dds2.greed.agent.strategy.StratUtils;

import java.util.Arrays;

public class KagiData extends AbstractPriceAggregationData implements IKagi {

	/**
	 * Boxed so it can be null; toBytes writes 0 for null, and fromBytes always sets it from the
	 * stored value.
	 */
	private Double turnaroundPrice;

	/**
	 * Array of two elements [yangLow,yangHigh]
	 */
	private double[] yangSpan;

	/**
	 * Array of two elements [yinLow,yinHigh]
	 */
	private double[] yinSpan;
	/**
	 * Trend of the element: true is rising, false is falling, and null marks an indication
	 * element, which validate() requires to have neither span.
	 */
	private Boolean rising;

	public KagiData() {
		super();
	}

	public KagiData(long startTime, long endTime, double open, double close, double low, double high, double vol, long formedElementsCount, 
			double turnaroundPrice,
			Boolean rising,
			double[] yangSpan,
			double[] yinSpan) {
		super(startTime, endTime, open, close, low, high, vol, formedElementsCount);
		this.turnaroundPrice = turnaroundPrice;
		this.rising = rising;
		this.yangSpan = yangSpan;
		this.yinSpan = yinSpan;
	}

	public void setTurnaroundPrice(double turnaroundPrice) {
		this.turnaroundPrice = turnaroundPrice;
	}

	public double getTurnaroundPrice() {
		return turnaroundPrice;
	}

	@Override
	public Boolean isRising() {
		return rising;
	}

	public void setRising(Boolean rising) {
		this.rising = rising;
	}

	public double[] getYangSpan() {
		return yangSpan;
	}

	public void setYangSpan(double low, double high) {
		this.yangSpan = new double[] {low,high};
	}

	public double[] getYinSpan() {
		return yinSpan;
	}

	public void setYinSpan(double low, double high) {
		this.yinSpan = new double[] {low,high};
	}

	public boolean isYin(double price) {
		if (yinSpan == null || price <= 0 || Double.NaN == price) {
			return false;
		}
		// validate() requires two spans to meet at yinSpan[1] == yangSpan[0]; in a falling element
		// that point is left to yang, so the yin top is excluded here.
		if (yangSpan != null && !rising) {
			return yinSpan[0] <= price && price < yinSpan[1];
		} else {
			return yinSpan[0] <= price && price <= yinSpan[1];
		}
	}

	public boolean isYang(double price) {
		if (yangSpan == null || price <= 0 || Double.NaN == price) {
			return false;
		}
		// In a rising element with both spans the meeting point goes to yin instead, so yang's low
		// is excluded; e.g. yin [1.1100;1.1110], yang [1.1110;1.1120], rising: 1.1110 is yin, not
		// yang.
		if (yinSpan != null && rising) {
			return yangSpan[0] < price && price <= yangSpan[1];
		} else {				
			return yangSpan[0] <= price && price <= yangSpan[1];
		}
	}

	@Override
	public void fromBytes(int version, long fileStartTime, double pipValue, byte[] bytes, int off) {
		// Common fields come first, then the trend byte, then five 4-byte ints in the order
		// toBytes() writes them.
		off = fromBytesGeneral(version, pipValue, bytes, off);
		Byte b = getByte(bytes, off);  //is present byte
		// Byte.MIN_VALUE is the marker toBytes() writes for a null trend; any other value is read
		// through getBoolean.
		if(b == Byte.MIN_VALUE) {
			rising = null;
		} else {
			rising = getBoolean(bytes, off);
		}
		off++;

		// Undo the tenths-of-a-pip encoding and round to five decimals: stored 111141 with
		// pipValue 0.0001 gives 11114.1 pips, 1.11141 * 100000 + 0.5 truncates to 111141, so the
		// result is 1.11141.
		turnaroundPrice = (long)(((getInt(bytes, off) / 10.0) * pipValue * 100000 + 0.5))/100000.0;
		off += 4;

		double yangLow = (long)(((getInt(bytes, off) / 10.0) * pipValue * 100000 + 0.5))/100000.0;
		off += 4;
		double yangHigh = (long)(((getInt(bytes, off) / 10.0) * pipValue * 100000 + 0.5))/100000.0;
		off += 4;
		double yinLow = (long)(((getInt(bytes, off) / 10.0) * pipValue * 100000 + 0.5))/100000.0;
		off += 4;
		double yinHigh = (long)(((getInt(bytes, off) / 10.0) * pipValue * 100000 + 0.5))/100000.0;
		off += 4;
		// toBytes() writes 0 for a missing span, so a span is only assigned when both bounds
		// decode positive; otherwise the field keeps whatever value it already had.
		if(yangLow > 0 && yangHigh > 0) {
			yangSpan = new double[] {yangLow,yangHigh};
		}
		if(yinLow > 0 && yinHigh > 0) {
			yinSpan = new double[] {yinLow,yinHigh};
		}
	}

	/**
	 * Testing stuff 
	 */
	public static void main(String[] args) throws Exception {
		// Round trip: builds a falling element with only a yang span, rounds it, writes it with
		// pipValue 0.0001, reads it into a fresh object and prints both.
		KagiData kagi = new KagiData(1464556337210l, 1464556512745l, 1.11133, 1.11139, 1.11131, 1.11139, 30.26, 19, 1.11141, false, new double[] {1.11131,1.11144}, null);
		kagi = roundKagi(kagi);
		final byte[] kadiBytes = new byte[kagi.getBytesCount(5)];
		kagi.toBytes(5,  DataCacheUtils.getPACacheFileStartTime(kagi.getTime()), 0.0001, kadiBytes, 0);

		KagiData kagiFromBytes = new KagiData();
		kagiFromBytes.fromBytes(5,  DataCacheUtils.getPACacheFileStartTime(kagi.getTime()), 0.0001, kadiBytes, 0);

		// The decoded copy is rounded the same way so the two printed lines can be compared.
		roundKagi(kagiFromBytes);

		System.out.println(kagi);
		System.out.println(kagiFromBytes);
	}
	
	/**
	 * Rounds open, high, low, close and turnaround price to the EURUSD tick scale and volume to
	 * four more digits, in place, and returns the same object.
	 */
	private static KagiData roundKagi(KagiData kagi) {
		int scale = Instrument.EURUSD.getTickScale();
		kagi.setOpen(StratUtils.round(kagi.getOpen(), scale));
		kagi.setHigh(StratUtils.round(kagi.getHigh(), scale));
		kagi.setLow(StratUtils.round(kagi.getLow(), scale));
		kagi.setClose(StratUtils.round(kagi.getClose(), scale));
		kagi.setVolume(StratUtils.round(kagi.getVolume(), scale + 4));
		kagi.setTurnaroundPrice(StratUtils.round(kagi.getTurnaroundPrice(), scale));
		
		return kagi;
	}

	@Override
	public void toBytes(int version, long fileStartTime, double pipValue, byte[] buff, int off) {
		// Both length checks run before validate() and before any write, so a short buffer throws
		// with its contents untouched.
		if(buff.length < (off + getBytesCount(version))) {
			throw new ArrayIndexOutOfBoundsException("Buffer too short");
		}
		if(buff.length < off+57) {
			throw new ArrayIndexOutOfBoundsException("Buffer too short");
		}
		// Throws IllegalStateException for an inconsistent element before any of its bytes are
		// written.
		validate();
		off = toBytesGeneral(version, pipValue, buff, off);

		// A null trend is stored as Byte.MIN_VALUE, which fromBytes() maps back to null.
		if(rising == null) {
			off = putByte(buff, off, Byte.MIN_VALUE);
		} else {
			off = putBoolean(buff, off, rising);
		}
		// Prices are stored as rounded tenths of a pip: 1.11141 / 0.0001 * 10 = 111141; a null
		// turnaround price or a missing span is written as 0.
		off = putInt(buff, off, (turnaroundPrice == null ? 0 : (int)Math.round((turnaroundPrice / pipValue) * 10.0)));
		off = putInt(buff, off, (yangSpan == null ? 0 : (int)Math.round((yangSpan[0] / pipValue) * 10.0)));
		off = putInt(buff, off, (yangSpan == null ? 0 : (int)Math.round((yangSpan[1] / pipValue) * 10.0)));
		off = putInt(buff, off, (yinSpan == null ? 0 : (int)Math.round((yinSpan[0] / pipValue) * 10.0)));
		off = putInt(buff, off, (yinSpan == null ? 0 : (int)Math.round((yinSpan[1] / pipValue) * 10.0)));
	}

	public void validate() throws IllegalStateException {
		boolean yangPresent = yangSpan != null;
		boolean yinPresent = yinSpan != null;
		// No spans means an indication element: it must have no trend and must not be finished
		// from the end, and if any OHLCV value is positive then all four prices must be positive.
		if(!yangPresent && !yinPresent) {
			if(rising != null) {
				throw new IllegalStateException("Incorrect Kagi line! Yang and Yin spans are not present, but the trend is not null! " + toString());
			}
			if(isFinishedFromTheEnd()) {
				throw new IllegalStateException("Incorrect kagi line - cannot be finished from the end! " + toString());
			}
			if(open > 0 || close > 0 || high > 0 || low > 0 || vol > 0) {
				if(open <= 0 || close <= 0 || high <= 0 || low <= 0) {
					throw new IllegalStateException("Incorrect kagi line - should have OHLCV values set! " + toString());
				}
			}
		} else {

			// Once any span is present, the trend must be set, all four prices and the turnaround
			// price must be positive, and each present span must have low < high.
			if(rising == null) {
				throw new IllegalStateException("Incorrect Kagi line! Yang and/or Yin spans are present, but the trend is null! " + toString());
			}
			if(open <= 0 || close <= 0 || high <= 0 || low <= 0 || turnaroundPrice <= 0) {
				throw new IllegalStateException("Incorrect kagi line - should have OHLCV values set! " + toString());
			}
			if(yangPresent && !yinPresent) {
				if(yangSpan[0] >= yangSpan[1]) {
					throw new IllegalStateException("Kagi yang line's low is not correct against high ["+ yangSpan[0] + " >= " + yangSpan[1] + "] " + toString());
				}
			} else if(yinPresent && !yangPresent) {
				if(yinSpan[0] >= yinSpan[1]) {
					throw new IllegalStateException("Kagi yin line's low is not correct against high ["+ yinSpan[0] + " >= " + yinSpan[1] + "] " + toString());
				}
			} else if(yinPresent && yangPresent) {
				// With both spans, yin must end exactly where yang begins, compared as doubles
				// with no tolerance.
				if(yinSpan[1] != yangSpan[0]) {
					throw new IllegalStateException("Kagi yin/yang intersection point not correct! yin high ["+ yinSpan[1] + "] != yang low ["+ yangSpan[0] + "]. " +  toString());
				}
				if(yangSpan[0] >= yangSpan[1]) {
					throw new IllegalStateException("Kagi yang line's low is not correct against high ["+ yangSpan[0] + " >= " + yangSpan[1] + "] " + toString());
				}
				if(yinSpan[0] >= yinSpan[1]) {
					throw new IllegalStateException("Kagi yin line's low is not correct against high ["+ yinSpan[0] + " >= " + yinSpan[1] + "] " + toString());
				}
			}
		}
	}

	@Override
	public int getBytesCount(int version) {
		return getLength(version);
	}

	/**
	 * The version is ignored, so every version uses the same size.
	 */
	public static int getLength(int version) {
		return 78;
	}

	/**
	 * True for elements without a trend, which validate() accepts only when neither span is set.
	 */
	public boolean isIndicationKagi() {
		return rising == null;
	}

	/**
	 * Adds the trend, turnaround price and span contents to the inherited hash, matching the
	 * fields equals() compares.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((rising == null) ? 0 : rising.hashCode());
		result = prime * result + ((turnaroundPrice == null) ? 0 : turnaroundPrice.hashCode());
		result = prime * result + Arrays.hashCode(yangSpan);
		result = prime * result + Arrays.hashCode(yinSpan);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		KagiData other = (KagiData) obj;
		if (rising == null) {
			if (other.rising != null)
				return false;
		} else if (!rising.equals(other.rising))
			return false;
		if (turnaroundPrice == null) {
			if (other.turnaroundPrice != null)
				return false;
		} else if (!turnaroundPrice.equals(other.turnaroundPrice))
			return false;
		// Spans are compared by content, so distinct arrays with equal bounds count as equal.
		if (!Arrays.equals(yangSpan, other.yangSpan))
			return false;
		if (!Arrays.equals(yinSpan, other.yinSpan))
			return false;
		return true;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(time)
		.append("/")
		.append(DateUtils.format(time))
		.append(", O=")
		.append(open)
		.append(", H=")
		.append(high)
		.append(", L=")
		.append(low)
		.append(", C=")
		.append(close)
		.append(", V=")
		.append(vol)
		.append(", rising=")
		.append(rising)
		.append(", fec=")
		.append(formedElementsCount);
		
		// The notation follows isYin and isYang: ')' or '(' marks the meeting point as excluded
		// from that span, while ']' or '[' marks an included bound.
		if(yinSpan != null) {
			sb.append(", yin["+yinSpan[0]+";"+yinSpan[1]);
			if(rising != null && !rising) {
				if(yangSpan == null) {
					sb.append("]");
				} else {
					sb.append(")");
				}
			} else {
				sb.append("]");
			}
		}
		
		if(yangSpan != null) {
			sb.append(", yang");
			if(rising != null && rising) {
				if(yinSpan == null) {
					sb.append("[");
				} else {
					sb.append("(");
				}
			} else {
				sb.append("[");
			}
			sb.append(yangSpan[0]+";"+yangSpan[1]+"]");
		}
		
		sb.append(", ")
		.append(endTime)
		.append("/")
		.append(DateUtils.format(endTime));
		return sb.toString();
	}

	@Override
	public KagiData clone() {
		return (KagiData) super.clone();
	}
}
