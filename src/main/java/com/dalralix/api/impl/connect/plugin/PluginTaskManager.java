/*
 * Runs a plug-in's tasks one at a time on a single daemon thread named "Plugin", and also serves
 * as the plug-in's context, since getContext returns the manager itself. Widgets are tabs that the
 * user interface supplies by title, on the left or at the bottom. Removing a widget looks its tab
 * up again by the same side and title. Configuration listeners are registered per field name and
 * reached through fireConfigurationChange. stop is carried out by the processor given to
 * setProcessor, so that call must come first.
 */
package com.dalralix.api.impl.connect.plugin;

import com.dalralix.api.IConsole;
import com.dalralix.api.impl.connect.JFRunnableProcessor;
import com.dalralix.api.impl.connect.JFRunnableTaskManager;
import com.dalralix.api.plugins.IPluginContext;
import com.dalralix.api.plugins.widget.IPluginWidget;
import com.dalralix.api.plugins.widget.PluginWidgetListener;
import com.dalralix.api.plugins.widget.WidgetProperties;
import com.dalralix.ui.components.panel.ApiReferencedJPanel;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.JPanel;

/**
 * The thread a plug-in runs on, and its context: the platform window's tabs and menus, and a stop
 * that its processor carries out.
 */
public class PluginTaskManager implements JFRunnableTaskManager<IPluginContext>, IPluginContext {

    private final IPluginUserInterface userInterface;
    /**
     * One thread means submitted tasks run in submission order and never overlap. The daemon flag
     * keeps this thread from holding the JVM open.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Plugin");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Volatile because setProcessor and stop may run on different threads, and stop must see the
     * processor that was set.
     */
    private volatile JFRunnableProcessor<IPluginContext, ?> processor;
    private final PropertyChangeSupport configuration = new PropertyChangeSupport(this);

    public PluginTaskManager(IPluginUserInterface userInterface) {
        this.userInterface = userInterface;
    }

    @Override
    public IPluginContext getContext() {
        return this;
    }

    @Override
    public <V> Future<V> executeTask(Callable<V> task) {
        return executor.submit(task);
    }

    @Override
    public void setProcessor(JFRunnableProcessor<IPluginContext, ?> processor) {
        this.processor = processor;
    }

    @Override
    public void shutdown() {
        // Queued tasks still run, but executeTask rejects any task submitted after this.
        executor.shutdown();
    }

    @Override
    public IPluginUserInterface getUserInterface() {
        return userInterface;
    }

    /**
     * A widget: a tab titled so, on the left or at the bottom of the window.
     */
    private static final class PluginWidget implements IPluginWidget {
        private final boolean left;
        private final String title;
        private final ApiReferencedJPanel panel;
        /**
         * Adding the same listener twice keeps two entries, and one remove drops only one of them.
         */
        private final List<PluginWidgetListener> listeners = new CopyOnWriteArrayList<>();

        private PluginWidget(boolean left, String title, ApiReferencedJPanel panel) {
            this.left = left;
            this.title = title;
            this.panel = panel;
        }

        @Override
        public JPanel getContentPanel() {
            return panel;
        }

        @Override
        public void addPluginWidgetListener(PluginWidgetListener listener) {
            listeners.add(listener);
        }

        @Override
        public void removePluginWidgetListener(PluginWidgetListener listener) {
            listeners.remove(listener);
        }
    }

    @Override
    public IPluginWidget addWidget(String title, WidgetProperties properties) {
        boolean left = properties.getPosition() == WidgetProperties.Position.LEFT;
        // The side chosen here is stored in the widget, so removeWidget can ask for the same tab
        // again.
        return new PluginWidget(left, title, left ? userInterface.getLeftTab(title, -1) : userInterface.getBottomTab(title, -1));
    }

    @Override
    public void removeWidget(IPluginWidget widget) {
        // Only widgets made by addWidget pass this cast; any other IPluginWidget throws
        // ClassCastException.
        PluginWidget pluginWidget = (PluginWidget) widget;
        if (pluginWidget.left) {
            userInterface.removeLeftTab(pluginWidget.title, -1);
        } else {
            userInterface.removeBottomTab(pluginWidget.title, -1);
        }
    }

    @Override
    public IConsole getConsole() {
        // The console is a lambda whose one method returns System.out, so the plug-in's console
        // output goes to standard output.
        return () -> System.out;
    }

    @Override
    public void addConfigurationChangeListener(String fieldName, PropertyChangeListener listener) {
        configuration.addPropertyChangeListener(fieldName, listener);
    }

    @Override
    public void removeConfigurationChangeListener(String fieldName, PropertyChangeListener listener) {
        configuration.removePropertyChangeListener(fieldName, listener);
    }

    /**
     * Tells the plug-in's listeners that the user changed a configurable field.
     */
    public void fireConfigurationChange(String fieldName, Object oldValue, Object newValue) {
        // PropertyChangeSupport notifies only the listeners for this field name, plus any
        // registered for all properties. It sends nothing when the old and new values are equal
        // and non-null.
        configuration.firePropertyChange(fieldName, oldValue, newValue);
    }

    @Override
    public void stop() {
        processor.stop();
    }
}
