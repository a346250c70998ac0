/**
 * Bar units; TimeFrame treats TICK and RANGE as having no time unit.
 */
enum Periodicity
{
	TICK,
	RANGE,
	SECOND,
	MINUTE,
	HOUR,
	DAY,
	WEEK,
	MONTH,
	YEAR
}
