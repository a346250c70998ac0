package com.dalralix.api.impl.connect;

import java.util.List;

/**
 * The outcome of pinging the API servers: the fastest address and its ping time, and the result
 * of each address pinged.
 */
public class ApiServerBean {
    private final String fastestURL;
    private final Long fastestPingTime;
    private final List<PingResult> pingResults;

    public ApiServerBean() {
        // All fields stay null, so isOneApiServer and isFastestUrlAndTimeExists are both false.
        this(null, null, null);
    }

    public ApiServerBean(String fastestURL, Long fastestPingTime, List<PingResult> pingResults) {
        this.fastestURL = fastestURL;
        this.fastestPingTime = fastestPingTime;
        this.pingResults = pingResults;
    }

    public String getFastestURL() {
        return fastestURL;
    }

    public Long getFastestPingTime() {
        return fastestPingTime;
    }

    public List<PingResult> getPingResults() {
        return pingResults;
    }

    /**
     * Only one address was pinged, so there is none to switch to.
     */
    public boolean isOneApiServer() {
        // A null or empty list gives false, as does more than one result.
        return pingResults != null && pingResults.size() == 1;
    }

    public boolean isFastestUrlAndTimeExists() {
        // An empty URL counts as missing, the same as null.
        return fastestURL != null && !fastestURL.isEmpty() && fastestPingTime != null;
    }
}
