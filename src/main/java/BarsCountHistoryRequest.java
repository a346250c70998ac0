// Represents historical data request with predefined bars count.
final class BarsCountHistoryRequest extends HistoryRequest
{
    /**
     * Passed through as given; toString prints it as a raw number.
     */
    private long _date; // The date of request.
    private int _barsCount; // Number of bars.

    public long getDate()
    {
        return _date;
    }

    public void setDate(long date)
    {
        _date = date;
    }

    public int getBarsCount()
    {
        return _barsCount;
    }

    public void setBarsCount(int count)
    {
        _barsCount = count;
    }

    /*
     * Gets the textual form of history request.
     */
    @Override
    public String toString()
    {
        // Fails with a NullPointerException if instrument, time frame or side is unset.
        return String.format("%s %s %s %d (date: %d)", getInstrument().toString(), getTimeFrame().toString(), getSide().toString(), getBarsCount(), getDate());
    }
}
