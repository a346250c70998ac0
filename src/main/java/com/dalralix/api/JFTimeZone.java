package com.dalralix.api;

import java.util.TimeZone;

/**
 * The time zones a period or a chart can be shown in.
 */
public enum JFTimeZone {
    /**
     * Listed from the largest standard offset down to the smallest. Ordinals follow this order.
     */
    LINT("Pacific/Kiritimati"),
    PHOT("Pacific/Kanton"),
    MIT("Pacific/Apia"),
    MHT("Pacific/Majuro"),
    NZ("Pacific/Auckland"),
    VLAT("Asia/Vladivostok"),
    AEST("Australia/Brisbane"),
    AEDT("Australia/Sydney"),
    JST("Asia/Tokyo"),
    CTT("Asia/Shanghai"),
    KRAT("Asia/Krasnoyarsk"),
    OMST("Asia/Omsk"),
    KGT("Asia/Bishkek"),
    IST("Asia/Kolkata"),
    YEKT("Asia/Yekaterinburg"),
    AZT("Asia/Baku"),
    MSK("Europe/Moscow"),
    EAT("Africa/Nairobi"),
    CAT("Africa/Maputo"),
    /**
     * EET, CET and WET are zone ids in their own right.
     */
    EET("EET"),
    WAT("Africa/Lagos"),
    CET("CET"),
    UTC("UTC"),
    WET("WET"),
    EGT("America/Scoresbysund"),
    AZOT("Atlantic/Azores"),
    FNT("America/Noronha"),
    ART("America/Argentina/Buenos_Aires"),
    BRT("America/Sao_Paulo"),
    AST("America/Puerto_Rico"),
    ADT("America/Halifax"),
    /**
     * EST and EDT name different zones: Panama keeps standard time all year, while New York
     * changes. MST and MDT pair up the same way.
     */
    EST("America/Panama"),
    EDT("America/New_York"),
    CST("America/Regina"),
    CDT("America/Chicago"),
    MST("America/Phoenix"),
    MDT("America/Denver"),
    PST("Pacific/Pitcairn"),
    PAST("America/Los_Angeles"),
    GAMT("Pacific/Gambier"),
    AKST("America/Anchorage"),
    HST("Pacific/Honolulu"),
    HAST("America/Adak"),
    SST("Pacific/Pago_Pago"),
    /**
     * In Etc ids the sign is reversed, so "Etc/GMT+12" is twelve hours behind UTC.
     */
    PACIFIC12("Etc/GMT+12");

    private final String id;

    JFTimeZone(String id) {
        this.id = id;
    }

    public TimeZone getTimeZone() {
        // TimeZone.getTimeZone returns GMT for an unknown id instead of failing.
        return TimeZone.getTimeZone(id);
    }

    /**
     * What is added to a time of the zone in standard time to get UTC, in milliseconds.
     */
    public long getReversedStandardOffset() {
        // CET's raw offset of 3,600,000 gives -3,600,000.
        return -getTimeZone().getRawOffset();
    }

    /**
     * What is added to a time of the zone in daylight saving time to get UTC, in milliseconds.
     */
    public long getReversedDaylightOffset() {
        // getDSTSavings is 0 for zones without daylight saving, so the result then equals the
        // standard one. For New York: -(-18,000,000 + 3,600,000) = 14,400,000.
        return -(getTimeZone().getRawOffset() + getTimeZone().getDSTSavings());
    }
}
