package com.dalralix.api.impl.connect.plugin;

import com.dalralix.api.impl.connect.JFRunnableProcessor;
import com.dalralix.api.impl.connect.JFRunnableTaskManager;
import com.dalralix.api.plugins.IPluginContext;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The thread a plug-in runs on, and its context: the platform window's tabs and menus, and a stop
 * that its processor carries out.
 */
public class PluginTaskManager implements JFRunnableTaskManager<IPluginContext>, IPluginContext {

    private final IPluginUserInterface userInterface;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Plugin");
        thread.setDaemon(true);
        return thread;
    });
    private volatile JFRunnableProcessor<IPluginContext, ?> processor;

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
        executor.shutdown();
    }

    @Override
    public IPluginUserInterface getUserInterface() {
        return userInterface;
    }

    @Override
    public void stop() {
        processor.stop();
    }
}
