/*
 * Stand-in for the Dalralix remote log (ALS) server and the platform's remote log client, which
 * would send the messages over the network. It writes each message it is given, one line a
 * message (a report keeps its own lines), to <cache folder>/remotelog/remote.log, each with its
 * time, its log (act, dev or als) and its type.
 */
package com.dalralix.server;

import com.dalralix.api.impl.connect.PingResult;
import com.dalralix.dds2.greed.remotelog.AlsMessageBean;
import com.dalralix.dds2.greed.remotelog.IRemoteActLog;
import com.dalralix.dds2.greed.remotelog.IRemoteDevLog;
import com.dalralix.dds2.greed.remotelog.IRemoteLog;
import com.dalralix.dds2.greed.remotelog.RemoteLogExceptionGroupBean;
import com.dalralix.dds2.greed.service.IAlsSendingService;
import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessage;
import com.dalralix.dds3.transport.msg.types.OrderDirection;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.util.List;

import org.apache.log4j.Level;

public class RemoteLogServer implements IRemoteLog, IRemoteActLog, IRemoteDevLog, IAlsSendingService {
    private final File logFile;

    public RemoteLogServer(File cacheDirectory) {
        logFile = new File(new File(cacheDirectory, "remotelog"), "remote.log");
    }

    public File getLogFile() {
        return logFile;
    }

    private synchronized void write(String log, String type, String text) {
        try {
            Files.createDirectories(logFile.getParentFile().toPath());
            String line = Instant.now() + " " + log + " " + type + " " + text + System.lineSeparator();
            Files.write(logFile.toPath(), line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
                    StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public IRemoteActLog getRemoteActLog() {
        return this;
    }

    @Override
    public IRemoteDevLog getRemoteDevLog() {
        return this;
    }

    @Override
    public void put(Level messageLevel, String messageKey, String messageValue) {
        write("als", messageLevel + " " + messageKey, messageValue);
    }

    @Override
    public void addMessage(String message, List<String> pingMessages) {
        write("act", DT_MSSG, message + " " + pingMessages);
    }

    @Override
    public void addPingMessage(String messageKey, List<PingResult> pingResults) {
        write("act", KEY_PING, messageKey + " " + pingResults);
    }

    @Override
    public void add(OrderGroupMessage newOrderGroup, OrderDirection direction) {
        write("act", DT_TLOG, newOrderGroup + " " + direction);
    }

    @Override
    public void add(OrderGroupMessage newOrderGroup, OrderDirection direction, boolean offlineMode, long actionTime) {
        write("act", DT_TLOG, newOrderGroup + " " + direction + " offline " + offlineMode + " at " + actionTime);
    }

    @Override
    public void add(OrderGroupMessage newOrderGroup, OrderGroupMessage oldOrderGroup) {
        write("act", DT_CHNG, oldOrderGroup + " -> " + newOrderGroup);
    }

    @Override
    public void add(String message) {
        write("act", DT_MSSG, message);
    }

    @Override
    public void add(String message, String messageKey,
            com.dalralix.dds2.greed.remotelog.RemoteLogMessageType messageType, AlsMessageBean alsFields) {
        write("act", String.valueOf(messageType), messageKey + " " + message + " " + alsFields.getParameters());
    }

    @Override
    public void add(String instrumentStr, long timeStamp) {
        write("act", KEY_INST, instrumentStr + " " + timeStamp);
    }

    @Override
    public void add(String instrument, long timeStamp, String message) {
        write("act", KEY_INST, instrument + " " + timeStamp + " " + message);
    }

    @Override
    public void add(OrderMessage order) {
        write("act", DT_CORD, String.valueOf(order));
    }

    @Override
    public void addMessage(RemoteLogMessageType messageType, RemoteLogMessageLevel logLevel, String message,
            boolean isSendAlsLogMessageImmediately) {
        // The immediacy flag is ignored, since each message is written at once whatever it says.
        write("dev", messageType.getRemoteLogMessageType() + " " + logLevel.getMessageType(), message);
    }

    @Override
    public void addMessage(RemoteLogMessageType messageType, RemoteLogMessageLevel logLevel, String message) {
        addMessage(messageType, logLevel, message, false);
    }

    @Override
    public void addMessage(RemoteLogMessageType messageType, RemoteLogMessageLevel logLevel,
            RemoteLogExceptionGroupBean exceptionGroup, String message, boolean isSendAlsLogMessageImmediately,
            String platformVersion) {
        addMessage(messageType, logLevel, exceptionGroup + " " + message + " " + platformVersion, false);
    }

    @Override
    public void setServiceUrl(String serviceUrl) {
    }

    @Override
    public void startSendingThread() {
    }
}
