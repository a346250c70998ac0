package com.dalralix.charts.data.datacache.listener;

import com.dalralix.charts.data.datacache.LoadingProgressAdapter;

/**
 * A loading progress listener to subclass; it ignores the progress and never stops the job.
 */
public class LoadingProgressListenerImpl extends LoadingProgressAdapter {
}
