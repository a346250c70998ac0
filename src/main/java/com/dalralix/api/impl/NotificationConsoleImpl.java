/*
 * Makes a strategy's console output into info notifications. Text written to the print stream
 * gathers in a byte buffer, and each flush posts only the whole lines, one notification per line.
 */
package com.dalralix.api.impl;

import com.dalralix.api.IConsole;
import com.dalralix.dds2.greed.util.INotificationUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/**
 * The console of a strategy that runs with no window: each line it prints goes to the notifications.
 */
public class NotificationConsoleImpl implements IConsole {
    private final INotificationUtils notificationUtils;
    private final PrintStream out = new PrintStream(new ByteArrayOutputStream() {
        @Override
        public synchronized void flush() {
            // Only text up to the last newline is posted; the rest stays buffered for the next
            // flush. For example, "ab\ncd\nef" posts "ab" and "cd" and keeps "ef". Both "\n" and
            // "\r\n" end a line.
            String text = toString(StandardCharsets.UTF_8);
            int end = text.lastIndexOf('\n');
            if (end >= 0) {
                for (String line : text.substring(0, end).split("\r?\n")) {
                    notificationUtils.postInfoMessage(line);
                }
                reset();
                write(text.substring(end + 1).getBytes(StandardCharsets.UTF_8), 0, text.length() - end - 1);
            }
        }
    }, true, StandardCharsets.UTF_8);

    public NotificationConsoleImpl(INotificationUtils notificationUtils) {
        this.notificationUtils = notificationUtils;
    }

    @Override
    public PrintStream getOut() {
        return out;
    }
}
