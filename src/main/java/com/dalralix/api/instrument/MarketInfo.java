/*
 * Models a market's trading week and daily session, and answers whether it is open at an instant
 * and how long until it opens or closes. A new record defaults to a Monday to Friday week. addInfo
 * supplies the name, time zone and session hours and must run before any time check, since those
 * checks need the zone and times. Session hours arrive as UTC seconds of the day and are turned
 * into local times of the market zone.
 */
package com.dalralix.api.instrument;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalTime;
import java.time.OffsetTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

public class MarketInfo implements IMarketInfo {

    private DayOfWeek firstDay;
    private DayOfWeek lastDay;
    private LocalTime openTime;
    private LocalTime closeTime;
    private ZoneId zoneId;
    private String shortName;
    private String name;

    MarketInfo(String shortName) {
        this.firstDay = DayOfWeek.MONDAY;
        this.lastDay = DayOfWeek.FRIDAY;
        this.shortName = shortName;
    }

    void addInfo(com.dalralix.dds3.transport.msg.api.MarketInfo mi) {
        this.addInfo(mi.getName(), mi.getTimeZone(), mi.getWorkHoursOpen().intValue(), mi.getWorkHoursClose().intValue());
    }

    void addInfo(String name, String timeZone, int openInSecondsOfDay, int closeInSecondsOfDay) {
        this.name = name;
        this.zoneId = ZoneId.of(timeZone);
        this.openTime = convertSecondsToMarketLocalTime(openInSecondsOfDay, zoneId);
        this.closeTime = convertSecondsToMarketLocalTime(closeInSecondsOfDay, zoneId);
    }

    /**
     * Converts seconds of day given in UTC to {@link LocalTime} in given {@code marketTimeZone}.
     */
    private static LocalTime convertSecondsToMarketLocalTime(int secondsOfDay, ZoneId marketTimeZone) {
        // Shifts by the zone's standard offset at the current instant, without daylight-saving
        // offsets: 50400 seconds is 14:00 UTC and becomes 09:00 in a zone whose standard offset is
        // -05:00.
        return OffsetTime.of(LocalTime.ofSecondOfDay(secondsOfDay), ZoneOffset.UTC)
                .withOffsetSameInstant(marketTimeZone.getRules().getStandardOffset(Instant.now()))
                .toLocalTime();
    }

    public String getShortName() {
        return shortName;
    }

    public String getName() {
        return name;
    }

    public DayOfWeek getFirstWorkingDay() {
        return firstDay;
    }

    public DayOfWeek getLastWorkingDay() {
        return lastDay;
    }

    public LocalTime getOpenTime() {
        return openTime;
    }

    public LocalTime getCloseTime() {
        return closeTime;
    }

    public ZoneId getZoneId() {
        return zoneId;
    }

    public boolean isOpenNow() {
        return this.isOpenAt(Instant.now());
    }

    public boolean isOpenAt(Instant instant) {
        if (isWeekendAt(instant))
            return false;
        LocalTime localTimeInMarketZone = OffsetTime.ofInstant(instant, zoneId).toLocalTime();
        // Both bounds are exclusive, so the exact open or close time counts as closed, and a
        // session whose open time is later than its close time never matches.
        boolean res = localTimeInMarketZone.isAfter(openTime) && localTimeInMarketZone.isBefore(closeTime);
        return res;
    }

    public boolean isWeekendNow() {
        return isWeekendAt(Instant.now());
    }

    public boolean isWeekendAt(Instant instant) {
        ZonedDateTime zonedTime = instant.atZone(zoneId);
        DayOfWeek dayOfWeek = zonedTime.getDayOfWeek();
        // DayOfWeek orders Monday first through Sunday last. With the default week, Saturday and
        // Sunday are weekend, and so are Monday before the open and Friday after the close.
        if (dayOfWeek.compareTo(firstDay) < 0 || dayOfWeek.compareTo(lastDay) > 0)
            return true;
        else if (dayOfWeek.compareTo(firstDay) == 0)
            return zonedTime.toLocalTime().isBefore(openTime);
        else if (dayOfWeek.compareTo(lastDay) == 0)
            return zonedTime.toLocalTime().isAfter(closeTime);
        else
            return false;
    }

    /**
     * Gives the time until the next open, or zero while the market is open. The day offset is
     * added during the weekend, and one day is added after the close on other working days.
     */
    public Duration untilOpen() {
        Instant now = Instant.now();
        if (isOpenAt(now))
            return Duration.ZERO;
        ZonedDateTime zonedDateTime = now.atZone(zoneId);
        LocalTime lt = zonedDateTime.toLocalTime();
        // This difference can be negative when the open time is already past today; the branches
        // below then add whole days on top of it.
        Duration res = Duration.between(lt, openTime);
        // On a weekend the day count runs up to firstDay: zero on firstDay itself, otherwise the
        // days left in the week plus one. With Monday first and an open of 09:00, Saturday 10:00
        // gives -1h plus 2 days, 47h; Friday 18:00 gives -9h plus 3 days, 63h.
        if (isWeekendAt(now)) {
            DayOfWeek dayOfWeek = zonedDateTime.getDayOfWeek();
            int days = lt.isBefore(openTime) ? 0 : -1;
            if (dayOfWeek.compareTo(firstDay) <= 0) {
                days = firstDay.getValue() - dayOfWeek.getValue();
            } else {
                days = firstDay.getValue() - DayOfWeek.MONDAY.getValue()
                                + DayOfWeek.SUNDAY.getValue() - dayOfWeek.getValue()
                                + 1;
            }

            res = res.plusDays(days);
        } else if (res.isNegative()) {
            res = res.plusDays(1);
        }

        return res;
    }

    public Duration untilClose() {
        Instant now = Instant.now();
        if (!isOpenAt(now))
            return Duration.ZERO;
        ZonedDateTime zonedDateTime = now.atZone(zoneId);
        LocalTime lt = zonedDateTime.toLocalTime();
        // Positive here, since isOpenAt has just placed the current local time before closeTime.
        return Duration.between(lt, closeTime);
    }
}
