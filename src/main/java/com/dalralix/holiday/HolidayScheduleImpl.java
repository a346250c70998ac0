/*
 * Combines custom and regular holiday details into one schedule and answers time questions by
 * merging their intervals. For a range, each detail's intervals are gathered, sorted by start and
 * joined wherever they overlap or touch, so a nightly break that ends where the next one begins
 * counts as one holiday. Point queries run the same merge over a window of seven days on each side
 * and return the piece that holds the time. The Builder collects details by kind and fixes the
 * order of the regular list when built.
 */
package com.dalralix.holiday;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.threeten.extra.Interval;

public class HolidayScheduleImpl implements HolidaySchedule {
    /**
     * How far around a time the holidays touching its holiday are joined to it.
     */
    private static final long MERGE_RANGE = TimeUnit.DAYS.toMillis(7);

    private final Integer id;
    private final List<CustomHolidayScheduleDetail> customDetails;
    private final List<RegularHolidayScheduleDetail> regularDetails;
    /**
     * Holds only details added through the daily adder; weekly and monthly details, though daily
     * by type, sit in their own builder lists, and monthly ones reach the schedule only through
     * regularDetails.
     */
    private final List<RegularDailyHolidayScheduleDetail> dailyDetails;
    private final List<RegularWeeklyHolidayScheduleDetail> weeklyDetails;

    private HolidayScheduleImpl(Builder builder) {
        this.id = builder.id;
        // These are read-only views over the builder's own lists, not copies, so the schedule
        // shares them with the builder that made it.
        this.customDetails = Collections.unmodifiableList(builder.customDetails);
        this.regularDetails = Collections.unmodifiableList(builder.regularDetails);
        this.dailyDetails = Collections.unmodifiableList(builder.dailyDetails);
        this.weeklyDetails = Collections.unmodifiableList(builder.weeklyDetails);
    }

    public Integer getId() {
        return id;
    }

    public List<CustomHolidayScheduleDetail> getCustomHolidayScheduleDetails() {
        return customDetails;
    }

    /**
     * The hourly, daily, weekly, monthly and yearly details, in that order.
     */
    public List<RegularHolidayScheduleDetail> getRegularHolidayScheduleDetails() {
        return regularDetails;
    }

    @Override
    public List<RegularDailyHolidayScheduleDetail> getRegularDailyHolidayScheduleDetails() {
        return dailyDetails;
    }

    @Override
    public List<RegularWeeklyHolidayScheduleDetail> getRegularWeeklyHolidayScheduleDetails() {
        return weeklyDetails;
    }

    @Override
    public boolean isHoliday(long time) {
        return getHolidayInterval(time) != null;
    }

    @Override
    public Interval getHolidayInterval(long time) {
        Instant instant = Instant.ofEpochMilli(time);
        // Only details overlapping this fourteen-day window are merged, so a chain of touching
        // holidays reaching past seven days on either side is joined only as far as its pieces
        // overlap the window.
        for (Interval holiday : getHolidayIntervalsSortedAndMerged(time - MERGE_RANGE, time + MERGE_RANGE)) {
            if (holiday.contains(instant)) {
                return holiday;
            }
        }
        return null;
    }

    @Override
    public List<Interval> getHolidayIntervalsSortedAndMerged(long from, long to) {
        List<Interval> holidays = new ArrayList<>();
        for (HolidayScheduleDetail detail : customDetails) {
            holidays.addAll(detail.getHolidayIntervals(from, to));
        }
        for (HolidayScheduleDetail detail : regularDetails) {
            holidays.addAll(detail.getHolidayIntervals(from, to));
        }
        // Sorting by start is what lets the merge below compare each interval with the last merged
        // one only.
        holidays.sort(Comparator.comparing(Interval::getStart));
        List<Interval> merged = new ArrayList<>();
        for (Interval holiday : holidays) {
            int last = merged.size() - 1;
            // isConnected is true when the intervals overlap or meet end to start, so 22:00 to
            // 00:00 and 00:00 to 02:00 of the next day span into one holiday from 22:00 to 02:00;
            // an interval wholly inside the last one is absorbed.
            if (last >= 0 && merged.get(last).isConnected(holiday)) {
                merged.set(last, merged.get(last).span(holiday));
            } else {
                merged.add(holiday);
            }
        }
        return merged;
    }

    public static class Builder {
        private final Integer id;
        private final List<CustomHolidayScheduleDetail> customDetails = new ArrayList<>();
        private final List<RegularHolidayScheduleDetail> hourlyDetails = new ArrayList<>();
        private final List<RegularDailyHolidayScheduleDetail> dailyDetails = new ArrayList<>();
        private final List<RegularWeeklyHolidayScheduleDetail> weeklyDetails = new ArrayList<>();
        private final List<RegularHolidayScheduleDetail> monthlyDetails = new ArrayList<>();
        private final List<RegularHolidayScheduleDetail> yearlyDetails = new ArrayList<>();
        private final List<RegularHolidayScheduleDetail> regularDetails = new ArrayList<>();

        public Builder(Integer id) {
            this.id = id;
        }

        public Builder addCustomHolidayScheduleDetail(CustomHolidayScheduleDetail detail) {
            customDetails.add(detail);
            return this;
        }

        public Builder addRegularHourlyHolidayScheduleDetail(RegularHolidayScheduleDetail detail) {
            hourlyDetails.add(detail);
            return this;
        }

        public Builder addRegularDailyHolidayScheduleDetail(RegularDailyHolidayScheduleDetail detail) {
            dailyDetails.add(detail);
            return this;
        }

        public Builder addRegularWeeklyHolidayScheduleDetail(RegularWeeklyHolidayScheduleDetail detail) {
            weeklyDetails.add(detail);
            return this;
        }

        public Builder addRegularMonthlyHolidayScheduleDetail(RegularMonthlyHolidayScheduleDetail detail) {
            monthlyDetails.add(detail);
            return this;
        }

        public Builder addRegularYearlyHolidayScheduleDetail(RegularYearlyHolidayScheduleDetail detail) {
            yearlyDetails.add(detail);
            return this;
        }

        /**
         * Details of one kind keep their order of adding within regularDetails.
         */
        public HolidayScheduleImpl build() {
            regularDetails.addAll(hourlyDetails);
            regularDetails.addAll(dailyDetails);
            regularDetails.addAll(weeklyDetails);
            regularDetails.addAll(monthlyDetails);
            regularDetails.addAll(yearlyDetails);
            return new HolidayScheduleImpl(this);
        }
    }
}
