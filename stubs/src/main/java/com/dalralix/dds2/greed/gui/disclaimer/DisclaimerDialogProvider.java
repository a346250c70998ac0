/*
 * Stand-in for the platform's disclaimer dialogs: a plain question dialog per disclaimer type,
 * whose Yes accepts the disclaimer in the controller and whose No, or closing it, rejects it.
 * Without a display nothing can be asked, and the disclaimer counts as rejected.
 */
package com.dalralix.dds2.greed.gui.disclaimer;

import com.dalralix.dds2.greed.gui.component.IDisclaimerDialog;
import com.dalralix.dds2.greed.util.IDisclaimerDialogProvider;
import com.dalralix.dds2.greed.util.PlatformDisclaimer;
import com.dalralix.dds2.greed.util.PlatformDisclaimerController;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class DisclaimerDialogProvider implements IDisclaimerDialogProvider {
    private final PlatformDisclaimerController controller;

    public DisclaimerDialogProvider(PlatformDisclaimerController controller) {
        this.controller = controller;
    }

    @Override
    public IDisclaimerDialog getDialog(long typeId) {
        return new DisclaimerDialog(typeId);
    }

    private class DisclaimerDialog implements IDisclaimerDialog {
        private final long typeId;
        private volatile boolean accepted;

        DisclaimerDialog(long typeId) {
            this.typeId = typeId;
        }

        @Override
        public void showDialog(Component parent) {
            if (GraphicsEnvironment.isHeadless()) {
                return;
            }
            Runnable ask = () -> accepted = JOptionPane.showConfirmDialog(parent,
                    "Do you accept disclaimer " + typeId + "?", "Disclaimer", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
            try {
                if (SwingUtilities.isEventDispatchThread()) {
                    ask.run();
                } else {
                    SwingUtilities.invokeAndWait(ask);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (InvocationTargetException e) {
                throw new IllegalStateException(e.getCause());
            }
            if (accepted) {
                controller.acceptDisclaimer(typeId, true);
            }
        }

        @Override
        public void showDialog() {
            showDialog(null);
        }

        @Override
        public boolean isAccepted() {
            return accepted;
        }

        @Override
        public PlatformDisclaimer getDisclaimer() {
            return controller.getDisclaimerByType(typeId, PlatformDisclaimer.LANGUAGE_CODE.DEFAULT.getCode());
        }
    }
}
