/*
 * Stand-in for the Dalralix storage server's HTTP side, from which the platform downloads
 * strategies and indicators by id. A plain HTTP server on a free loopback port serves the files
 * under <cache folder>/components: platform/<id>/<file name> for getCompiledFilePlatform and
 * user/<id>/<file name> for getUserStrategy and getUserStrategiesList. It answers the session that
 * opened it: another login, session id or ticket gets 401, an id without a file 404.
 */
package com.dalralix.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ComponentStorageServer {
    private final File folder;
    private final String login;
    private final String sessionId;
    private final String ticket = UUID.randomUUID().toString();
    private final HttpServer server;

    public ComponentStorageServer(File cacheFolder, String login, String sessionId) throws IOException {
        this.folder = new File(cacheFolder, "components");
        this.login = login;
        this.sessionId = sessionId;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The URL that the actions are appended to. */
    public String getUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    public String getTicket() {
        return ticket;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (!login.equals(query.get("login")) || !sessionId.equals(query.get("sessionid"))
                    || !ticket.equals(query.get("ticket"))) {
                exchange.sendResponseHeaders(401, -1);
                return;
            }
            String action = exchange.getRequestURI().getPath().substring(1);
            switch (action) {
                case "getUserStrategiesList":
                    JSONArray data = new JSONArray();
                    File[] ids = new File(folder, "user").listFiles(File::isDirectory);
                    for (File id : ids == null ? new File[0] : ids) {
                        File file = findFile(id);
                        if (file != null) {
                            data.put(new JSONObject().put("id", id.getName()).put("name", file.getName()));
                        }
                    }
                    send(exchange, new JSONObject().put("data", data).toString().getBytes(StandardCharsets.UTF_8));
                    break;
                case "getCompiledFilePlatform":
                case "getUserStrategy":
                    String id = query.getOrDefault("id", "");
                    File file = id.isEmpty() || id.contains("/") || id.contains("..") ? null
                            : findFile(new File(folder, (action.equals("getUserStrategy") ? "user/" : "platform/") + id));
                    if (file == null) {
                        exchange.sendResponseHeaders(404, -1);
                        return;
                    }
                    exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=" + file.getName());
                    send(exchange, Files.readAllBytes(file.toPath()));
                    break;
                default:
                    exchange.sendResponseHeaders(400, -1);
            }
        }
    }

    private static File findFile(File idFolder) {
        File[] files = idFolder.listFiles(File::isFile);
        return files == null || files.length == 0 ? null : files[0];
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> parameters = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                parameters.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return parameters;
    }
}
