// Represents historical data request with predefined date range.
final class DateRangeHistoryRequest extends HistoryRequest
{
    /**
     * Passed through as given; no check that start precedes end.
     */
    private long _startDate; // The start date of request.
    private long _endDate; // The end date of request.

    public long getStartDate()
    {
        return _startDate;
    }

    public void setStartDate(long date)
    {
        _startDate = date;
    }

    public long getEndDate()
    {
        return _endDate;
    }

    public void setEndDate(long date)
    {
        _endDate = date;
    }

    /*
     * Gets the textual form of history request.
     */
    @Override
    public String toString()
    {
        // Fails with a NullPointerException if instrument, time frame or side is unset; dates
        // print as raw numbers.
        return String.format("%s %s %s %d - %d", getInstrument().toString(), getTimeFrame().toString(), getSide().toString(), getStartDate(), getEndDate());
    }
}
