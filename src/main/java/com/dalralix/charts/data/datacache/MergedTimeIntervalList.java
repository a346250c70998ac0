/*
 * Keeps time intervals sorted by start and folds each added interval into the stored ones it
 * overlaps or touches. A binary search over the starts finds where the new interval falls.
 * overlays tests that entry and the one after it. add then absorbs consecutive intersecting
 * entries from there into one span and re-sorts the list.
 */
package com.dalralix.charts.data.datacache;

import com.dalralix.charts.data.datacache.wrapper.TimeInterval;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MergedTimeIntervalList {
    /**
     * Re-sorted by start at the end of every add; the binary search depends on this order.
     */
    private List<TimeInterval> list = new ArrayList<TimeInterval>();
    /**
     * Orders by start only, so two intervals with the same start compare as equal whatever their
     * ends.
     */
    private Comparator<TimeInterval> timeIntervalComparator = new Comparator<TimeInterval>() {
        @Override
        public int compare(TimeInterval o1, TimeInterval o2) {
            if (o1.getStart() < o2.getStart()) {
                return -1;
            } else if (o1.getStart() > o2.getStart()) {
                return 1;
            } else {
                return 0;
            }
        }
    };

    public void addAll(Collection<TimeInterval> collection) {
        for (TimeInterval i : collection) {
            add(i);
        }
    }

    public boolean add(TimeInterval interval) {
        // If this is -1, the interval is appended unchanged.
        int overlays = overlays(interval);
        if (overlays >= 0) {
            List<TimeInterval> toRemove = new ArrayList<TimeInterval>();
            TimeInterval mergedInterval = new TimeInterval();
            TimeInterval intervalX = list.get(overlays);
            // Widens mergedInterval over the new interval and each stored one from the found index
            // on, collecting those for removal, until an entry no longer intersects the new
            // interval or the list ends.
            while (true) {
                long intervalStart = Math.min(interval.getStart(), intervalX.getStart());
                long intervalEnd = Math.max(interval.getEnd(), intervalX.getEnd());
                // The Long.MIN_VALUE test treats the start as not yet set, so the first pass takes
                // it outright.
                if ((mergedInterval.getStart() == Long.MIN_VALUE) || (mergedInterval.getStart() > intervalStart)) {
                    mergedInterval.setStart(intervalStart);
                }
                if (mergedInterval.getEnd() < intervalEnd) {
                    mergedInterval.setEnd(intervalEnd);
                }
                toRemove.add(intervalX);

                overlays++;
                if (overlays < list.size()) {
                    intervalX = list.get(overlays);
                }
                // Past the end, intervalX still holds the last entry, so the size check is what
                // stops the loop.
                if (!intervalsIntersects(interval, intervalX) || overlays >= list.size()) {
                    break;
                }
            }
            // The absorbed entries are replaced by one span, which the sort below moves back into
            // start order.
            list.removeAll(toRemove);
            list.add(mergedInterval);
        } else {
            list.add(interval);
        }

        Collections.sort(list, timeIntervalComparator);
        return false;
    }

    public boolean remove(Object object) {
        return false;
    }

    /**
     * @param timeInterval
     * @return index of time interval which intersects with given time interval or -1 if no time interval found
     */
    public int overlays(TimeInterval timeInterval) {
        int fromIdx = getFirstIntervalIdxWithStartTimeBeforeTimeIntervalStart(timeInterval);
        if (fromIdx < 0) {
            return -1;
        }

        // Only two candidates are tried: for a new [22,29] among [10,20] and [30,40], the search
        // gives 0, which fails, and index 1 matches because 29 and 30 are adjacent.
        for (int x = 0; x < 2; x++) {
            if (fromIdx < list.size()) {
                TimeInterval leftInterval = list.get(fromIdx);
                if (intervalsIntersects(leftInterval, timeInterval)) {
                    return fromIdx;
                } else {
                    fromIdx += 1;
                }
            }
        }
        return -1;
    }

    private boolean intervalsIntersects(TimeInterval interval1, TimeInterval interval2) {
        // Counts adjacency as intersection: [1,5] and [6,9] pass because 5+1 >= 6.
        if (((interval1.getStart() <= interval2.getStart()) && (interval1.getEnd() + 1 >= interval2.getStart()))
                || ((interval1.getStart() - 1 <= interval2.getEnd()) && (interval1.getEnd() >= interval2.getEnd()))) {
            return true;
        }

        // Swapping catches the case where the first interval lies inside the second, such as [3,4]
        // inside [1,10].
        TimeInterval holder = interval1;
        interval1 = interval2;
        interval2 = holder;

        if (((interval1.getStart() <= interval2.getStart()) && (interval1.getEnd() + 1 >= interval2.getStart()))
                || ((interval1.getStart() - 1 <= interval2.getEnd()) && (interval1.getEnd() >= interval2.getEnd()))) {
            return true;
        }
        return false;
    }

    /**
     * Returns the index of an exact start match, otherwise a probed index whose start is at or
     * before the given start, 0 when the given start precedes every entry, and -1 only for an
     * empty list. For starts 10,20,30,40 and 25, it probes index 1, then 2, and returns 1.
     */
    public int getFirstIntervalIdxWithStartTimeBeforeTimeIntervalStart(TimeInterval timeInterval) {
        int size = list.size();
        if (size == 0) {
            return -1;
        }

        final int firstIdx = 0;
        int numOfLines = list.size();
        // This is the lower middle for even sizes: 4 entries give 1, 5 give 2.
        int middleNr = (numOfLines / 2) - (((numOfLines % 2) == 0) ? 1 : 0);
        long middleStart;
        int previousMiddleNr = -1;
        int firstStartTimeBeforeIdx = -1;

        middleStart = list.get(middleNr).getStart();

        for (; timeInterval.getStart() != middleStart;) {
            int comp = (timeInterval.getStart() < middleStart) ? -1 : 1;
            if (comp < 0) {
                if (middleNr == firstIdx) {
                    firstStartTimeBeforeIdx = firstIdx;
                    break;
                } else {
                    if ((previousMiddleNr + 1) == middleNr) {
                        firstStartTimeBeforeIdx = previousMiddleNr;
                        break;
                    }
                    // Each step is half the distance to the previous probe, and at least 1.
                    int takeLeft = Math.abs(previousMiddleNr - middleNr) / 2;
                    previousMiddleNr = middleNr;
                    middleNr -= (takeLeft == 0) ? 1 : takeLeft;
                }
            } else if (comp > 0) {
                if (middleNr + 1 == numOfLines) {
                    firstStartTimeBeforeIdx = middleNr;
                    break;
                } else {
                    if ((previousMiddleNr - 1) == middleNr) {
                        firstStartTimeBeforeIdx = middleNr;
                        break;
                    }

                    int takeRight = Math.abs(previousMiddleNr - middleNr) / 2;
                    previousMiddleNr = middleNr;
                    middleNr += (takeRight == 0) ? 1 : takeRight;
                }
            }
            middleStart = list.get(middleNr).getStart();
        }

        // An exact match ends the loop without setting the result, so it is set here.
        if (timeInterval.getStart() == middleStart) {
            firstStartTimeBeforeIdx = middleNr;
        }

        return firstStartTimeBeforeIdx;

    }

    /**
     * Read-only view that reflects later adds and clears.
     */
    public List<TimeInterval> getList() {
        return Collections.unmodifiableList(list);
    }

    public void clear() {
        list.clear();
    }
}
