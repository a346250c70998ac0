import com.dalralix.api.Instrument;
import com.dalralix.api.JFTimeZone;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

// Convertation routines.
final class Convert
{
    /**
     * US locale fixes '.' as decimal separator and ',' as grouping, regardless of the system
     * locale.
     */
    private static final NumberFormat _numberFormat = NumberFormat.getNumberInstance(Locale.US);

    static
    {
        // Formatting always prints at least five decimals, e.g. 1.2 becomes "1.20000"; maximum
        // stays at the format default.
        _numberFormat.setMinimumFractionDigits(5);
    }

    /*
     * Parses the given string argument as a double-precision floating point value.
     * @param value a string to be parsed.
     * @return the double value represented by the string argument.
     */
    public static double toDouble(String value)
        throws ParseException
    {
        // Parses the leading number and ignores trailing text, e.g. "1.5abc" gives 1.5; throws if
        // no number starts the string.
        return _numberFormat.parse(value).doubleValue();
    }

    /*
     * Returns a string presentation of double-precision floating point value.
     * @param value value to format in string representation.
     * @return string presentation of double-precision floating point value.
     */
    public static String toString(double value)
    {
        return _numberFormat.format(value);
    }

    /*
     * Returns price stream type by integer value.
     * @param value integer value to make convertation.
     * @return price stream type of enum value.
     */
    public static GetQuotesMethod toGetQuotesMethod(int value)
    {
        // 1 is ask, 2 is bid; every other value, including 0 and negatives, maps to LAST.
        switch (value)
        {
            case 1:
                return GetQuotesMethod.ASK;
            case 2:
                return GetQuotesMethod.BID;
            default:
                return GetQuotesMethod.LAST;
        }
    }

    /*
     * Returns long value of volume of amount value.
     * @param quantity amount value of volume to make convertation.
     * @return long value of volume of given amount.
     */
    public static long toVolume(double quantity)
    {
        // Quantity is in millions of units, e.g. 0.25 becomes 250000; rounding is half up.
        return Math.round(quantity * 1E6);
    }

    /*
     * Returns time zone by name of time zone.
     * @param value name of time zone.
     * @return time zone.
     */
    public static JFTimeZone toTimeZone(String value)
        throws Exception
    {
        try
        {
            // An unknown name or null both become the same "Unknown time zone" exception.
            return JFTimeZone.valueOf(value);
        }
        catch (Exception ex)
        {
            throw new Exception("Unknown time zone: " + value);
        }
    }

    /*
     * Returns instrument by name of instrument.
     * @param value name of instrument.
     * @return instrument.
     */
    public static Instrument toInstrument(String value)
        throws Exception
    {
        Instrument instrument = Instrument.fromString(value);
        if (instrument == null)
            throw new Exception("Unknown symbol " + value);
        return instrument;
    }

    /*
     * Returns time frame by periodicity name and bar size.
     * @param periodicity name of periodicity.
     * @param interval bar size.
     * @param timeZone name of time zone the bars start in, e.g. "UTC" or "EET".
     * @return time frame.
     */
    public static TimeFrame toTimeFrame(String periodicity, String interval, String timeZone)
        throws Exception
    {
        // Throws NumberFormatException on non-numeric interval and an exception on an unknown time
        // zone.
        int barSize = Integer.parseInt(interval);
        // Upper-cased first so the periodicity name matches the enum regardless of case.
        Periodicity period = Periodicity.valueOf(periodicity.toUpperCase());
        return new TimeFrame(period, barSize, toTimeZone(timeZone));
    }
}
