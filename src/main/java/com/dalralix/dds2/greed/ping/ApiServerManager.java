/*
 * Tracks the result of an asynchronous API-server ping and decides whether the client should move
 * to a faster server. setPingFuture starts a waiter thread that stores the ping's ApiServerBean
 * under LOCK, persists it in per-environment preferences and then calls
 * checkPingResultAndDisconnect. That check and checkPingResulAndChangeApiServer both compare the
 * stored fastest URL and time with CommonContext's current URL and ping time through
 * getFasterAPIServer. The first disconnects an online transport; the second points the transport
 * at the new host and port and writes them back into CommonContext. LOCK guards the stored bean,
 * the waiter and the address switch, and is handed out by getLock.
 */
package com.dalralix.dds2.greed.ping;

import com.dalralix.api.impl.connect.ApiServerBean;
import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.gui.SettingsNode;
import com.dalralix.dds2.greed.gui.settings.PreferenceUtils;
import com.dalralix.dds2.greed.service.IPlatformTransportService;
import com.dalralix.dds2.greed.service.PlatformServiceProvider;
import com.dalralix.dds4.common.ServerAddress;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.prefs.Preferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApiServerManager {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(ApiServerManager.class);

    /**
     * Names the trigger of a disconnect check; toString gives the text used as the log tag.
     */
    public static enum ApiServerManagerEvent {
        PLATFORM_AUTHORIZED("platform authorized event"),
        PING_FINISHED("Ping finished event");

        private final String eventName;

        ApiServerManagerEvent(String eventName) {
            this.eventName = eventName;
        }
        
        public String toString() {
            return eventName;
        }
    }

    /**
     * Guards apiServerBean, pingResultWaiter, and the transport address change made together with
     * the CommonContext write.
     */
    private final Object LOCK = new Object();
    /**
     * Latest ping result, written only by the waiter thread; null until a ping completes.
     */
    private ApiServerBean apiServerBean;
    private PingResultWaiter pingResultWaiter;
    /**
     * When false, getSavedApiServerBean skips the preferences and returns an empty bean.
     */
    private volatile boolean savedApiUrlUsageEnabled = true;

    /**
     * Preference node and keys stored under the system settings node, inside one subtree per
     * jnlp.client.mode value.
     */
    private static final String API_SERVER_SETTINGS = "API_SERVER_SETTINGS";
    private static final String FASTEST_API_URL = "FASTEST_API_URL";
    private static final String FASTEST_API_URL_PING_TIME = "FASTEST_API_URL_PING_TIME";

    
    /**
     * Check ping result. If API server is found and its url is not the same as API server url in the CommonContext and
     * the ping time of the faster API server is lower than ping time in the CommonContext then disconnect the online transport.
     * @return true if disconnect is performed, otherwise is false.
     */
    public boolean checkPingResultAndDisconnect(ApiServerManagerEvent apiServerManagerEvent) {
        try {
            // A null event is logged as unknown rather than failing.
            String tag = "unknown event";
            if (apiServerManagerEvent != null) {
                tag = apiServerManagerEvent.toString();
            }
            Map<CommonContext.Key<?>, Object> values = CommonContext.getConfig(Arrays.asList(CommonContext.CLIENT_API_URL, CommonContext.CLIENT_API_PING_TIME));
            String apiServerUrl = (String) values.get(CommonContext.CLIENT_API_URL);
            Long apiPingTime = (Long) values.get(CommonContext.CLIENT_API_PING_TIME);

            // Both values are needed for a comparison; a zero ping time counts as not yet
            // measured.
            if ((apiServerUrl == null) || (apiServerUrl.isEmpty())
                || (apiPingTime == null) || (apiPingTime == 0)) {
                LOGGER.info(String.format("APIC: No fastest API server detected, initialization is not ready. [%s]",
                                          tag));
                return false;
            }

            boolean apiServerShouldBeChanged = isApiServerShouldBeChanged(apiServerUrl, apiPingTime);
            if (apiServerShouldBeChanged) {
                PlatformServiceProvider platformServiceProvider = PlatformServiceProvider.getInstance();
                IPlatformTransportService transportService = platformServiceProvider.getPlatformTransportService();
                if (transportService == null) {
                    LOGGER.info(String.format("APIC: Faster API server is detected, cannot disconnect (transport is null.) [%s]", tag));
                    return false;
                } else {
                    // Only an online transport is disconnected, and true is returned only after
                    // disconnect has been called.
                    if (!transportService.isOnline()) {
                        LOGGER.info(String.format("APIC: Faster API server is detected, cannot disconnect (transport not online.) [%s]", tag));
                        return false;
                    } else {
                        LOGGER.info(String.format("APIC: Faster API server is detected, perform disconnect. [%s]", tag));
                        transportService.disconnect();
                        return true;
                    }
                }
            } else {
                LOGGER.info(String.format("APIC: No fastest API server detected. [%s]", tag));
            }

        } catch(Exception e) {
            // Any failure is logged and reported as no disconnect.
            LOGGER.error(e.getMessage(), e);
        }
        return false;
    }
    
    /**
     * Applies a faster server found by the ping. For example, a stored bean with host2:8443 at 40
     * ms against a current host1:443 at 90 ms sets the transport to host2 port 8443 and stores
     * host2:8443 and 40 in CommonContext. Missing current values leave everything unchanged.
     */
    public void checkPingResulAndChangeApiServer() {
        try {
            Map<CommonContext.Key<?>, Object> inValues = CommonContext.getConfig(Arrays.asList(CommonContext.CLIENT_API_URL, CommonContext.CLIENT_API_PING_TIME));
            String apiServerUrl = (String) inValues.get(CommonContext.CLIENT_API_URL);
            Long pingTime = (Long) inValues.get(CommonContext.CLIENT_API_PING_TIME);
            if ((apiServerUrl == null) || (apiServerUrl.isEmpty())) {
                return;
            }
            if ((pingTime == null) || (pingTime == 0)) {
                return;
            }

            ApiServerBean apiServerBean = getFasterAPIServer(apiServerUrl, pingTime);
            if (apiServerBean != null) {
                String fastestURL = apiServerBean.getFastestURL();
                Long fastestPingTime = apiServerBean.getFastestPingTime();

                // Parse url and check the port param.
                int port = 443;
                String host = fastestURL;
                // Splits at the first colon: host:8443 gives host and 8443, while a URL without a
                // colon stays whole as the host with port 443. A non-numeric port makes
                // Integer.valueOf throw, which the catch below logs.
                int semicolonIndex = fastestURL.indexOf(":");
                if (semicolonIndex != -1) {
                    String portAsString = fastestURL.substring(semicolonIndex + 1, fastestURL.length());
                    port = Integer.valueOf(portAsString);
                    host = fastestURL.substring(0, semicolonIndex);
                } else {
                    LOGGER.info("APIC: The port is not set, use the default port: " + 443);
                }

                PlatformServiceProvider platformServiceProvider = PlatformServiceProvider.getInstance();
                IPlatformTransportService transportService = platformServiceProvider.getPlatformTransportService();
                
                // Address and CommonContext values change under one lock, so another LOCK holder
                // never sees one updated without the other.
                synchronized (LOCK) {
                    transportService.setAddress(new ServerAddress(host, port));
                    List<CommonContext.KeyValuePair<?>> outValues = new ArrayList<>();
                    outValues.add(new CommonContext.KeyValuePair<>(CommonContext.CLIENT_API_URL, fastestURL));
                    outValues.add(new CommonContext.KeyValuePair<>(CommonContext.CLIENT_API_PING_TIME, fastestPingTime));
                    CommonContext.setConfig(outValues);
                }
                LOGGER.info("APIC: The API server url has been changed: " + apiServerUrl + " -> " + fastestURL);
            }
        } catch(Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
    }
    
    /**
     * An earlier waiter is flagged cancelled so that only the newest ping's result is kept. The
     * cancelled waiter still blocks on its future but drops the result when it arrives. Each call
     * starts a new thread.
     */
    public void setPingFuture(Future<ApiServerBean> pingFuture) {
        synchronized (LOCK) {
            if (pingResultWaiter != null) {
                pingResultWaiter.cancel();
            }
            pingResultWaiter = new PingResultWaiter(pingFuture);
            new Thread(pingResultWaiter).start();
        }
    }
    
    /**
     * Returns the stored bean only when it has a fastest URL and time, that URL differs from
     * apiServerUrl, and its time is strictly lower than time. For example 40 ms against 90 ms
     * qualifies, while 90 against 90 does not. Null, empty or zero input returns null.
     */
    public ApiServerBean getFasterAPIServer(String apiServerUrl, Long time) {
        ApiServerBean apiServerBean = null;
        if ((apiServerUrl == null) || (time == null)) {
            return null;
        }

        if ((apiServerUrl.isEmpty()) || (time == 0)) {
            return null;
        }

        synchronized (LOCK) {
            if ((this.apiServerBean != null) && (this.apiServerBean.isFastestUrlAndTimeExists())) {
                String fastestURL = this.apiServerBean.getFastestURL();
                Long fastestTime = this.apiServerBean.getFastestPingTime();

                if (!fastestURL.equals(apiServerUrl) && (fastestTime < time)) {
                    apiServerBean = this.apiServerBean;
                }
            }
        }

        return apiServerBean;
    }
    
    public boolean isApiServerShouldBeChanged(String apiServerUrl, Long time) {
        ApiServerBean apiServerBean = getFasterAPIServer(apiServerUrl, time);
        return (apiServerBean != null);
    }
    
    public boolean isSavedApiUrlUsageEnabled() {
        return savedApiUrlUsageEnabled;
    }

    public void setSavedApiUrlUsageEnabled(boolean savedApiUrlUsageEnabled) {
        this.savedApiUrlUsageEnabled = savedApiUrlUsageEnabled;
    }

    public Object getLock() {
        return LOCK;
    }
    
    /**
     * Name of the preferences subtree; saving and loading both require it to be set.
     */
    private String getPlatformEnvironment() {
        String environment = System.getProperty("jnlp.client.mode");
        return environment;
    }
    
    public void saveFastestApiServer(ApiServerBean apiServerBean) {
        try {
            // A bean that describes a single server is not persisted.
            if (apiServerBean.isOneApiServer()) {
                return;
            }

            // The exceptions thrown below are caught at the end of this method, so a missing mode
            // or an incomplete bean is only logged and nothing is stored.
            String environment = getPlatformEnvironment();
            if (environment == null || environment.isEmpty()) {
                throw new IllegalArgumentException("The jnlp.client.mode is absent ");
            }
            Preferences environmentPreferences = PreferenceUtils.getNode(SettingsNode.SYSTEM).node(environment);
            Preferences apiServerPreferences = environmentPreferences.node(API_SERVER_SETTINGS);

            String fastestUrl = apiServerBean.getFastestURL();
            Long fastestPingTime = apiServerBean.getFastestPingTime();

            if ((fastestUrl == null) || (fastestUrl.isEmpty())) {
                throw new IllegalArgumentException("The fastestUrl is null or empty");
            }

            if ((fastestPingTime == null) || (fastestPingTime == 0)) {
                throw new IllegalArgumentException("The fastestPingTime is null or emtpy");
            }

            // The ping time is stored as a decimal string and parsed back by
            // loadSavedApiServerBean.
            apiServerPreferences.put(FASTEST_API_URL, fastestUrl);
            apiServerPreferences.put(FASTEST_API_URL_PING_TIME, String.valueOf(fastestPingTime));
            LOGGER.info(String.format("APIC: The ping is finished, the fastest API server is saved: %s (%s ms)", fastestUrl, String.valueOf(fastestPingTime)));
        } catch(Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Keeps everything after the last '@' as the ticket and prefixes it with the new URL: a@b@T
     * with fastest x gives x@T. Without any '@', lastIndexOf returns -1 and the whole input is
     * kept as the ticket.
     */
    public String replaceApiServerUrl(String apiUrlAndTicket, String fastestURL) {
        int lastIndex = apiUrlAndTicket.lastIndexOf("@");
        String ticket = apiUrlAndTicket.substring(lastIndex + 1);
        String fastestApiAndTicket = fastestURL + "@" + ticket;
        return fastestApiAndTicket;
    }

    public ApiServerBean getSavedApiServerBean() {
        if (savedApiUrlUsageEnabled) {
            return loadSavedApiServerBean();
        } else {
            return new ApiServerBean();
        }
    }
    
    /**
     * Unlike saving, a missing environment throws to the caller. Missing, blank or unparsable
     * stored values all yield an empty ApiServerBean rather than null, and stored values are
     * trimmed before use.
     */
    public ApiServerBean loadSavedApiServerBean() {
        ApiServerBean apiServerBean = null;
        String environment = getPlatformEnvironment();
        if (environment == null || environment.isEmpty()) {
            throw new IllegalArgumentException("The jnlp.client.mode is absent ");
        }

        try {
            Preferences environmentPreferences = PreferenceUtils.getNode(SettingsNode.SYSTEM).node(environment);
            Preferences apiServerPreferences = environmentPreferences.node(API_SERVER_SETTINGS);
            String fastestApiUrl = apiServerPreferences.get(FASTEST_API_URL, "");
            String pingTimeAsString = apiServerPreferences.get(FASTEST_API_URL_PING_TIME, "");
            fastestApiUrl = fastestApiUrl.trim();
            pingTimeAsString = pingTimeAsString.trim();
            if (fastestApiUrl.isEmpty() || pingTimeAsString.isEmpty()) {
                // The servers wasn't pinged
            } else {
                long pingTime = Long.parseLong(pingTimeAsString);
                apiServerBean = new ApiServerBean(fastestApiUrl, pingTime, null);
            }
        } catch(Exception e) {
            LOGGER.error(e.getMessage(), e);
        }

        if (apiServerBean == null) {
            apiServerBean = new ApiServerBean();
        }

        return apiServerBean;
    }
    
    
    /**
     * Waits on one ping future in its own thread, then hands the result to the enclosing manager.
     */
    private class PingResultWaiter implements Runnable {
        private Future<ApiServerBean> pingFuture;
        private volatile boolean cancel = false;

        public PingResultWaiter(Future<ApiServerBean> pingFuture) {
            this.pingFuture = pingFuture;
        }

        public void cancel() {
            this.cancel = true;
        }

        @Override
        public void run() {
            try {
                // get blocks until the ping finishes; a failed ping throws here, is logged, and
                // leaves the stored bean unchanged.
                ApiServerBean apiServerBean = pingFuture.get();
                
                // The flag is checked only after get returns, so a superseded waiter drops its
                // result instead of storing it.
                if (cancel) {
                    return;
                }
                
                // The bean is stored and persisted under LOCK, and the disconnect check runs after
                // the lock is released; getFasterAPIServer takes LOCK on its own.
                synchronized (LOCK) {
                    ApiServerManager.this.apiServerBean = apiServerBean;
                    saveFastestApiServer(apiServerBean);
                }

                checkPingResultAndDisconnect(ApiServerManagerEvent.PING_FINISHED);

            } catch(Exception e) {
                LOGGER.error(e.getMessage(), e);
            }
        }
    }
    
}
