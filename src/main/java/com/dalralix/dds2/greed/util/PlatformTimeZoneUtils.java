/*
 * Turns platform time zones into text for the interface: localized names from resource keys, JDK
 * display names, and a description that also shows a given instant in that zone. Names go through
 * a fixed, enum-keyed map of localization keys built once when the class loads. Formatting uses
 * one SimpleDateFormat per thread, since that class keeps mutable state and must not be shared
 * between threads.
 */
package com.dalralix.dds2.greed.util;

import com.dalralix.api.JFTimeZone;
import com.dalralix.ui.l10n.LocalizationManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.EnumMap;
import java.util.Map;
import java.util.TimeZone;

public class PlatformTimeZoneUtils {
    /**
     * Filled once at class initialization by getJavaNameKeyMap and read by getTimeZoneName.
     */
    private static Map<JFTimeZone, String> javaNameKeyMap = getJavaNameKeyMap();

    /**
     * Each thread gets its own format, made on first get with a day-month-year, 24-hour pattern;
     * callers set its zone before use, as getLongDescription does.
     */
    public static final ThreadLocal<DateFormat> DATE_FORMAT_THREAD_LOCAL = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            return dateFormat;
        }
    };

    public static String getShortTimeZoneName(JFTimeZone timeZone) {
        // Passing false gives the standard-time short name, even when daylight time is in effect.
        return timeZone.getTimeZone().getDisplayName(false, TimeZone.SHORT);
    }

    private static Map<JFTimeZone, String> getJavaNameKeyMap() {
        // EnumMap keeps entries in the enum's declaration order and looks up by constant; only the
        // zones put here have a key.
        Map<JFTimeZone, String> map = new EnumMap<>(JFTimeZone.class);
        map.put(JFTimeZone.LINT, "preferences.general.tz.utc.plus14");
        map.put(JFTimeZone.PHOT, "preferences.general.tz.utc.plus13");
        map.put(JFTimeZone.MIT, "preferences.general.tz.utc.plus13dt");
        map.put(JFTimeZone.MHT, "preferences.general.tz.utc.plus12");
        map.put(JFTimeZone.NZ, "preferences.general.tz.utc.plus12dt");
        map.put(JFTimeZone.VLAT, "preferences.general.tz.utc.plus11");
        map.put(JFTimeZone.AEST, "preferences.general.tz.utc.plus10");
        map.put(JFTimeZone.AEDT, "preferences.general.tz.utc.plus10dt");
        map.put(JFTimeZone.JST, "preferences.general.tz.utc.plus9");
        map.put(JFTimeZone.CTT, "preferences.general.tz.utc.plus8");
        map.put(JFTimeZone.KRAT, "preferences.general.tz.utc.plus7");
        map.put(JFTimeZone.OMST, "preferences.general.tz.utc.plus6.omst");
        map.put(JFTimeZone.KGT, "preferences.general.tz.utc.plus6");
        map.put(JFTimeZone.IST, "preferences.general.tz.utc.plus5.30");
        map.put(JFTimeZone.YEKT, "preferences.general.tz.utc.plus5.yekt");
        map.put(JFTimeZone.AZT, "preferences.general.tz.utc.plus4dt");
        map.put(JFTimeZone.MSK, "preferences.general.tz.utc.plus3.msk");
        map.put(JFTimeZone.EAT, "preferences.general.tz.utc.plus3");
        map.put(JFTimeZone.CAT, "preferences.general.tz.utc.plus2");
        map.put(JFTimeZone.EET, "preferences.general.tz.utc.plus2dt");
        map.put(JFTimeZone.WAT, "preferences.general.tz.utc.plus1");
        map.put(JFTimeZone.CET, "preferences.general.tz.utc.plus1dt");
        map.put(JFTimeZone.UTC, "preferences.general.tz.utc");
        map.put(JFTimeZone.WET, "preferences.general.tz.utc.dt");
        map.put(JFTimeZone.EGT, "preferences.general.tz.utc.minus1");
        map.put(JFTimeZone.AZOT, "preferences.general.tz.utc.minus1dt");
        map.put(JFTimeZone.FNT, "preferences.general.tz.utc.minus2");
        map.put(JFTimeZone.ART, "preferences.general.tz.utc.minus3");
        map.put(JFTimeZone.BRT, "preferences.general.tz.utc.minus3dt");
        map.put(JFTimeZone.AST, "preferences.general.tz.utc.minus4");
        map.put(JFTimeZone.ADT, "preferences.general.tz.utc.minus4dt");
        map.put(JFTimeZone.EST, "preferences.general.tz.utc.minus5");
        map.put(JFTimeZone.EDT, "preferences.general.tz.utc.minus5dt");
        map.put(JFTimeZone.CST, "preferences.general.tz.utc.minus6");
        map.put(JFTimeZone.CDT, "preferences.general.tz.utc.minus6dt");
        map.put(JFTimeZone.MST, "preferences.general.tz.utc.minus7");
        map.put(JFTimeZone.MDT, "preferences.general.tz.utc.minus7dt");
        map.put(JFTimeZone.PST, "preferences.general.tz.utc.minus8");
        map.put(JFTimeZone.PAST, "preferences.general.tz.utc.minus8dt");
        map.put(JFTimeZone.GAMT, "preferences.general.tz.utc.minus9");
        map.put(JFTimeZone.AKST, "preferences.general.tz.utc.minus9dt");
        map.put(JFTimeZone.HST, "preferences.general.tz.utc.minus10");
        map.put(JFTimeZone.HAST, "preferences.general.tz.utc.minus10dt");
        map.put(JFTimeZone.SST, "preferences.general.tz.utc.minus11");
        map.put(JFTimeZone.PACIFIC12, "preferences.general.tz.utc.minus12");
        return map;
    }

    public static String getTimeZoneName(JFTimeZone zone) {
        // A zone absent from the map gives a null key to LocalizationManager.getText.
        return LocalizationManager.getText(javaNameKeyMap.get(zone));
    }

    public static TimeZone getTimeZone(JFTimeZone zone) {
        return zone.getTimeZone();
    }

    public static JFTimeZone getDefault() {
        return JFTimeZone.UTC;
    }

    public static String getShortDescription(JFTimeZone zone) {
        // Joins the localized name and the JDK's long standard-time name in the selected locale,
        // separated by "; ".
        return getTimeZoneName(zone) + "; " + zone.getTimeZone().getDisplayName(false, TimeZone.LONG,
                LocalizationManager.getSelectedLocale());
    }

    public static String getLongDescription(JFTimeZone zone, long currentTime) {
        String displayName =
                zone.getTimeZone().getDisplayName(false, TimeZone.LONG, LocalizationManager.getSelectedLocale());
        final StringBuilder description = new StringBuilder(displayName);
        // useDaylightTime tells whether the zone's rules have daylight time at all, not whether it
        // applies at currentTime, so "(DST)" marks the zone, not the instant.
        if (zone.getTimeZone().useDaylightTime()) {
            description.append(" (DST)");
        }
        description.append(" : ");
        final DateFormat dateFormat = DATE_FORMAT_THREAD_LOCAL.get();
        // The per-thread format's zone is overwritten on every call, so a zone left from an
        // earlier call never carries into this one.
        dateFormat.setTimeZone(zone.getTimeZone());
        // The long is boxed, and DateFormat.format treats a Number as milliseconds since the
        // epoch; the result reads as the long name, an optional " (DST)", " : ", then the date and
        // time.
        description.append(dateFormat.format(currentTime));
        return description.toString();
    }

}
