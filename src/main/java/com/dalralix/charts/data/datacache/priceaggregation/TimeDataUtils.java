package com.dalralix.charts.data.datacache.priceaggregation;

import com.dalralix.api.ITimedData;
import com.dalralix.api.JFTimeZone;
import com.dalralix.api.Period;
import com.dalralix.api.Unit;
import com.dalralix.api.feed.IFeedDescriptor;

import java.util.Arrays;
import java.util.List;

public final class TimeDataUtils {

    private TimeDataUtils() {
    }

    /**
     * The trading session price-aggregation bars start again in, unless their base period is
     * infinite: one week.
     */
    public static Period getDefaultSessionPeriod() {
        return IFeedDescriptor.DEFAULT_BASE_PERIOD;
    }

    /**
     * Index of the element at the time, or of the last one before it; -1 when the list is empty or
     * the time lies before its first or after its last element. The list is in time order.
     */
    public static int approximateTimeIndex(List<? extends ITimedData> data, long time) {
        // Outside the list's range the result is -1, even after the last element.
        if (data.isEmpty() || time < data.get(0).getTime() || time > data.get(data.size() - 1).getTime()) {
            return -1;
        }
        int left = 0;
        int right = data.size() - 1;
        while (left < right) {
            // Rounding mid up keeps the loop moving when left = mid. For equal times this lands on
            // the last of them.
            int mid = (left + right + 1) >>> 1;
            if (data.get(mid).getTime() <= time) {
                left = mid;
            } else {
                right = mid - 1;
            }
        }
        return left;
    }

    /**
     * As approximateTimeIndex, over an array.
     */
    public static int approximateTimeIndex(ITimedData[] data, long time) {
        return approximateTimeIndex(Arrays.asList(data), time);
    }

    /**
     * Index of the element at exactly the time; -1 when there is none.
     */
    public static int strictTimeIndex(ITimedData[] data, long time) {
        int index = approximateTimeIndex(data, time);
        // When several elements share the time, the last of them is returned.
        return index >= 0 && data[index].getTime() == time ? index : -1;
    }

    /**
     * The longest of one hour, 30 minutes and one minute that the standard and daylight offsets
     * of the period's time zone are whole numbers of, so its candles start on candles of it.
     */
    public static Period getSmallPeriod(Period period) {
        JFTimeZone timeZone = period.getJFTimeZone();
        for (Period small : new Period[] {Period.ONE_HOUR, Period.createCustomPeriod(Unit.Minute, 30)}) {
            // For example, an offset of 5h30m gives 30 minutes and 5h45m gives one minute.
            if (timeZone.getReversedStandardOffset() % small.getInterval() == 0
                    && timeZone.getReversedDaylightOffset() % small.getInterval() == 0) {
                return small;
            }
        }
        return Period.ONE_MIN;
    }

    /**
     * Index of the last element at or before the time; -1 when there is none.
     */
    public static int closestTimeIndexBeforeTime(ITimedData[] data, long time) {
        int index = -1;
        // The scan stops at the first later element, so the array must be in time order.
        for (int i = 0; i < data.length && data[i].getTime() <= time; i++) {
            index = i;
        }
        return index;
    }

    /**
     * Index of the first element at or after the time; -1 when there is none.
     */
    public static int closestTimeIndexAfterTime(ITimedData[] data, long time) {
        for (int i = 0; i < data.length; i++) {
            if (data[i].getTime() >= time) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Whether the first interval holds the whole second one.
     */
    public static boolean containsTimeInterval(long start, long end, long innerStart, long innerEnd) {
        // Both ends are inclusive, so an interval contains itself.
        return start <= innerStart && innerEnd <= end;
    }

    public static boolean intersectsTimeIntervals(long start1, long end1, long start2, long end2) {
        // Ends are inclusive: intervals that only touch at one instant intersect.
        return start1 <= end2 && start2 <= end1;
    }
}
