/**
 * Order kinds; each pairs with a side to pick an engine command.
 */
enum OrderType
{
	MARKET,
	LIMIT,
	STOP,
	STOPLIMIT
}
