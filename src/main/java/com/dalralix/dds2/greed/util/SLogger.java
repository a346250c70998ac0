/*
 * Collects short diagnostic entries under an issue key, grouped by log name into per-name lists of
 * bounded size. On request it merges them into one text block in the order they were added, and
 * either sends that block once to an ALS sending service or writes it to the error log. Each issue
 * gets one lazily created instance that holds its entries, an activation decision made on first
 * use, and a flag that stops all recording and sending after the first send. The static methods
 * that format text are synchronized on the class because they share one StringBuilder. Activation
 * comes from a fixed check on the issue, so issues it does not name record nothing.
 */
package com.dalralix.dds2.greed.util;

import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.service.IAlsSendingService;
import com.dalralix.dds2.greed.service.PlatformServiceProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Level;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SLogger {

    /**
     * Receives failures caught inside this class and, for one client version, the assembled log
     * itself.
     */
    private static Logger LOGGER = LoggerFactory.getLogger(SLogger.class);

    /**
     * One SLogger per issue, filled by getInstance. It is read and written only from
     * class-synchronized static methods, which is what guards this plain HashMap.
     */
    private static final Map<ISSUE, SLogger> INSTANCES = new HashMap<>();

    private static String NEW_LINE = System.getProperty("line.separator");
    /**
     * Shared by add and getLog. Each clears it before use and copies the text out with toString,
     * so the class lock must be held while it is in use.
     */
    private static final StringBuilder SB = new StringBuilder(1024 * 5);

    /**
     * Read only when a thread's formatter is first created. Formatters that already exist keep the
     * zone they started with.
     */
    private static TimeZone defaultTimeZone = TimeZone.getDefault();

    /**
     * Counts entries across all issues and log names. Each stored entry takes the next value,
     * which lets getLog restore insertion order after merging the per-name lists.
     */
    private static AtomicLong globalEntryIndex = new AtomicLong(0);

    /**
     * Null means not yet decided. checkLogActivation fills it once, and the value then stays fixed
     * for this instance.
     */
    private Boolean logActive = null;

    /**
     * Set to true before the log is assembled. After that, add and sendToALS return early, so an
     * issue's log is sent at most once.
     */
    private volatile boolean sentToAls = false;

    /**
     * Entries for each log name, oldest first, trimmed to that name's maximum.
     */
    private Map<LogName, List<LogHolderBean>> allLogs = new HashMap<>();

    /**
     * Key that selects the SLogger instance; its name heads the sent log.
     */
    public enum ISSUE {
        JFOREX_5892("JFOREX-5892"), JFOREX_1111("JFOREX_1111"), JFOREX_1112("JFOREX_1112"), JFOREX_1113("JFOREX_1113"),
        JFOREX_7071("JFOREX_7071"), JFOREX_9102("JFOREX-9102"), JFOREX_9607("JFOREX-9607");

        private final String name;

        private ISSUE(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Each constant supplies the label printed in an entry and how many entries are kept for that
     * label per issue.
     */
    public enum LogName {
        AUTHENTICATED_ACTION("AuthenticatedAction", 5),
        CLIENTFORM_REF_CHANGES("ClientFormRefChanges", 5),
        LOGIN_DIALOG("LoginDialog", 5),
        HANDLING_NO_ACCOUNT("HandlingNoAccount", 5),
        REMOTE_STRATEGY("RemoteStrategy", 5),
        FEED_DATA_PROVIDER("FeedDataProvider", 5),
        TRANSPORT_CLIENT("<TransportClient>", 10),
        AUTHORIZATION_CLIENT("<AuthorizationClient>", 5),
        APLICATION_LOGOUT_EVENT("<AplicationLogoutEvent>", 5),
        APLICATION_CLOSE_EVENT("<AplicationCloseEvent>", 5),
        DISCONNECT_ACTION("<DisconnectAction>", 5),
        TICKET_AUTOCONNECT_ACTION("<TicketAutoConnectAction>", 5),
        ACCOUNT_UPDATE_ACTION("<AccountUpdateAction>", 5),
        KICK_ACTION("<KickAction>", 5),
        TRANSPORT_INITIALIZER("<TransportInitializer>", 10),
        API_SERVER("<Api server>", 10),
        MAIN_FRAME("<Main frame>", 5),
        TRANSPORT_EVENTS("TransportEvents", 5),
        PLATFORMT_TERMINATOR("PlatformtTerminator", 5),
        PLATFORM_INIT_UTILS("PlatformInitUtils", 5),
        ADVANCED_PANEL("advanced_panel", 5),
        NAVIGATOR_WIDGET_PANEL("NavigatorWidgetPanel", 15),
        ORDER_WIDGETS_PANEL("OrderWidgetsPanel", 15),
        TRANSPORT_LIFECYCLE("TransportLifecycle", 5);

        private final String logName;

        /**
         * When add pushes a list past this cap, the oldest entry is dropped. A cap of 5 keeps the
         * last five entries.
         */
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

        @Override
        public String toString() {
            return logName;
        }
    }

    /**
     * Instances come only from getInstance.
     */
    private SLogger() {
    }

    /**
     * Refreshes the zone for formatters created afterwards; threads that already have a formatter
     * are unaffected.
     */
    public static synchronized void init() {
        defaultTimeZone = TimeZone.getDefault();
    }

    public static synchronized void add(ISSUE issue, Object target, LogName logName, StringBuffer description) {
        add(issue, target, logName, description, true);
    }

    /**
     * Records the same description once under each issue. Each call goes through the single-issue
     * add, so every issue numbers its entries independently.
     */
    public static synchronized void add(List<ISSUE> issues, Object target, LogName logName, StringBuffer description,
                                        boolean includeStack) {
        for (ISSUE issue : issues) {
            add(issue, target, logName, description, includeStack);
        }
    }

    /**
     * Stores one entry as "NNN : time *hash* name : description : thread", optionally followed by
     * a new line and the caller's stack. It does nothing if the issue is inactive or already sent.
     * Exceptions are logged here, not thrown to the caller.
     */
    public static synchronized void add(ISSUE issue, Object target, LogName logName, StringBuffer description,
                                        boolean includeStack) {
        try {
            SLogger sLogger = getInstance(issue);

            sLogger.checkLogActivation(issue);

            if (!sLogger.isLogActive()) {
                return;
            }

            if (sLogger.isSentToAls())
                return;

            // A null target is printed as hash 0.
            int hashCode = 0;
            if (target != null)
                hashCode = target.hashCode();
            long currentLocalTime = System.currentTimeMillis();
            String currentLocalTimeAsString = getCurrentTimeAsString(currentLocalTime);
            String threadName = Thread.currentThread().getName();
            if (threadName != null)
                threadName = threadName.trim();
            // A blank or missing thread name is replaced so the entry always ends with a readable
            // label.
            if (threadName == null || threadName.isEmpty())
                threadName = "unknown thread name";

            List<LogHolderBean> logHolderBeans = sLogger.allLogs.get(logName);
            if (logHolderBeans == null) {
                logHolderBeans = new ArrayList<>();
                sLogger.allLogs.put(logName, logHolderBeans);
            }

            // Numbering continues from the last kept entry, so it keeps rising after trimming.
            // With a cap of 5, after entries 1 to 5 the next entry is 6 and entry 1 is dropped. An
            // empty list starts at 1.
            long newIndex = 0l;
            int size = logHolderBeans.size();
            if (size > 0) {
                LogHolderBean lastLogHolderBean = logHolderBeans.get(size - 1);
                newIndex = lastLogHolderBean.getIndex();
            }
            newIndex++;

            // The stack is captured even when includeStack is false; it is only appended when
            // true.
            String stackTrace = LoggerUtils.getStackTraceEx("Invoked from:");

            SB.delete(0, SB.length());
            // %03d pads the index to three digits: 7 becomes "007", while 1234 stays "1234".
            SB.append(String.format("%03d", newIndex)).append(" : ").append(currentLocalTimeAsString).append(" *")
            .append(hashCode).append("* ").append(logName).append(" : ").append(description.toString()).append(" : ")
            .append(threadName);

            if (includeStack) {
                SB.append(NEW_LINE);
                SB.append(stackTrace);
            }

            // Only add increments this counter, and it does so under the class lock, so the value
            // read right after belongs to this entry.
            globalEntryIndex.incrementAndGet();
            LogHolderBean logHolderBean = new LogHolderBean(currentLocalTime, SB.toString(), newIndex,
                    globalEntryIndex.longValue());

            logHolderBeans.add(logHolderBean);

            //  Clean up the list if this log reaches its max number of entries:
            if (logHolderBeans.size() > logName.getMaxEntriesQuantity()) {
                logHolderBeans.remove(0);
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    private static String getCurrentTimeAsString() {
        SimpleDateFormat sdf = DATE_FORMAT_THREAD_LOCAL.get();
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    /**
     * @param time
     *            - the specified time as long
     */
    public static String getCurrentTimeAsString(long time) {
        SimpleDateFormat sdf = DATE_FORMAT_THREAD_LOCAL.get();
        return sdf.format(new Date(time));
    }

    /**
     * Marks the issue as sent before building the log. A failure while sending therefore still
     * blocks later attempts, and in that case the entries are not cleared.
     */
    public static synchronized void sendToALS(ISSUE issue) {

        try {
            SLogger sLogger = getInstance(issue);
            if (sLogger == null) {
                LOGGER.error("The " + issue + " is not registered for logging.");
                return;
            }

            sLogger.checkLogActivation(issue);

            if (!sLogger.isLogActive()) {
                return;
            }

            if (sLogger.isSentToAls())
                return;

            sLogger.setSentToAls(true);

            String logAsString = getLog(issue);

            // When the client version equals this value, the log goes to the local error log
            // instead of the sending service.
            if (CommonContext.CLIENT_VERSION.equals("99.99.99")) {
                LOGGER.error(logAsString);
            } else {
                PlatformServiceProvider platformServiceProvider = PlatformServiceProvider.getInstance();
                IAlsSendingService alsSendingService = platformServiceProvider.getAlsSendingService();
                alsSendingService.put(Level.ERROR, "", logAsString);
            }
            // Entries are dropped, but sentToAls stays true, so the instance records nothing
            // further.
            sLogger.clearData();

        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * @return the formatted log as a string.
     */
    private static synchronized String getLog(ISSUE issue) {
        String value = "";
        try {
            SLogger sLogger = getInstance(issue);
            List<LogHolderBean> allLogHolderBeans = new ArrayList<>();
            Collection<List<LogHolderBean>> values = sLogger.allLogs.values();

            for (List<LogHolderBean> list : values) {
                allLogHolderBeans.addAll(list);
            }

            // Compares explicitly instead of subtracting, which avoids overflow on large indexes.
            Collections.sort(allLogHolderBeans, new Comparator<LogHolderBean>() {
                @Override
                public int compare(LogHolderBean o1, LogHolderBean o2) {
                    if (o1.getGlobalEntryIndex() > o2.getGlobalEntryIndex())
                        return 1;
                    if (o1.getGlobalEntryIndex() < o2.getGlobalEntryIndex())
                        return -1;
                    return 0;
                }
            });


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

    /**
     * Clear up the data under logging.
     */
    private void clearData() {
        allLogs.clear();
    }

    /**
     * @return the sentToAls
     */
    private boolean isSentToAls() {
        return sentToAls;
    }

    /**
     * @param sentToAls the sentToAls to set
     */
    private void setSentToAls(boolean sentToAls) {
        this.sentToAls = sentToAls;
    }

    /**
     * Creates the instance on the first request and returns the same one afterwards; the result is
     * never null.
     */
    public static synchronized SLogger getInstance(ISSUE issue) {

        SLogger sLogger = INSTANCES.get(issue);

        if (sLogger == null) {
            sLogger = new SLogger();
            INSTANCES.put(issue, sLogger);
        }

        return sLogger;
    }

    /**
     * Only JFOREX_9102 and JFOREX_9607 are active; every other issue is inactive.
     */
    private boolean isLogActiveImpl(ISSUE issue) {
        boolean active = false;

        if (ISSUE.JFOREX_7071 == issue) {
            // stays inactive
        } else if (ISSUE.JFOREX_9102 == issue) {
            active = true;
        } else if (ISSUE.JFOREX_9607 == issue) {
            active = true;
        }

        return active;
    }

    /**
     * Once decided, later calls ignore the issue argument.
     */
    private void checkLogActivation(ISSUE issue) {
        if (logActive == null)
            logActive = isLogActiveImpl(issue);
    }

    /**
     * Locks this instance rather than the class. It decides activation if needed and then reports
     * it.
     */
    public synchronized boolean isLogActive(ISSUE issue) {
        checkLogActivation(issue);
        return isLogActive();
    }

    /**
     * @return the logActive
     */
    private Boolean isLogActive() {
        return logActive;
    }

    /**
     * The log holder bean.
     */
    private static class LogHolderBean {

        private long index = 0;
        private long time;
        private String entry;
        private long globalEntryIndex;

        public LogHolderBean(long time, String entry, long index, long globalEntryIndex) {
            this.time = time;
            this.entry = entry;
            this.index = index;
            this.globalEntryIndex = globalEntryIndex;
        }

        /**
         * @return the index
         */
        public long getIndex() {
            return index;
        }

        /**
         * @return the time
         */
        public long getTime() {
            return time;
        }

        /**
         * @return the entry
         */
        public String getEntry() {
            return entry;
        }

        /**
         * @return the globalEntryIndex
         */
        public long getGlobalEntryIndex() {
            return globalEntryIndex;
        }
    }

    /**
     * This method used for internal testing of this class.
     *
     * @param args the command line arguments
     */
    public static void main(String[] args) {

        add(ISSUE.JFOREX_9102, new Object(), LogName.AUTHENTICATED_ACTION,
                new StringBuffer().append("set null to the XXX").append(1));

        add(ISSUE.JFOREX_1111, new Object(), LogName.AUTHENTICATED_ACTION,
                new StringBuffer().append("set null to the XXX").append(1));

        add(ISSUE.JFOREX_1111, new Object(), LogName.AUTHENTICATED_ACTION,
                new StringBuffer().append("set null to the XXX").append(2));

        add(ISSUE.JFOREX_1111, new Object(), LogName.AUTHENTICATED_ACTION,
                new StringBuffer().append("set null to the XXX").append(3));

        add(ISSUE.JFOREX_1111, new Object(), LogName.AUTHENTICATED_ACTION,
                new StringBuffer().append("set null to the XXX").append(4));

        add(ISSUE.JFOREX_1111, new Object(), LogName.AUTHENTICATED_ACTION,
                new StringBuffer().append("set null to the XXX").append(5));

        add(ISSUE.JFOREX_1111, new Object(), LogName.AUTHENTICATED_ACTION,
                new StringBuffer().append("set null to the XXX").append(6));

        add(ISSUE.JFOREX_1111, new Object(), LogName.AUTHENTICATED_ACTION,
                new StringBuffer().append("set null to the XXX").append(7));

        add(ISSUE.JFOREX_1112, new Object(), LogName.AUTHENTICATED_ACTION, new StringBuffer().append("auth 1"));
        add(ISSUE.JFOREX_1113, new Object(), LogName.TRANSPORT_EVENTS, new StringBuffer().append("tr event 1"));
        add(ISSUE.JFOREX_1113, new Object(), LogName.TRANSPORT_EVENTS, new StringBuffer().append("tr event 2"));

        sendToALS(ISSUE.JFOREX_1111);
        sendToALS(ISSUE.JFOREX_1113);

        sendToALS(ISSUE.JFOREX_9102);
    }

    /**
     * One formatter per thread, because SimpleDateFormat keeps mutable state and
     * getCurrentTimeAsString is not synchronized.
     */
    private static final ThreadLocal<SimpleDateFormat> DATE_FORMAT_THREAD_LOCAL = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            simpleDateFormat.setTimeZone(defaultTimeZone);
            return simpleDateFormat;
        }
    };

    /**
     * Every get clears this thread's buffer, so a caller must take its content before calling get
     * again on the same thread.
     */
    public static final ThreadLocal<StringBuffer> STRING_BUFFER = new ThreadLocal<StringBuffer>() {

        @Override
        protected StringBuffer initialValue() {
            StringBuffer stringBuffer = new StringBuffer(1024 * 5);
            return stringBuffer;
        }

        @Override
        public StringBuffer get() {
            StringBuffer sb = super.get();
            sb.delete(0, sb.length());
            return sb;
        }
    };
}
