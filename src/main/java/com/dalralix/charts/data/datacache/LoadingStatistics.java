/*
 * Times stages with System.nanoTime: startStage records a start, and stopStage adds the elapsed
 * nanoseconds to that stage's total. Every method locks the instance, so several threads may time
 * stages.
 */
package com.dalralix.charts.data.datacache;

import java.util.EnumMap;
import java.util.Map;

/**
 * Times the stages of a load; a stage may be entered several times, its times add up.
 */
public class LoadingStatistics {

    public enum Stage {
        LOADING_DATA,
        READING_FROM_FILE,
        PROCESSING,
        SAVING_TO_FILE
    }

    private final Map<Stage, Long> startTimes = new EnumMap<>(Stage.class);
    private final Map<Stage, Long> totalTimes = new EnumMap<>(Stage.class);

    public synchronized void startStage(Stage stage) {
        startTimes.put(stage, System.nanoTime());
    }

    public synchronized void stopStage(Stage stage) {
        // A stop with no start is ignored, and a second start before a stop drops the earlier
        // start.
        Long start = startTimes.remove(stage);
        if (start != null) {
            totalTimes.merge(stage, System.nanoTime() - start, Long::sum);
        }
    }

    @Override
    public synchronized String toString() {
        StringBuilder result = new StringBuilder();
        for (Map.Entry<Stage, Long> entry : totalTimes.entrySet()) {
            // Totals are cut to whole milliseconds, so 1,999,999 ns prints as 1 ms.
            result.append(result.length() == 0 ? "" : ", ").append(entry.getKey()).append(' ').append(entry.getValue() / 1000000).append(" ms");
        }
        return result.toString();
    }
}
