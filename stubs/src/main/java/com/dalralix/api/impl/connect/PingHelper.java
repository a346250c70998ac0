/*
 * Stand-in for the platform's network ping of the API servers. It opens a real TCP connection to
 * each address of "host:port,host:port@ticket", sends one byte and times the round trip until the
 * server answers with a byte (or closes); an address that refuses or does not answer within two
 * seconds has no time. The fastest address wins.
 */
package com.dalralix.api.impl.connect;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public final class PingHelper {
    private static final int TIMEOUT = 2000;

    private PingHelper() {
    }

    public static ApiServerBean selectFastestAPIServer(String apiServersAndTicket) {
        int ticketIndex = apiServersAndTicket.lastIndexOf('@');
        String servers = ticketIndex < 0 ? apiServersAndTicket : apiServersAndTicket.substring(0, ticketIndex);
        List<PingResult> results = new ArrayList<>();
        PingResult fastest = null;
        for (String address : servers.split(",")) {
            PingResult result = new PingResult(address.trim(), ping(address.trim()));
            results.add(result);
            if (result.getPingTime() != null && (fastest == null || result.getPingTime() < fastest.getPingTime())) {
                fastest = result;
            }
        }
        return fastest == null ? new ApiServerBean(null, null, results)
                : new ApiServerBean(fastest.getAddress(), fastest.getPingTime(), results);
    }

    private static Long ping(String address) {
        int colon = address.lastIndexOf(':');
        String host = colon < 0 ? address : address.substring(0, colon);
        int port = colon < 0 ? 443 : Integer.parseInt(address.substring(colon + 1));
        long start = System.nanoTime();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), TIMEOUT);
            socket.setSoTimeout(TIMEOUT);
            socket.getOutputStream().write(1);
            socket.getOutputStream().flush();
            socket.getInputStream().read();
            // at least 1 ms, since a time of 0 counts as none
            return Math.max(1, (System.nanoTime() - start) / 1_000_000);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
