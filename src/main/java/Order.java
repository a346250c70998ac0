/*
 * Holds an order's fields behind plain getters and setters and translates between its type and
 * side pair and the engine's OrderCommand in both directions. getOrderCommand combines the two
 * fields into one command, while the static getOrderType and getOrderSide split a command back
 * into them. The three switches must change together to keep that round trip consistent. STOPLIMIT
 * maps to the bid- and ask-triggered stop commands.
 */
import com.dalralix.api.IEngine.OrderCommand;

/**
 * Order fields mapped to and from the Dalralix OrderCommand; the type and side together pick
 * exactly one command.
 */
final class Order
{
	private String _id;
	private String _symbol;
	private OrderType _type;
	private OrderSide _side;
	private double _price;
	private double _stopPrice;
	private int _quantity;
	private long _goodTillTime;
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	public String getId()
	{
		return _id;
	}
	public void setId(String value)
	{
		_id = value;
	}
	
	public String getSymbol()
	{
		return _symbol;
	}
	public void setSymbol(String value)
	{
		_symbol = value;
	}
	
	public OrderType getType()
	{
		return _type;
	}
	public void setType(OrderType value)
	{
		_type = value;
	}
	
	public OrderSide getSide()
	{
		return _side;
	}
	public void setSide(OrderSide value)
	{
		_side = value;
	}
	
	public double getPrice()
	{
		return _price;
	}
	public void setPrice(double value)
	{
		_price = value;
	}
	
	public double getStopPrice()
	{
		return _stopPrice;
	}
	public void setStopPrice(double value)
	{
		_stopPrice = value;
	}
	
	public int getQuantity()
	{
		return _quantity;
	}
	public void setQuantity(int value)
	{
		_quantity = value;
	}
	
	public long getGoodTillTime()
	{
		return _goodTillTime;
	}
	public void setGoodTillTime(long value)
	{
		_goodTillTime = value;
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	public OrderCommand getOrderCommand() throws Exception
	{
		// Switching on a null _type throws NullPointerException, so type must be set first; any
		// _side other than BUY, null included, picks the sell variant.
		switch (_type)
		{
			case MARKET:
				return _side == OrderSide.BUY
						? OrderCommand.BUY
						: OrderCommand.SELL;
				
			case LIMIT:
				// Example: type LIMIT with side SELL fails the BUY test and yields SELLLIMIT.
				return _side == OrderSide.BUY
						? OrderCommand.BUYLIMIT
						: OrderCommand.SELLLIMIT;
				
			case STOP:
				return _side == OrderSide.BUY
						? OrderCommand.BUYSTOP
						: OrderCommand.SELLSTOP;
				
			case STOPLIMIT:
				return _side == OrderSide.BUY
						? OrderCommand.BUYSTOP_BYBID
						: OrderCommand.SELLSTOP_BYASK;
				
			// Not reached with the four current OrderType constants; it only fires if a constant
			// is added without a case here.
			default:
				throw new Exception("Unsupported order type: " + _type.toString());
		}
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	public static OrderType getOrderType(OrderCommand command) throws Exception
	{
		// Any command outside the eight listed ends in the default throw, and a null command makes
		// the switch throw NullPointerException.
		switch (command)
		{
			case BUY:
			case SELL:
				return OrderType.MARKET;
				
			case BUYLIMIT:
			case SELLLIMIT:
				return OrderType.LIMIT;
				
			case BUYSTOP:
			case SELLSTOP:
				return OrderType.STOP;
				
			case BUYSTOP_BYBID:
			case SELLSTOP_BYASK:
				return OrderType.STOPLIMIT;
				
			default:
				throw new Exception("Unsupported order command: " + command.toString());
		}
	}
	
	/**
	 * Example: SELLSTOP_BYASK yields SELL here and STOPLIMIT from getOrderType, which
	 * getOrderCommand turns back into SELLSTOP_BYASK.
	 */
	public static OrderSide getOrderSide(OrderCommand command) throws Exception
	{
		switch (command)
		{
			case BUY:
			case BUYLIMIT:
			case BUYSTOP:
			case BUYSTOP_BYBID:
				return OrderSide.BUY;
			
			case SELL:
			case SELLLIMIT:
			case SELLSTOP:
			case SELLSTOP_BYASK:
				return OrderSide.SELL;
				
			default:
				throw new Exception("Unsupported order command: " + command.toString());
		}
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public String toString()
	{
		// Calls toString on _side and _type, so it throws if either is unset; %f prints both
		// prices with six decimals.
		return String.format("%s - %s %s %s %d @ %f (StopPrice: %f. GTD: %d)",
				_id, _side.toString(), _symbol, _type.toString(), _quantity, _price, _stopPrice, _goodTillTime);
	}
}
