/*
 * Abstract holder for the parameters of one history query: the instrument, time frame, offer side,
 * the IHistory source and the IBarsListener that receives the bars. All values are set through
 * plain setters. getPeriod converts the stored time frame, so setTimeFrame must be called first. A
 * retry counter tracks repeated attempts at the same request.
 */
import com.dalralix.api.IHistory;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;

abstract class HistoryRequest
{
    final int MaxRetries = 10;

    private Instrument _instrument;
    private TimeFrame _timeFrame;
    private OfferSide _side;
    private IBarsListener _listener;
    private IHistory _history;
    private int _retriesCount;

    public Instrument getInstrument()
    {
        return _instrument;
    }

    public void setInstrument(Instrument instrument)
    {
        _instrument = instrument;
    }

    public TimeFrame getTimeFrame()
    {
        return _timeFrame;
    }

    public void setTimeFrame(TimeFrame value)
    {
        _timeFrame = value;
    }

    public Period getPeriod()
    {
        return _timeFrame.toPeriod();
    }

    public OfferSide getSide()
    {
        return _side;
    }

    public void setSide(OfferSide side)
    {
        _side = side;
    }

    public IBarsListener getListener()
    {
        return _listener;
    }

    public void setListener(IBarsListener listener)
    {
        _listener = listener;
    }

    public IHistory getHistory()
    {
        return _history;
    }

    public void setHistory(IHistory history)
    {
        _history = history;
    }

    public int getRetriesCount()
    {
        return _retriesCount;
    }

    public boolean nextRetry()
    {
        // The counter is incremented before the test and is never reset, so calls 1 to 10 return
        // true and the 11th and every later call return false.
        _retriesCount++;
        if (_retriesCount <= MaxRetries)
            return true;
        else
            return false;
    }

}
