package com.dalralix.dds2.greed.agent.strategy.tester.optimizer;

import com.dalralix.charts.data.datacache.ILoadingProgressListener;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends progress labels no more often than once per thirty-minute step of tester time.
 */
public class ProgressBarTimeUpdater {

    private static final Logger LOGGER = LoggerFactory.getLogger(ProgressBarTimeUpdater.class);
    private static final long THIRTY_MINUTES_IN_MILLISECONDS = 1000*60*30;

    private SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
    private DateFormatSymbols dateFormatSymbols = new DateFormatSymbols();
    private String[] shortWeekdays = dateFormatSymbols.getShortWeekdays(); 
    private ILoadingProgressListener progressListener;
    private long from;
    private long to;
    private long timeForProgressBar;
    
    /**
     * For updating progress bar label using title
     * @param ldr - progress listener
     * @param from - from time in milliseconds
     * @param to - to time in milliseconds
     */
    public ProgressBarTimeUpdater(ILoadingProgressListener ldr, long from, long to) {
        this.progressListener = ldr;
        this.from = from;
        this.to = to;
        // Bucket number of the start time, so the first update happens only in a later bucket.
        timeForProgressBar = from/THIRTY_MINUTES_IN_MILLISECONDS;
    }
    
    /**
     * For updating progress bar label using title
     * @param last - time in milliseconds
     */
    public void update(long last){
        // update the bar once a new thirty-minute interval is reached
        if (timeForProgressBar < last/THIRTY_MINUTES_IN_MILLISECONDS){
            progressListener.dataLoaded(from, to, last, "Running, " + getShortWeekDayName(last) + " " + format.format(new Date(last)));
            timeForProgressBar = last/THIRTY_MINUTES_IN_MILLISECONDS;
        }
    }
    
    private String getShortWeekDayName(long ms){
        String shortWeekDayName = "";
        try {
            Calendar calendar = Calendar.getInstance();
            Date dateOfLastTickTime = new Date(ms);
            calendar.setTime(dateOfLastTickTime);
            int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
            // DAY_OF_WEEK runs 1 to 7, which matches the indexes of getShortWeekdays; index 0 is
            // unused.
            shortWeekDayName = shortWeekdays[weekDay];
        } catch (Exception e){
            LOGGER.error(e.getMessage(), e);
        }
        return shortWeekDayName;
    }
	
}
