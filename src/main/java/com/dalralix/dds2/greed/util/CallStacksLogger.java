/*
 * Collects short, per-issue diagnostic trails of timestamped entries, optionally with call stacks,
 * and hands each issue's trail off once. Each ISSUE gets one lazily created instance holding, per
 * LogName, a bounded list of formatted entries. add formats a new entry and trims the list to that
 * log's limit. sendToALS merges all of an issue's lists in global insertion order, sends the text
 * to the ALS sending service (or the error log for one fixed client version), marks the issue as
 * sent and clears it. After that, add ignores the issue. Static entry points synchronize on the
 * class, which is what guards the shared map and builder.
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
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Level;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CallStacksLogger {

    private static Logger LOGGER = LoggerFactory.getLogger(CallStacksLogger.class);
    /**
     * A plain HashMap, touched only inside class-synchronized static methods.
     */
    private static final Map<ISSUE,CallStacksLogger> INSTANCES = new HashMap<ISSUE, CallStacksLogger>();

    private static String NEW_LINE = System.getProperty("line.separator");
    /**
     * Reused by add and getLog, both of which hold the class lock while filling it. Each result is
     * copied out with toString before the lock is released.
     */
    private static final StringBuilder SB= new StringBuilder(5*1024);
    /**
     * The zone is read once per thread, when that thread's formatter is first created. init
     * therefore only affects threads that format for the first time after it runs.
     */
    private static TimeZone defaultTimeZone=TimeZone.getDefault();
    /**
     * Counter shared by all issues and logs. getLog sorts on it to restore the order in which
     * entries were added.
     */
    private static AtomicLong globalEntryIndex=new AtomicLong(0);

    /**
     * Stays null until isLogActive resolves it. If resolution throws IllegalStateException it
     * remains null and is retried on the next call.
     */
    private Boolean logActive=null;
    /**
     * Once set, both add and sendToALS return early for this issue. Only true is ever assigned to
     * it.
     */
    private volatile boolean sentToAls=false;
    private Map<LogName, List<LogHolderBean>> allLogs=new HashMap<LogName, List<LogHolderBean>>();

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own formatter.
     */
    private static final ThreadLocal<SimpleDateFormat> DATE_FORMAT_THREAD_LOCAL=new ThreadLocal<SimpleDateFormat>(){
        @Override
        protected SimpleDateFormat initialValue(){
            SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            simpleDateFormat.setTimeZone(defaultTimeZone);
            return simpleDateFormat;
        }
    };

    // per-thread buffer, emptied on every get()
    public static final ThreadLocal<StringBuffer> STRING_BUFFER=new ThreadLocal<StringBuffer>(){
        @Override
        protected StringBuffer initialValue(){
            StringBuffer stringBuffer=new StringBuffer(5*1024);
            return stringBuffer;
        }

        @Override
        public StringBuffer get(){
            // A second get on the same thread empties the buffer an earlier caller may still be
            // holding.
            StringBuffer sb=super.get();
            sb.delete(0, sb.length());
            return sb;
        }
    };

    /**
     * The name text is the header printed by getLog, for example "JFOREX-9102 LOGS:".
     */
    public static enum ISSUE{
        JFOREX_5892("JFOREX-5892"),
        JFOREX_1111("JFOREX_1111"),
        JFOREX_1112("JFOREX_1112"),
        JFOREX_1113("JFOREX_1113"),
        JFOREX_7071("JFOREX_7071"),
        JFOREX_9102("JFOREX-9102");

        private final String name;

        private ISSUE(String name){
            this.name=name;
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
     * maxEntriesQuantity caps how many entries one issue keeps for that log. Older entries are
     * discarded first.
     */
    public static enum LogName{
        AUTHENTICATED_ACTION("<AuthenticatedAction_log>",5),
        CLIENTFORM_REF_CHANGES("<ClientFormRefChanges_log>",5),
        LOGIN_DIALOG("<LoginDialog_log>",5),
        HANDLING_NO_ACCOUNT("<HandlingNoAccount_log>",5),
        REMOTE_STRATEGY("<RemoteStrategy_log>",5),
        FEED_DATA_PROVIDER("<FeedDataProvider_log>",5),
        TRANSPORT_CLIENT("<TransportClient_log>",10),
        AUTHORIZATION_CLIENT("<AuthorizationClient_log>",5),
        APLICATION_LOGOUT_EVENT("<AplicationLogoutEvent_log>",5),
        APLICATION_CLOSE_EVENT("<AplicationCloseEvent_log>",5),
        DISCONNECT_ACTION("<DisconnectAction_log>",5),
        TICKET_AUTOCONNECT_ACTION("<TicketAutoConnectAction_log>",5),
        ACCOUNT_UPDATE_ACTION("<AccountUpdateAction_log>" ,5),
        KICK_ACTION("<KickAction_log>",5),
        TRANSPORT_INITIALIZER("<TransportInitializer_log>",10),
        API_SERVER("<ApiServer_log>",10),
        MAIN_FRAME("<MainFrame_log>",5),
        JSS_MANAGER("<JSSManager_log>",5),
        GREED_CONTEXT("<GreedContext_log>",5),
        TRANSPORT_EVENTS("<TransportEvents_log>",5),
        TRANSPORT_LIFECYCLE("<TransportLifecycle_log>",5),;

        private final String logName;
        private final int maxEntriesQuantity;

        private LogName(String logName,int maxEntriesQuantity){
            this.logName=logName;
            this.maxEntriesQuantity=maxEntriesQuantity;
        }

        public String getLogName(){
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

    private CallStacksLogger(){
    }

    public static synchronized void init(){
        defaultTimeZone=TimeZone.getDefault();
    }

    public static synchronized void add(ISSUE issue,Object target,LogName logName,StringBuffer description) {
        add(issue,target,logName,description,true);
    }

    /**
     * The entry layout is: padded per-log index, local time, target hash between asterisks, log
     * name, description, thread name, and optionally a newline plus a stack trace.
     */
    public static synchronized void add(ISSUE issue,Object target,LogName logName,StringBuffer description, boolean addStackTrace) {
        try{
            CallStacksLogger callStacksLogger = getInstance(issue);
            if(!callStacksLogger.isLogActive(issue)){
                return;
            }
            if(callStacksLogger.isSentToAls()){
                return;
            }

            // A null target is recorded with hash 0.
            int hashCode=0;
            if(target!=null){
                hashCode = target.hashCode();
            }

            long currentLocalTime = System.currentTimeMillis();
            String currentLocalTimeAsString = getCurrentTimeAsString(currentLocalTime);
            String threadName = Thread.currentThread().getName();
            if(threadName!=null){
                threadName=threadName.trim();
            }
            // A blank or whitespace-only thread name is replaced, so the entry always ends with
            // some name.
            if(threadName==null || threadName.isEmpty()){
                threadName ="unknown thread name";
            }


            List<LogHolderBean> logHolderBeans = callStacksLogger.allLogs.get(logName);
            if(logHolderBeans==null){
                logHolderBeans=new ArrayList<LogHolderBean>();
                callStacksLogger.allLogs.put(logName, logHolderBeans);
            }
            // Numbering continues from the last retained entry, not from the list size. With a cap
            // of 5, after seven adds the entries numbered 3 to 7 remain and the next one gets 8.
            // After clearData, numbering restarts at 1.
            long newIndex=0;
            int size = logHolderBeans.size();
            if(size>0){
                LogHolderBean lastLogHolderBean = logHolderBeans.get(size-1);
                newIndex=lastLogHolderBean.getIndex();
            }
            newIndex++;//index of the entry starts from 1
            // The stack trace is captured even when addStackTrace is false.
            String stackTrace=LoggerUtils.getStackTraceEx("Invoked from:");
            SB.delete(0, SB.length());
            // %03d pads to at least three digits: 7 becomes "007", while 1234 prints unchanged.
            SB.append(String.format("%03d", newIndex))
                    .append(" : ")
                    .append(currentLocalTimeAsString)
                    .append(" *").append(hashCode).append("* ")
                    .append(logName)
                    .append(" : ")
                    .append(description.toString())
                    .append(" : ")
                    .append(threadName);
            if(addStackTrace) {
                SB.append(NEW_LINE);
                SB.append(stackTrace);
            }
            // Under the class lock, the value read on the next line is the one this increment
            // produced.
            globalEntryIndex.incrementAndGet();
            LogHolderBean logHolderBean=new LogHolderBean(currentLocalTime,SB.toString(),newIndex,globalEntryIndex.longValue());
            logHolderBeans.add(logHolderBean);
            // One removal per add is enough because the list grows by exactly one each time.
            if(logHolderBeans.size()>logName.getMaxEntriesQuantity()) {
                logHolderBeans.remove(0);//remove the oldest
            }
        }catch (Exception e){
            LOGGER.error(e.getMessage(),e);
        }
    }
    private static String getCurrentTimeAsString(){
        SimpleDateFormat sdf = DATE_FORMAT_THREAD_LOCAL.get();
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Formats epoch millis as local date-time with milliseconds, using this thread's formatter.
     */
    public static String getCurrentTimeAsString(long time){
        SimpleDateFormat sdf = DATE_FORMAT_THREAD_LOCAL.get();
        return sdf.format(new Date(time));
    }

    public static synchronized void sendToALS(ISSUE issue) {
        try{
            CallStacksLogger callStacksLogger = getInstance(issue);
            if(callStacksLogger==null){
                LOGGER.error("The "+issue+" is not registered for logging.");
                return;
            }
            if(!callStacksLogger.isLogActive(issue)){
                return;
            }
            if(callStacksLogger.isSentToAls()){
                return;
            }
            // The issue is marked as sent before the text is built and delivered. If delivery
            // throws, the exception is logged, the issue is never retried, and its entries are
            // kept because clearData is skipped.
            callStacksLogger.setSentToAls(true);

            String logAsString = getLog(issue);
            // For this one client version the trail goes to the local error log instead of the ALS
            // sending service.
            if (CommonContext.CLIENT_VERSION.equals("99.99.99")) {
                LOGGER.error(logAsString);
            } else {
                PlatformServiceProvider platformServiceProvider = PlatformServiceProvider.getInstance();
                IAlsSendingService alsSendingService = platformServiceProvider.getAlsSendingService();
                alsSendingService.put(Level.ERROR,"", logAsString);
            }

            callStacksLogger.clearData();
        }catch (Exception e){
            LOGGER.error(e.getMessage(),e);
        }
    }

    /**
     * Returns an empty string if building the text fails.
     */
    private static synchronized String getLog(ISSUE issue) {
        String value="";
        try{
            CallStacksLogger callStacksLogger = getInstance(issue);
            List<LogHolderBean> allLogHolderBeans=new ArrayList<LogHolderBean>();
            final Collection<List<LogHolderBean>> values = callStacksLogger.allLogs.values();
            for (List<LogHolderBean> list : values) {
                allLogHolderBeans.addAll(list);
            }
            // Sorting by the global index interleaves entries from different logs. An entry added
            // to TRANSPORT_EVENTS between two AUTHENTICATED_ACTION entries prints between them.
            Collections.sort(allLogHolderBeans, new Comparator<LogHolderBean>() {
                @Override
                public int compare(LogHolderBean o1, LogHolderBean o2) {
                    if(o1.getGlobalEntryIndex()>o2.getGlobalEntryIndex()){
                        return 1;
                    }else if(o1.getGlobalEntryIndex()<o2.getGlobalEntryIndex()){
                        return -1;
                    }else{
                        return 0;
                    }
                }
            });

            // The header comes first, then each entry on its own line.
            SB.delete(0, SB.length());
            SB.append(issue.getName());
            SB.append(" LOGS:");
            for (LogHolderBean logHolderBean : allLogHolderBeans) {
                SB.append(NEW_LINE);
                SB.append(logHolderBean.getEntry());
            }
            value=SB.toString();
        }catch (Throwable e){
            LOGGER.error(e.getMessage(),e);
        }
        return value;
    }
    private void clearData(){
        this.allLogs.clear();
    }
    private boolean isSentToAls() {
        return sentToAls;
    }
    private void setSentToAls(boolean sentToAls) {
        this.sentToAls=sentToAls;
    }
    /**
     * Always returns an instance, creating and registering one on the first request for an issue.
     */
    public static synchronized CallStacksLogger getInstance(ISSUE issue) {
        CallStacksLogger callStacksLogger = INSTANCES.get(issue);
        if(callStacksLogger==null){
            callStacksLogger=new CallStacksLogger();
            INSTANCES.put(issue, callStacksLogger);
        }
        return callStacksLogger;
    }

    /**
     * JFOREX_7071 is off and JFOREX_9102 is on. JFOREX_5892 is on unless the platform property
     * "JFOREX-5892-logActive" parses as false. Since Boolean.parseBoolean accepts only "true" in
     * any letter case, a value such as "yes" also disables it. Every other issue falls through as
     * off.
     */
    private boolean isLogActiveImpl(ISSUE issue){
        boolean active=false;
        if(ISSUE.JFOREX_7071==issue){
            active=false;
        }else if(ISSUE.JFOREX_9102==issue){
            active=true;
        }else if(ISSUE.JFOREX_5892==issue){
            active=true;

            boolean propertiesReceived=false;
            try {
                PlatformServiceProvider platformServiceProvider = PlatformServiceProvider.getInstance();
                Properties platformProperties = platformServiceProvider.getPlatformProperties();
                if (platformProperties != null) {
                    propertiesReceived=true;
                    String logIsActiveAsString = (String) platformProperties.get("JFOREX-5892-logActive");
                    if(logIsActiveAsString!=null){
                        logIsActiveAsString=logIsActiveAsString.trim();
                        boolean logIsActive=Boolean.parseBoolean(logIsActiveAsString);
                        if(!logIsActive){
                            active=logIsActive;
                        }
                    }
                }
            } catch (Exception e) {
                LOGGER.error(e.getMessage(),e);
            }
            // When the platform properties are null or their lookup failed, this throws so that
            // the caller does not cache a result.
            if(!propertiesReceived){
                throw new IllegalStateException();
            }
        }
        return active;
    }

    /**
     * The issue argument matters only until a value is cached, because each instance serves one
     * issue. While the answer is undetermined, this returns true so entries are still collected.
     */
    public synchronized boolean isLogActive(ISSUE issue) {
        if(logActive==null){
            try{
                logActive = isLogActiveImpl(issue);
            }catch(IllegalStateException ise){
                //ignore
            }
        }
        if(logActive!=null){
            return logActive;
        }
        return true;
    }


    /**
     * index numbers entries within one log, and globalEntryIndex orders entries across logs.
     */
    private static class LogHolderBean {

        private long index=0;
        private long time;
        private String entry;
        private long globalEntryIndex;

        public LogHolderBean(long time, String entry, long index,long globalEntryIndex){
            this.time=time;
            this.entry=entry;
            this.index=index;
            this.globalEntryIndex=globalEntryIndex;
        }

        public long getIndex(){
            return index;
        }
        public long getTime() {
            return time;
        }
        public String getEntry(){
            return entry;
        }
        public long getGlobalEntryIndex(){
            return globalEntryIndex;
        }
    }

    /**
     * JFOREX_1111, 1112 and 1113 resolve to inactive, so their adds and sends do nothing. Only the
     * single JFOREX_9102 entry is recorded and sent.
     */
    public static void main(String[] args) {
        add(CallStacksLogger.ISSUE.JFOREX_9102,new Object(),LogName.AUTHENTICATED_ACTION,new StringBuffer().append("set null to the XXX1"));
        add(CallStacksLogger.ISSUE.JFOREX_1111,new Object(),LogName.AUTHENTICATED_ACTION,new StringBuffer().append("set null to the XXX1"));
        add(CallStacksLogger.ISSUE.JFOREX_1111,new Object(),LogName.AUTHENTICATED_ACTION,new StringBuffer().append("set null to the XXX2"));
        add(CallStacksLogger.ISSUE.JFOREX_1111,new Object(),LogName.AUTHENTICATED_ACTION,new StringBuffer().append("set null to the XXX3"));
        add(CallStacksLogger.ISSUE.JFOREX_1111,new Object(),LogName.AUTHENTICATED_ACTION,new StringBuffer().append("set null to the XXX4"));
        add(CallStacksLogger.ISSUE.JFOREX_1111,new Object(),LogName.AUTHENTICATED_ACTION,new StringBuffer().append("set null to the XXX5"));
        add(CallStacksLogger.ISSUE.JFOREX_1111,new Object(),LogName.AUTHENTICATED_ACTION,new StringBuffer().append("set null to the XXX6"));
        add(CallStacksLogger.ISSUE.JFOREX_1111,new Object(),LogName.AUTHENTICATED_ACTION,new StringBuffer().append("set null to the XXX7"));

        add(CallStacksLogger.ISSUE.JFOREX_1112,new Object(),LogName.AUTHENTICATED_ACTION,new StringBuffer().append("auth 1"));
        add(CallStacksLogger.ISSUE.JFOREX_1113,new Object(),LogName.TRANSPORT_EVENTS,new StringBuffer().append("tr event 1"));
        add(CallStacksLogger.ISSUE.JFOREX_1113,new Object(),LogName.TRANSPORT_EVENTS,new StringBuffer().append("tr event 2"));
        sendToALS(CallStacksLogger.ISSUE.JFOREX_1111);
        sendToALS(CallStacksLogger.ISSUE.JFOREX_1113);
        sendToALS(CallStacksLogger.ISSUE.JFOREX_9102);
    }

}
