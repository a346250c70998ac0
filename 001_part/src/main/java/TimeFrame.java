import com.dalralix.api.Period;
import com.dalralix.api.Unit;

/**
 * A bar periodicity together with its interval.
 */
class TimeFrame
{
	private Periodicity _periodicity;
	private int _interval;
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	public TimeFrame()
	{
		// Defaults to one-minute bars.
		this(Periodicity.MINUTE, 1);
	}
	public TimeFrame(Periodicity periodicity, int interval)
	{
		_periodicity = periodicity;
		_interval = interval;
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
		// TICK and RANGE bars have no time unit, so getUnit returns null for them.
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
				
			// TICK and RANGE land here; callers must handle null.
			default:
				return null;
		}
	}
	
	public Period toPeriod()
	{
		Unit unit = getUnit();
		// No custom Period exists for tick or range bars, so null is passed on to the caller.
		if (unit == null)
		{
			return null;
		}
		
		// Interval is passed as is, e.g. HOUR with interval 4 yields a four-hour period; it is not
		// checked here.
		return Period.createCustomPeriod(unit, _interval);
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public String toString()
	{
		// Throws NullPointerException if periodicity was set to null.
		return String.format("%d %s", _interval, _periodicity.toString());
	}
}
