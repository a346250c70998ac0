import java.util.List;

// Contains sets of bars of the history request.
final class BarsCollector
{
    /**
     * Stays null until set, so null means these bars have not arrived yet; isCompleted relies on
     * that.
     */
    private List<Bar> _askBars;
    private List<Bar> _bidBars;

    private boolean _needAskBars;
    private boolean _needBidBars;

    /*
     * @param isAsksNeeded whether ask bars are needed
     * @param isBidsNeeded whether bid bars are needed
     */
    public BarsCollector(boolean isAsksNeeded, boolean isBidsNeeded)
    {
        _needAskBars = isAsksNeeded;
        _needBidBars = isBidsNeeded;
    }

    public List<Bar> getAskBars()
    {
        return _askBars;
    }

    public void setAskBars(List<Bar> bars)
    {
        _askBars = bars;
    }

    public List<Bar> getBidBars()
    {
        return _bidBars;
    }

    public void setBidBars(List<Bar> bars)
    {
        _bidBars = bars;
    }

    public boolean isCompleted()
    {
        // Complete once every requested side is non-null; a side not needed is ignored, and with
        // neither needed it is complete at once.
        if ((_needAskBars && _askBars == null) || (_needBidBars && _bidBars == null))
            return false;
        return true;
    }
}
