/*
 * Static conversion helpers: seconds to milliseconds, objects to Instrument, epoch milliseconds to
 * and from date-time text in a named zone, and reading a dotted class name from class-file bytes.
 */
package com.dalralix.dds2.greed.util;

import com.dalralix.api.Instrument;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.objectweb.asm.ClassReader;

public class CommonHelpers {

    /**
     * The multiplication is done in long, so large values do not overflow int: 3000000 s becomes
     * 3000000000 ms.
     */
    public static long getTimeJForex(int time) {
        return new Long(time * 1000L);
    }

    /**
     * The cast applies before the multiplication, so fractional seconds are dropped: 1.9 becomes
     * 1000 ms.
     */
    public static long getTimeJForex(double time) {
        return (long) time * 1000L;
    }

    /**
     * Null input gives null. Text containing the pair separator is parsed with fromString. Other
     * text must match an enum constant name exactly, or the result is null.
     */
    public static Instrument toInstrument(Object object) {
        Instrument result;
         if( null == object) {
            result = null;
        } else {
             String name = object.toString();
             if( name.contains(Instrument.getPairsSeparator())) {
                 result = Instrument.fromString(name);

             } else {
             try {
                 result = Instrument.valueOf(name);
             } catch (IllegalArgumentException e) {
                 result = null;
             }
             }
         }
        return result;
    }

    /**
     * A new formatter is built on every call. An unrecognized zone ID falls back to GMT, which is
     * how TimeZone.getTimeZone behaves.
     */
    public static String toStr(long time, final String pTimeZone) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") {
            { this.setTimeZone(TimeZone.getTimeZone(pTimeZone)); }
        };
        return sdf.format(Long.valueOf(time));
    }

    public static Date parse(String time, final String pTimeZone) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") {
            { this.setTimeZone(TimeZone.getTimeZone(pTimeZone)); }
        };

        // On unparseable text the stack trace is printed and null is returned.
        try {
            return sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String printClassName(byte[] typeAsByte) {
        // ClassReader reports the internal name with slashes, so "java/lang/String" becomes
        // "java.lang.String".
        return new ClassReader( typeAsByte).getClassName().replace("/", ".");

    }

}
