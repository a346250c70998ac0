package com.dalralix.dds2.greed.util;

import com.dalralix.charts.data.datacache.FeedDataProvider;
import com.dalralix.charts.data.datacache.time.ITimeManager;

import java.lang.management.ManagementFactory;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemInfo {

    private static final Logger LOGGER = LoggerFactory.getLogger(SystemInfo.class);

    private static volatile InitState initState = InitState.INITIAL;

    private static enum InitState {
        INITIAL,
        INITIALIZING,
        INITIALIZED,
    }

    /**
     * This only marks the state. Without calling it, CPU reads still run but log an error each
     * time.
     */
    public static synchronized void init() {
        initState = InitState.INITIALIZED;
    }

    /**
     * Returns system CPU load in %
     * @return the load, or <code>null</code> if it is not available
     */
    public static BigDecimal getSystemCpuLoad() {
        return getCPULoad("SystemCpuLoad");
    }

    /**
     * Returns Process CPU load in %
     * @return the load, or <code>null</code> if it is not available
     */
    public static BigDecimal getProcessCpuLoad() {
        return getCPULoad("ProcessCpuLoad");
    }

    public static String getSystemCpuLoadAsString() {
        String value = "null";
        BigDecimal cpuLoad = getCPULoad("SystemCpuLoad");
        try {
            if (cpuLoad != null) {
                value = cpuLoad.toPlainString();
            }
        } catch (Throwable e) {
            LOGGER.error(e.getMessage(), e);
        }
        return value;
    }

    public static String getProcessCpuLoadAsString() {
        String value = "null";
        BigDecimal cpuLoad = getCPULoad("ProcessCpuLoad");
        try {
            if (cpuLoad != null) {
                value = cpuLoad.toPlainString();
            }
        } catch (Throwable e) {
            LOGGER.error(e.getMessage(), e);
        }
        return value;
    }

    public static int getAvailableProcessors(){
        final int availableProcessors = Runtime.getRuntime().availableProcessors();
        return availableProcessors;
    }

    /**
     * Synchronized so that concurrent callers read the operating system MBean one at a time. Any
     * failure is logged and yields null.
     */
    private synchronized static BigDecimal getCPULoad(String attributeName) {
        BigDecimal result = null;
        if (initState == InitState.INITIAL) {
            LOGGER.error("SystemInfo is not initialized.");
        }
        try {
            final MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer();
            final ObjectName objectName = ObjectName.getInstance("java.lang:type=OperatingSystem");
            // This is the platform OperatingSystem MBean. The load attributes are fractions from
            // 0.0 to 1.0, and a negative value means no value is available.
            final AttributeList list = mBeanServer.getAttributes(objectName, new String[]{attributeName});

            if (list != null && !list.isEmpty()) {
                final Attribute att = (Attribute)list.get(0);
                final Double value = (Double) att.getValue();
                // -1 means no value is available
                if (value.intValue() != -1) {
                    // The fraction is turned into a percentage rounded half-up to two places:
                    // 0.4567 gives 45.67.
                    result = new BigDecimal(value.doubleValue() * 100);
                    result = result.setScale(2, BigDecimal.ROUND_HALF_UP);
                }
            }
        }
        catch (Throwable e) {
            LOGGER.error(e.getMessage(), e);
        }
        return result;
    }

    /**
     * Returns some local host address, unfortunately it can be LAN/WAN/Any/Loopback/Multicast address
     * Use with caution.
     */
    public static String getLocalHostLANAddress() {
        // This is returned when the lookup fails or yields no address.
        String undefined = "n/a";
        try {
            InetAddress candidateAddress = null;
            // Iterate all NICs (network interface cards)...
            for (Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
                                               ifaces.hasMoreElements();
            ) {
                NetworkInterface iface = ifaces.nextElement();
                // Iterate all IP addresses assigned to each card...
                for (Enumeration<InetAddress> inetAddrs = iface.getInetAddresses();
                                              inetAddrs.hasMoreElements();
                ) {
                    InetAddress inetAddr = inetAddrs.nextElement();
                    if (!inetAddr.isLoopbackAddress()) {

                        // Interfaces are enumerated in the order the operating system reports
                        // them. The first site-local address found wins over any later one.
                        if (inetAddr.isSiteLocalAddress()) {
                            // Found non-loopback site-local address. Return it immediately...
                            return inetAddr.getHostAddress();
                        }
                        else if (candidateAddress == null) {
                            // Found non-loopback address, but not necessarily site-local.
                            // Store it as a candidate to be returned if site-local address is not subsequently found...
                            candidateAddress = inetAddr;
                            // Note that we don't repeatedly assign non-loopback non-site-local addresses as candidates,
                            // only the first. For subsequent iterations, candidate will be non-null.
                        }
                    }
                }
            }
            if (candidateAddress != null) {
                // We did not find a site-local address, but we found some other non-loopback address.
                // Return this non-loopback candidate address...
                return candidateAddress.getHostAddress();
            }
            // At this point, we did not find a non-loopback address.
            // Fall back to returning whatever InetAddress.getLocalHost() returns...
            InetAddress jdkSuppliedAddress = InetAddress.getLocalHost();
            if (jdkSuppliedAddress == null) {
                LOGGER.error("The JDK InetAddress.getLocalHost() method unexpectedly returned null.");
                return undefined;
            }
            return jdkSuppliedAddress.getHostAddress();
        }
        catch (Throwable e) {
            LOGGER.error(e.getMessage(), e);
            return undefined;
        }
    }

    /**
     * Returns the server time, or the local system time if FeedDataProvider or TimeManager is not initialized
     * @return time in milliseconds
     */
    public static long getTime() {
        // A missing server time falls back silently to the local clock. Callers cannot tell which
        // source was used.
        Long serverTime = getServerTime();
        if (serverTime == null) {
            serverTime = System.currentTimeMillis();
        }

        return serverTime;
    }

	public static Long getServerTime() {
		// Stays null when either the default FeedDataProvider or its time manager is absent. A
		// warning is logged on every such call.
		Long serverTime = null;
		FeedDataProvider feedDataProvider = FeedDataProvider.getDefaultInstance();
        if (feedDataProvider != null) {
            ITimeManager timeManager = feedDataProvider.getTimeManager();
            if (timeManager != null) {
                serverTime = timeManager.getServerTimeWithLatency();
                LOGGER.trace("Server time: " + serverTime);
            }
            else {
                LOGGER.warn("TimeManager is not initialized. Unable to get server time.");
            }
        }
        else {
            LOGGER.warn("FeedDataProvider is not initialized. Unable to get server time.");
        }
		return serverTime;
	}

}
