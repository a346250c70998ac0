package com.dalralix.dds2.greed;

/**
 * The platform's settings that hold for the whole session.
 */
public final class CommonContext {
    private static volatile boolean analyticContest;

    private CommonContext() {
    }

    /**
     * Whether the user takes part in an analytic contest, whose accounts trade under contest
     * rules; off unless the login says so.
     */
    public static boolean isAnalyticContest() {
        return analyticContest;
    }

    public static void setAnalyticContest(boolean analyticContest) {
        CommonContext.analyticContest = analyticContest;
    }
}
