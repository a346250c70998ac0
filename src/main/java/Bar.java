import com.dalralix.api.IBar;

/**
 * One bar of history as the bridge sends it; the volume is stored in units.
 */
final class Bar
{
	private long _time;
	private double _open;
	private double _high;
	private double _low;
	private double _close;
	private long _volume;
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	public Bar(IBar bar)
	{
		this(bar.getTime(),
				bar.getOpen(),
				bar.getHigh(),
				bar.getLow(),
				bar.getClose(),
				bar.getVolume());
	}
	public Bar(long time, double open, double high, double low, double close, double volume)
	{
		_time = time;
		_open = open;
		_high = high;
		_low = low;
		_close = close;
		// Volume arrives in millions, as tick volumes do, and is stored in units.
		_volume = Convert.toVolume(volume);
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	public long getTime()
	{
		return _time;
	}
	
	public double getOpen()
	{
		return _open;
	}
	
	public double getHigh()
	{
		return _high;
	}
	
	public double getLow()
	{
		return _low;
	}
	
	public double getClose()
	{
		return _close;
	}
	
	public long getVolume()
	{
		return _volume;
	}
}
