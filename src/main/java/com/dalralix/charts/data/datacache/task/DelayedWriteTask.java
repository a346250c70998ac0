package com.dalralix.charts.data.datacache.task;

import com.dalralix.api.Instrument;

import java.io.File;

/**
 * Data waiting to be written to a file of the day in progress.
 */
public abstract class DelayedWriteTask {
    /**
     * Both fields start null; nothing in this class sets them.
     */
    public Instrument instrument;
    public File intraperiodFile;
}
