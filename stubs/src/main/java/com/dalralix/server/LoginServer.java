/*
 * Stand-in for the Dalralix login server, which can not be reached from here. It accepts any
 * non-empty user name and password, refuses an empty one, hands out a session id, and draws the
 * captcha image that the server would send, with its Reload and Cancel areas where the login
 * dialog looks for them. After the login it sends the authorization settings: allowedInstruments,
 * the JSON list of the instruments the user may trade, and, asked through the transport, the
 * working hours of their markets, both read from the data file authorization.json that ships with
 * the program. The settings also carry the user's disclaimer acceptances (disclaimers) and the
 * addresses of the API servers to ping (apiServers, on this machine; the system property
 * dalralix.api.servers replaces them), from the same file.
 */
package com.dalralix.server;

import com.dalralix.api.system.JFAuthenticationException;
import com.dalralix.dds3.transport.msg.api.MarketInfo;
import com.dalralix.dds3.transport.msg.api.MarketRequestMessage;
import com.dalralix.dds3.transport.msg.api.MarketResponseMessage;
import com.dalralix.dds4.transport.client.netty.TransportClient;
import com.dalralix.dds4.transport.msg.system.ProtocolMessage;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Properties;
import java.util.UUID;

import org.json.JSONObject;

public final class LoginServer {
    private static final int CAPTCHA_WIDTH = 238;
    private static final int CAPTCHA_HEIGHT = 118;
    private static final SecureRandom RANDOM = new SecureRandom();

    private static final String SETTINGS_FILE = "/authorization.json";

    /**
     * Answers a MarketRequestMessage sent through the transport with the markets it names.
     */
    public static final TransportClient.Server MARKETS = LoginServer::answerMarkets;

    private LoginServer() {
    }

    /**
     * The authorization settings of the session: allowedInstruments holds the JSON list of the
     * instruments the user may trade.
     */
    public static Properties getAuthorizationSettings(String sessionId) {
        Properties settings = new Properties();
        JSONObject file = readSettings();
        settings.setProperty("allowedInstruments", file.getJSONObject("allowedInstruments").toString());
        settings.setProperty("disclaimers", file.getJSONObject("disclaimers").toString());
        settings.setProperty("apiServers", System.getProperty("dalralix.api.servers", file.getString("apiServers")));
        return settings;
    }

    private static ProtocolMessage answerMarkets(TransportClient client, ProtocolMessage message) {
        if (!(message instanceof MarketRequestMessage)) {
            return null;
        }
        JSONObject markets = readSettings().getJSONObject("markets");
        MarketResponseMessage response = new MarketResponseMessage();
        for (String shortName : ((MarketRequestMessage) message).getMarketShortNames()) {
            JSONObject market = markets.optJSONObject(shortName);
            if (market != null) {
                response.getMarkets().put(shortName, new MarketInfo(shortName, market.getString("name"),
                        market.getString("timeZone"), market.getInt("workHoursOpen"), market.getInt("workHoursClose")));
            }
        }
        return response;
    }

    private static JSONObject readSettings() {
        try (InputStream in = LoginServer.class.getResourceAsStream(SETTINGS_FILE)) {
            if (in == null) {
                throw new IOException(SETTINGS_FILE + " is missing");
            }
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Returns a new session id for the credentials, or throws when the user name or password is
     * empty. The pin, when given, answers the last captcha.
     */
    public static String authenticate(String url, String username, String password, String pin)
            throws JFAuthenticationException {
        if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
            throw new JFAuthenticationException("Invalid user name or password");
        }
        return UUID.randomUUID().toString();
    }

    /**
     * Draws a new captcha: a random code above a Reload area at (6, 94) and a Cancel area at
     * (164, 94), each 69 by 19 pixels.
     */
    public static BufferedImage getCaptchaImage(String url) {
        BufferedImage image = new BufferedImage(CAPTCHA_WIDTH, CAPTCHA_HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, CAPTCHA_WIDTH, CAPTCHA_HEIGHT);
            g.setColor(Color.LIGHT_GRAY);
            for (int i = 0; i < 12; i++) {
                g.drawLine(RANDOM.nextInt(CAPTCHA_WIDTH), RANDOM.nextInt(88), RANDOM.nextInt(CAPTCHA_WIDTH), RANDOM.nextInt(88));
            }
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 36));
            for (int i = 0; i < 5; i++) {
                g.setColor(new Color(RANDOM.nextInt(128), RANDOM.nextInt(128), RANDOM.nextInt(128)));
                g.drawString(Integer.toString(RANDOM.nextInt(10)), 30 + i * 38, 55 + RANDOM.nextInt(20));
            }
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
            drawButton(g, "Reload", 6);
            drawButton(g, "Cancel", 164);
        } finally {
            g.dispose();
        }
        return image;
    }

    private static void drawButton(Graphics2D g, String text, int x) {
        g.setColor(new Color(225, 225, 225));
        g.fillRect(x, 94, 69, 19);
        g.setColor(Color.DARK_GRAY);
        g.drawRect(x, 94, 68, 18);
        g.drawString(text, x + (69 - g.getFontMetrics().stringWidth(text)) / 2, 108);
    }
}
