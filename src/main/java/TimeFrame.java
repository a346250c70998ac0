/*
 * Describes a bar size as a periodicity plus an interval, and converts time-based sizes into an
 * engine Period. getUnit maps each time periodicity to its Unit and returns null for TICK and
 * RANGE. toPeriod passes that null on instead of building a period, so callers check isNtb or the
 * null result first. The time zone defaults to UTC and cannot be changed after construction.
 */
import com.dalralix.api.JFTimeZone;
import com.dalralix.api.Period;
import com.dalralix.api.Unit;

/**
 * A bar periodicity together with its interval and the time zone its bars start in.
 */
class TimeFrame
{
	private Periodicity _periodicity;
	private int _interval;
	private JFTimeZone _timeZone;
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	public TimeFrame()
	{
		// Defaults to one-minute bars in UTC.
		this(Periodicity.MINUTE, 1);
	}
	public TimeFrame(Periodicity periodicity, int interval)
	{
		this(periodicity, interval, JFTimeZone.UTC);
	}
	public TimeFrame(Periodicity periodicity, int interval, JFTimeZone timeZone)
	{
		_periodicity = periodicity;
		_interval = interval;
		_timeZone = timeZone;
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////

	public Periodicity getPeriodicity()
	{
		return _periodicity;
	}
	public void setPeriodicity(Periodicity value)
	{
		_periodicity = value;
	}
	
	public int getInterval()
	{
		return _interval;
	}
	public void setInterval(int value)
	{
		_interval = value;
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	// True for tick and range periodicities, which have no time unit.
	public boolean isNtb()
	{
		if (_periodicity == Periodicity.TICK
				|| _periodicity == Periodicity.RANGE)
		{
			return true;
		}
		return false;
	}
	
	public Unit getUnit()
	{
		switch (_periodicity)
		{
			case SECOND:
				return Unit.Second;
				
			case MINUTE:
				return Unit.Minute;
				
			case HOUR:
				return Unit.Hour;
				
			case DAY:
				return Unit.Day;
				
			case WEEK:
				return Unit.Week;
				
			case MONTH:
				return Unit.Month;
				
			case YEAR:
				return Unit.Year;
				
			// Only TICK and RANGE reach here, the same two that isNtb reports.
			default:
				return null;
		}
	}
	
	public Period toPeriod()
	{
		Unit unit = getUnit();
		if (unit == null)
		{
			return null;
		}
		
		// Example: HOUR with interval 4 and the default zone gives a custom four-hour period in
		// UTC.
		return Period.createCustomPeriod(unit, _interval, _timeZone);
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public String toString()
	{
		// Example output "5 MINUTE"; throws NullPointerException if periodicity was set to null.
		return String.format("%d %s", _interval, _periodicity.toString());
	}
}
