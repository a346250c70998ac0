/*
 * Copies a quote's time, ask and bid prices, and their volumes from an engine ITick. Each volume
 * is turned into a long by Convert.toVolume.
 */
import com.dalralix.api.ITick;

final class Tick
{
	private long _time;
	private double _ask;
	private long _askVolume;
	private double _bid;
	private long _bidVolume;
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	public Tick(ITick bar)
	{
		this(bar.getTime(),
				bar.getAsk(),
				bar.getAskVolume(),
				bar.getBid(),
				bar.getBidVolume());
	}
	/**
	 * Volumes arrive as doubles and are stored as longs, so getBidVolume returns the converted
	 * long widened back to double.
	 */
	public Tick(long time, double ask, double askVolume, double bid, double bidVolume)
	{
		_time = time;
		_ask = ask;
		_askVolume = Convert.toVolume(askVolume);
		_bid = bid;
		_bidVolume = Convert.toVolume(bidVolume);
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	public long getTime()
	{
	    return _time;
	}
	
	public double getAsk()
	{
	    return _ask;
	}
	public long getAskVolume()
	{
	    return _askVolume;
	}
	
	public double getBid()
	{
	    return _bid;
	}
	public double getBidVolume()
	{
	    return _bidVolume;
	}
}
