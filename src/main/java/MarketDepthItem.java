/**
 * Mutable value holding one market depth row: its row number, price and size, each of which can be
 * changed after construction. toString prints only the price and size, leaving out the row number.
 * It is the item passed to IMarketDepthListener.onMarketDepth along with the instrument and the
 * ask/bid flag.
 */
final class MarketDepthItem
{
    private int _rowNumber;
    private double _price;
    private double _size;

    public MarketDepthItem(int rowNumber, double price, double size)
    {
        _rowNumber = rowNumber;
        _price = price;
        _size = size;
    }

    public void setRowNumber(int rowNumber)
    {
        _rowNumber = rowNumber;
    }

    public int getRowNumber()
    {
        return _rowNumber;
    }

    public void setPrice(double price)
    {
        _price = price;
    }

    public double getPrice()
    {
        return _price;
    }

    public void setSize(double size)
    {
        _size = size;
    }

    public double getSize()
    {
        return _size;
    }

    @Override
    public String toString()
    {
        return "Price: " + _price + ", Size: " + _size;
    }

}
