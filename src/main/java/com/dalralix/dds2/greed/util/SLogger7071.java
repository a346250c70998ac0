/*
 * Keeps small in-memory logs of UI and order-submission events per ISSUE and turns one issue's
 * logs into a single text report. That report goes to the platform's ALS sending service, or to
 * the error log for the debug client version. The report is built when a caller asks for it, or
 * when order submissions are logged too close together. Each ISSUE lazily gets one SLogger7071,
 * which maps each LogName to a list capped at that name's maximum size. add formats an entry into
 * the shared SB builder, stores it with a per-log and a global sequence number, trims the oldest
 * entry and may call createAndPrepareToSend. createAndPrepareToSend uses getLog to merge all lists
 * in global order. A one-time activation check, based on a minimum-interval property, gates all of
 * this.
 */
package com.dalralix.dds2.greed.util;

import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.service.IAlsSendingService;
import com.dalralix.dds2.greed.service.PlatformServiceProvider;

import java.awt.Component;
import java.awt.Container;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.log4j.Level;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logger for JFOREX-7071 ISSUE. Used for storing logs of concrete ISSUE in memory and put in formatted way into ALS when ISSUE 
 * occurred.
 */
public class SLogger7071 {

    /**
     * Only used to report exceptions that the static methods catch and swallow.
     */
    private static Logger LOGGER = LoggerFactory.getLogger(SLogger7071.class);
    /**
     * One logger per issue, created by getInstance; the HashMap is read and changed from the
     * synchronized static methods of this class.
     */
    private static final Map<ISSUE, SLogger7071> INSTANCES = new HashMap<ISSUE, SLogger7071>();
    /**
     * Separates an entry's header from its stack trace, and separates entries in the report.
     */
    private static String NEW_LINE = System.getProperty("line.separator");
    /**
     * Scratch builder shared by add and getLog, both synchronized on the class; each clears it
     * first and copies it out with toString before anything else can reuse it.
     */
    private static final StringBuilder SB = new StringBuilder(5 * 1024 /* 5 K */);
    /**
     * Null until the first checkLogActivation, then fixed for the rest of the process.
     */
    private static Boolean isLogActive = null;
    /**
     * Threshold in milliseconds, compared with gaps between entry times; stays -1 until the
     * property parses.
     */
    private static long minIntervalBetweenOrders = -1;
    private static String MIN_TIME_BETWEEN_MANUAL_ORDERS_KEY = "manual.orders.min.time.interval.statistics";
    /** global entry index, never reset; used for sorting entries of all logs */
    private static AtomicLong globalEntryIndex = new AtomicLong(0);
    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance of the
     * millisecond-precision pattern.
     */
    private static final ThreadLocal<SimpleDateFormat> DATE_FORMAT_THREAD_LOCAL = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            return simpleDateFormat;
        }
    };
    public static final ThreadLocal<StringBuffer> STRING_BUFFER = new ThreadLocal<StringBuffer>() {
        @Override
        protected StringBuffer initialValue() {
            StringBuffer stringBuffer = new StringBuffer(5 * 1024 /* 5 K */);
            return stringBuffer;
        }
    };

    /**
     * Keys of INSTANCES; toString returns the label, so string concatenation prints the label
     * rather than the constant name.
     */
    public static enum ISSUE {
        JFOREX_5892("JFOREX-5892"), JFOREX_1111("JFOREX_1111"), JFOREX_1112("JFOREX_1112"), JFOREX_1113("JFOREX_1113"),       // not
                                                                                                                            // relative
                                                                                                                            // to
                                                                                                                            // the
                                                                                                                            // JFOREX-7071
                                                                                                                            // ISSUE
                                                                                                                            // but
                                                                                                                            // used
                                                                                                                            // for
                                                                                                                            // test
                                                                                                                            // SLogger7071
                                                                                                                            // class
        JFOREX_7071("JFOREX_7071");

        private final String name;

        private ISSUE(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public String toString() {
            return name;
        }
    }

    /**
     * Each constant carries the text written into entries and the cap on its list, e.g.
     * AUTHENTICATED_ACTION keeps the newest 100 entries and most others keep 10.
     */
    public static enum LogName {
        AUTHENTICATED_ACTION("AuthenticatedAction", 100), CLIENTFORM_REF_CHANGES("ClientFormRefChanges", 10), LOGIN_DIALOG(
                "LoginDialog", 10), HANDLING_NO_ACCOUNT("HandlingNoAccount", 20), REMOTE_STRATEGY("RemoteStrategy", 10), FEED_DATA_PROVIDER(
                "FeedDataProvider", 10), TRANSPORT_EVENTS("TransportEvents", 10), TRANSPORT_LIFECYCLE(
                        "TransportLifecycle", 10), ORDER_SUBMIT_IN_EDT_TICKER_MOUSE_PRESSED(
                                "orderSubmit_in_EDT_Ticker_MousePressed", 10), ORDER_SUBMIT_IN_EDT_ORDER_CONF_DIALOG(
                                        "orderSubmit_in_EDT_OrderConfDialog",
                                        10), ORDER_SUBMIT_IN_EDT_PLACE_BID_OFFER("orderSubmit_in_EDT_PlaceBidOffer",
                                                10), ORDER_SUBMIT_IN_EDT_MARKET_OVERVIEW("orderSubmit_in_EDT_market_overview",
                                                        10), ORDER_SUBMIT_IN_OENTRY_ACTION("orderSubmit_in_OrderEntryAction",
                                                                10), ORDER_SUBMIT_IN_EDT_CHART("order_submit_in_EDT_Chart",
                                                                        10), ORDER_SUBMIT_IN_EDT_TICKER_SBUTTON_MOUSE_RELEASED(
                                                                                "orderSubmit_in_EDT_Ticker_sbutton_MouseReleased",
                                                                                10), ORDER_SUBMIT_IN_EDT_TICKER_SBUTTON_VKENTER(
                                                                                        "orderSubmit_in_EDT_Ticker_sbutton_vkenter",
                                                                                        10);

        private final String logName;
        private final int maxEntriesQuantity;

        private LogName(String logName, int maxEntriesQuantity) {
            this.logName = logName;
            this.maxEntriesQuantity = maxEntriesQuantity;
        }

        public String getLogName() {
            return logName;
        }

        public int getMaxEntriesQuantity() {
            return maxEntriesQuantity;
        }

        public String toString() {
            return logName;
        }
    }

    public enum SLoggerAction {
        NO_ACTION, OBTAIN_WINDOW_CAPTION
    }

    /**
     * Volatile, so isSentToAls sees the value without the class lock; this code only ever sets it
     * to true.
     */
    private volatile boolean sentToAls = false;
    /**
     * One list per LogName, ordered oldest first; read and changed only inside the synchronized
     * static methods.
     */
    private Map<LogName, List<LogHolderBean>> allLogs;

    /**
     * Private so that instances come only from getInstance.
     */
    private SLogger7071() {
        this.allLogs = new HashMap<LogName, List<LogHolderBean>>();
    }

    public static void init() {
    }

    /**
     * Same as the five-argument add, with a stack trace always attached.
     */
    public synchronized static void add(ISSUE issue, Object target, LogName logName, StringBuffer description) {
        add(issue, target, logName, description, true);
    }

    /**
     * 
     * Adds log for target with logName to the logHolder
     * 
     * @param target that performs action(on boarding, make order, etc.)
     * @param logName log identifier
     * @param description log message
     *@param addStackTrace append stack trace to the log message
     */
    public synchronized static void add(ISSUE issue, Object target, LogName logName, StringBuffer description,
            boolean addStackTrace) {
        // Any exception is logged and swallowed, so a logging failure never reaches the caller;
        // the entry is then dropped.
        try {
            // Must run before the next line, which unboxes isLogActive and would throw while it is
            // still null.
            checkLogActivation();

            if (!isLogActive) {
                return;
            }

            // For these four names the window caption is appended to the caller's own
            // StringBuffer, so the caller sees the changed description.
            if (logName == LogName.ORDER_SUBMIT_IN_EDT_TICKER_MOUSE_PRESSED
                    || logName == LogName.ORDER_SUBMIT_IN_EDT_PLACE_BID_OFFER
                    || logName == LogName.ORDER_SUBMIT_IN_EDT_TICKER_SBUTTON_MOUSE_RELEASED
                    || logName == LogName.ORDER_SUBMIT_IN_EDT_TICKER_SBUTTON_VKENTER) {
                description.append(", caption=");
                description.append(getWindowTitle(target));
            }

            // Captured once so that the stored time used by the interval check matches the printed
            // timestamp.
            long currentLocalTime = System.currentTimeMillis();
            String currentLocalTimeAsString = getCurrentTimeAsString(currentLocalTime);
            String threadName = Thread.currentThread().getName();

            if (threadName == null || threadName.isEmpty()) {
                threadName = "unknown thread name";
            }

            SLogger7071 sLogger7071 = getInstance(issue);

            List<LogHolderBean> logHolderBeans = sLogger7071.allLogs.get(logName);

            if (logHolderBeans == null) {
                logHolderBeans = new ArrayList<LogHolderBean>();
                sLogger7071.allLogs.put(logName, logHolderBeans);
            }

            // generate new index of entry
            long newIndex = 0;
            // Continues from the last stored entry's index rather than the list size, so numbering
            // keeps rising after trimming: with cap 10 and entries 1..10, the next entry is 11 and
            // entry 1 is dropped; a new list starts at 1.
            int size = logHolderBeans.size();
            if (size > 0) {
                LogHolderBean lastLogHolderBean = logHolderBeans.get(size - 1);
                newIndex = lastLogHolderBean.getIndex();
            }
            newIndex++;

            // The stack trace is built even when addStackTrace is false; only its use in the text
            // depends on the flag.
            String stackTrace = LoggerUtils.getStackTraceEx("Invoked from:");

            // Entry layout is index, timestamp, target hash code between asterisks, log name,
            // description and thread name; "%03d" pads index 7 to "007" and leaves 1234 as "1234".
            // A null target throws here and the entry is lost.
            SB.delete(0, SB.length());
            SB.append(String.format("%03d", newIndex)).append(" : ").append(currentLocalTimeAsString).append(" *")
                    .append(target.hashCode()).append("* ").append(logName).append(" : ").append(description.toString())
                    .append(" : ").append(threadName);

            if (addStackTrace) {
                SB.append(NEW_LINE);
                SB.append(stackTrace);
            }

            // Increment and read happen under the class lock, so the stored global index is
            // exactly the value just produced and is unique across all issues.
            globalEntryIndex.incrementAndGet();
            LogHolderBean logHolderBean = new LogHolderBean(currentLocalTime, SB.toString(), newIndex,
                    globalEntryIndex.longValue());
            logHolderBeans.add(logHolderBean);

            // remove top entry to keep limited quantity
            if (logHolderBeans.size() > logName.getMaxEntriesQuantity()) {
                // Exactly one entry is added per call, so the list is at most one over its cap and
                // one removal of the oldest entry restores it.
                logHolderBeans.remove(0);
            }

            // check interval between make order operations
            if ((issue == ISSUE.JFOREX_7071
                    && (logName == LogName.ORDER_SUBMIT_IN_EDT_TICKER_MOUSE_PRESSED
                            || logName == LogName.ORDER_SUBMIT_IN_OENTRY_ACTION
                            || logName == LogName.ORDER_SUBMIT_IN_EDT_ORDER_CONF_DIALOG)
                    || logName == LogName.ORDER_SUBMIT_IN_EDT_PLACE_BID_OFFER
                    || logName == LogName.ORDER_SUBMIT_IN_EDT_MARKET_OVERVIEW
                    || logName == LogName.ORDER_SUBMIT_IN_EDT_CHART
                    || logName == LogName.ORDER_SUBMIT_IN_EDT_TICKER_SBUTTON_MOUSE_RELEASED
                    || logName == LogName.ORDER_SUBMIT_IN_EDT_TICKER_SBUTTON_VKENTER) && logHolderBeans.size() > 1) {
                // This check is reached when the list has at least two entries. Because && binds
                // tighter than ||, the ISSUE.JFOREX_7071 test applies only to the first three
                // names, while the other five names reach this check for any issue.
                int ORDER_QUANTITY_TO_CHECK = 10; // number of neighbour orders to check
                long SMALL_INTERVALS_QUANTITY = /* manually set quantity, default is 1 */ 1;
                int currentSmallIntervalsQuantity = 0;
                // Compares neighbouring entries from the oldest, taking at most 11 gaps (i from 0
                // to 10). For example, with a threshold of 500 and times 1000, 1300 and 2500, the
                // gaps are 300, which counts, and 1200, which does not. With a threshold of 0 no
                // gap counts.
                for (int i = 0; i < logHolderBeans.size() - 1 && i <= ORDER_QUANTITY_TO_CHECK; ++i) {
                    if (Math.abs(logHolderBeans.get(i + 1).getTime()
                            - logHolderBeans.get(i).getTime()) < minIntervalBetweenOrders) {
                        currentSmallIntervalsQuantity++;
                    }
                }
                // With a limit of 1, a single short gap is enough. The report is always for
                // ISSUE.JFOREX_7071 and clears only that issue's logs, so a list of another issue
                // keeps its short gap and triggers again on its next add.
                if (currentSmallIntervalsQuantity >= SMALL_INTERVALS_QUANTITY) {
                    createAndPrepareToSend(ISSUE.JFOREX_7071);
                }
            }
        } catch (Exception e) {
            // Swallowed so that callers in UI or order code are not interrupted.
            LOGGER.error(e.getMessage(), e);
        }
    }

    private static String getCurrentTimeAsString() {
        SimpleDateFormat sdf = DATE_FORMAT_THREAD_LOCAL.get();
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Formats epoch milliseconds in the JVM's default time zone with this thread's formatter.
     */
    public static String getCurrentTimeAsString(long time) {
        SimpleDateFormat sdf = DATE_FORMAT_THREAD_LOCAL.get();
        return sdf.format(new Date(time));
    }

    /**
     * Create and send logs to the ALS.
     */
    public synchronized static void createAndPrepareToSend(ISSUE issue) {
        // Failures are logged and swallowed like in add.
        try {
            checkLogActivation();

            if (!isLogActive) {
                return;
            }

            SLogger7071 sLogger7071 = getInstance(issue);
            // Set before the report is built, so it stays true even if building or sending then
            // fails.
            sLogger7071.setSentToAls(true);

            // getLog reuses SB; add has already copied its entry out of SB before calling here.
            String log = getLog(issue);

            // in debug case, just log an error
            if (CommonContext.CLIENT_VERSION.equals("99.99.99")) {
                // The version is the receiver of equals, so a null CLIENT_VERSION throws and is
                // caught below without sending.
                LOGGER.error(log);
            } else {
                PlatformServiceProvider platformServiceProvider = PlatformServiceProvider.getInstance();
                IAlsSendingService alsSendingService = platformServiceProvider.getAlsSendingService();
                // Sent at ERROR level with the whole report as one message.
                alsSendingService.put(Level.ERROR, "", log);
            }

            // clean all logs related to the issue
            if (issue == ISSUE.JFOREX_7071) {
                // Only ISSUE.JFOREX_7071 is cleared; other issues keep their entries, so repeated
                // reports for them repeat the same lines.
                SLogger7071 logger = INSTANCES.get(issue);
                logger.allLogs.clear();
            }

        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Sort formatted logs and return as a single string.
     * 
     * @return all log entries of the issue joined into one string
     */
    private synchronized static String getLog(ISSUE issue) {
        // Returned as is if anything below throws.
        String value = "";

        try {
            SLogger7071 sLogger7071 = getInstance(issue);

            // Merges the lists of every LogName of this issue into one list before ordering.
            List<LogHolderBean> allLogHolderBeans = new ArrayList<LogHolderBean>();

            Collection<List<LogHolderBean>> values = sLogger7071.allLogs.values();
            for (List<LogHolderBean> list : values) {
                allLogHolderBeans.addAll(list);
            }

            // Global indexes rise by one for each add, so sorting by them restores the order in
            // which entries were added across all log names; comparing values avoids overflow from
            // subtraction.
            Collections.sort(allLogHolderBeans, new Comparator<LogHolderBean>() {
                @Override
                public int compare(LogHolderBean o1, LogHolderBean o2) {
                    // -1 represents that o1 should appear first in sorted order
                    if (o1.getGlobalEntryIndex() > o2.getGlobalEntryIndex()) {
                        return 1;
                    } else if (o1.getGlobalEntryIndex() < o2.getGlobalEntryIndex()) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });

            // Report is the issue label followed by " LOGS:", then one entry per line; an issue
            // with no entries yields only the header.
            SB.delete(0, SB.length());
            SB.append(issue.getName());
            SB.append(" LOGS:");
            for (LogHolderBean logHolderBean : allLogHolderBeans) {
                SB.append(NEW_LINE);
                SB.append(logHolderBean.getEntry());
            }
            value = SB.toString();
        } catch (Throwable e) {
            LOGGER.error(e.getMessage(), e);
        }

        return value;
    }

    public boolean isSentToAls() {
        return sentToAls;
    }

    public void setSentToAls(boolean sentToAls) {
        this.sentToAls = sentToAls;
    }

    /**
     * Get single instance for the specified {@code issue}.
     * 
     * @param issue used to retrieve or create (if still not exist) single instance.
     * @return single {@code SLogger7071} instance
     */
    public static SLogger7071 getInstance(ISSUE issue) {
        // Not synchronized itself; every caller in this class holds the class lock. Creates and
        // registers the logger on first request for an issue.
        SLogger7071 logHolderEx = INSTANCES.get(issue);
        if (logHolderEx == null) {
            logHolderEx = new SLogger7071();
            INSTANCES.put(issue, logHolderEx);
        }

        return logHolderEx;
    }

    /**
     * Active only if the property is present, parses as a long and is not negative. A non-numeric
     * value throws, is logged, and leaves logging inactive with the threshold still at -1.
     */
    private static boolean isLogActiveImpl() {
        boolean active = false;

        try {
            Properties platformProperties = PlatformServiceProvider.getInstance().getPlatformProperties();
            // The cast throws for a non-String property value, and that also ends in inactive.
            String timeIntervalAsString = (String) platformProperties.get(MIN_TIME_BETWEEN_MANUAL_ORDERS_KEY);

            // active only if the time is defined and not negative
            if (!ObjectUtils.isNullOrEmpty(timeIntervalAsString)) {
                minIntervalBetweenOrders = Long.parseLong(timeIntervalAsString);
                if (minIntervalBetweenOrders >= 0) {
                    active = true;
                }
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }

        return active;
    }

    /**
     * Evaluated once, so later changes to the property are not picked up; callers in this class
     * call it under the class lock.
     */
    private static void checkLogActivation() {
        if (isLogActive == null) {
            isLogActive = isLogActiveImpl();
        }
    }

    /**
     * Public way to ask whether logging is on, which also triggers the one-time check.
     */
    public synchronized static boolean isLogActive() {
        checkLogActivation();
        return isLogActive;
    }

    /**
     * Returns title and class of the window containing the given component, or "n/a" if there is none or on any
     * exception.
     * 
     * @param obj component to look up the window for
     * @return window info string
     */
    private static String getWindowTitle(final Object obj) {
        // "n/a" is returned for a target that is not a Component, one with no enclosing frame or
        // dialog, or when an exception occurs.
        String windowTitle = "n/a";
        String info = "n/a";

        if (!(obj instanceof Component)) {
            return info;
        }

        try {
            Component comp = (Component) obj;
            Container container = null;

            // A frame or dialog passed in is used directly; otherwise a JFrame ancestor is
            // searched for before a JDialog ancestor.
            if (comp instanceof JFrame || comp instanceof JDialog) {
                container = (Container) comp;
            }

            if (container == null) {
                container = SwingUtilities.getAncestorOfClass(JFrame.class, comp);
            }

            if (container == null) {
                container = SwingUtilities.getAncestorOfClass(JDialog.class, comp);
            }

            if (container == null) {
                return info;
            }

            // Anonymous window subclasses give an empty simple name.
            String simpleClassName = container.getClass().getSimpleName();

            if (container instanceof JFrame) {
                JFrame frame = (JFrame) container;
                windowTitle = frame.getTitle();
            } else if (container instanceof JDialog) {
                JDialog dialog = (JDialog) container;
                windowTitle = dialog.getTitle();
            }

            // Produces e.g. "title=Orders, class=JFrame"; a null title prints as "null".
            String pattern = "title=%s, class=%s";
            info = String.format(pattern, windowTitle, simpleClassName);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }

        return info;
    }

    /**
     * Class stores all necessary information for storing log in {@code SLogger7071} object.
     */
    private static class LogHolderBean {

        /** sequential index of log entry within its log */
        private long index = 0;
        /**
         * Epoch milliseconds at add time, used for the gap check between orders.
         */
        private long time;
        private String entry;
        /**
         * Position across all logs of all issues, used only to order the report.
         */
        private long globalEntryIndex;

        public LogHolderBean(long time, String entry, long index, long globalEntryIndex) {
            this.time = time;
            this.entry = entry;
            this.index = index;
            this.globalEntryIndex = globalEntryIndex;
        }

        public long getIndex() {
            return index;
        }

        public long getTime() {
            return time;
        }

        public String getEntry() {
            return entry;
        }

        public long getGlobalEntryIndex() {
            return globalEntryIndex;
        }
    }

    /**
     * Exercises three test issues. Seven entries under one log capped at 100 are all kept, and
     * that issue is reported three times with the same lines because its logs are not cleared.
     * Every add returns early unless the activation property resolves.
     */
    public static void main(String[] args) {
        SLogger7071.add(ISSUE.JFOREX_1111, new Object(), LogName.AUTHENTICATED_ACTION,
                new StringBuffer().append("set null to the XXX1"));
        SLogger7071.add(ISSUE.JFOREX_1111, new Object(), LogName.AUTHENTICATED_ACTION,
                new StringBuffer().append("set null to the XXX2"));
        SLogger7071.add(ISSUE.JFOREX_1111, new Object(), LogName.AUTHENTICATED_ACTION,
                new StringBuffer().append("set null to the XXX3"));
        SLogger7071.add(ISSUE.JFOREX_1111, new Object(), LogName.AUTHENTICATED_ACTION,
                new StringBuffer().append("set null to the XXX4"));
        SLogger7071.add(ISSUE.JFOREX_1111, new Object(), LogName.AUTHENTICATED_ACTION,
                new StringBuffer().append("set null to the XXX5"));
        SLogger7071.add(ISSUE.JFOREX_1111, new Object(), LogName.AUTHENTICATED_ACTION,
                new StringBuffer().append("set null to the XXX6"));
        SLogger7071.add(ISSUE.JFOREX_1111, new Object(), LogName.AUTHENTICATED_ACTION,
                new StringBuffer().append("set null to the XXX7"));
        SLogger7071.add(ISSUE.JFOREX_1112, new Object(), LogName.AUTHENTICATED_ACTION,
                new StringBuffer().append("auth 1"));
        SLogger7071.add(ISSUE.JFOREX_1113, new Object(), LogName.TRANSPORT_EVENTS,
                new StringBuffer().append("tr event 1"));
        SLogger7071.add(ISSUE.JFOREX_1113, new Object(), LogName.TRANSPORT_EVENTS,
                new StringBuffer().append("tr event 2"));

        SLogger7071.createAndPrepareToSend(ISSUE.JFOREX_1111);
        SLogger7071.createAndPrepareToSend(ISSUE.JFOREX_1111);
        SLogger7071.createAndPrepareToSend(ISSUE.JFOREX_1111);
        SLogger7071.createAndPrepareToSend(ISSUE.JFOREX_1112);
        SLogger7071.createAndPrepareToSend(ISSUE.JFOREX_1113);
    }
}
