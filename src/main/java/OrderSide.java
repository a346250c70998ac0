/**
 * Order direction; Order maps each to buy or sell commands.
 */
enum OrderSide
{
	BUY,
	SELL
}
