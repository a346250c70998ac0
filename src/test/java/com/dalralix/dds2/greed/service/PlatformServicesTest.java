package com.dalralix.dds2.greed.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalralix.api.system.ClientFactory;
import com.dalralix.dds2.greed.disclaimer.DisclaimerChecker;
import com.dalralix.dds2.greed.util.SLogger;
import com.dalralix.server.RemoteLogServer;

import java.awt.Window;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The platform services the client sets at login.
 */
class PlatformServicesTest {

    @BeforeEach
    void login() throws Exception {
        ClientFactory.getDefaultInstance().connect("http://localhost/demo", "user", "secret");
    }

    @Test
    void anSLoggerReportReachesTheRemoteLogOncePerIssue() throws Exception {
        SLogger.add(SLogger.ISSUE.JFOREX_9102, this, SLogger.LogName.AUTHENTICATED_ACTION, new StringBuffer("first entry"));
        SLogger.sendToALS(SLogger.ISSUE.JFOREX_9102);
        SLogger.add(SLogger.ISSUE.JFOREX_9102, this, SLogger.LogName.AUTHENTICATED_ACTION, new StringBuffer("late entry"));
        SLogger.sendToALS(SLogger.ISSUE.JFOREX_9102);

        RemoteLogServer remoteLog = (RemoteLogServer) PlatformServiceProvider.getInstance().getRemoteLog();
        String log = new String(Files.readAllBytes(remoteLog.getLogFile().toPath()), StandardCharsets.UTF_8);
        assertEquals(1, log.split("JFOREX-9102 LOGS:", -1).length - 1, log);
        assertTrue(log.contains("AuthenticatedAction : first entry"), log);
        assertFalse(log.contains("late entry"), log);
    }

    @Test
    void aRejectedDisclaimerFailsTheFullAccessCheck() throws Exception {
        DisclaimerChecker checker = PlatformServiceProvider.getInstance().getDisclaimerChecker();
        // The login settings accept the strategy disclaimer: no dialog is shown for it.
        assertFalse(checker.checkStrategyDisclaimer(com.dalralix.dds2.greed.agent.strategy.StrategyType.LOCAL).failed());

        CompletableFuture<DisclaimerChecker.Result> check = CompletableFuture.supplyAsync(checker::checkFullAccessDisclaimer);
        AbstractButton no = null;
        for (int i = 0; i < 100 && no == null; i++) {
            Thread.sleep(50);
            no = findButton("No");
        }
        AbstractButton answer = no;
        SwingUtilities.invokeAndWait(answer::doClick);
        DisclaimerChecker.Result result = check.get();
        assertTrue(result.failed());
        assertEquals(4L, result.getFailedTypeId());
    }

    private static AbstractButton findButton(String text) throws Exception {
        AbstractButton[] found = new AbstractButton[1];
        SwingUtilities.invokeAndWait(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    found[0] = find(window, text);
                }
            }
        });
        return found[0];
    }

    private static AbstractButton find(java.awt.Container container, String text) {
        for (java.awt.Component component : container.getComponents()) {
            if (component instanceof AbstractButton && text.equals(((AbstractButton) component).getText())) {
                return (AbstractButton) component;
            }
            if (component instanceof java.awt.Container) {
                AbstractButton button = find((java.awt.Container) component, text);
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }
}
