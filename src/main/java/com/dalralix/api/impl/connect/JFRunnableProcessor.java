package com.dalralix.api.impl.connect;

import com.dalralix.api.IJFRunnable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs a runnable such as a plug-in on the thread of its task manager: its onStart with the task
 * manager's context when started, its onStop when stopped, and the tasks given to it. An error of
 * onStart or onStop goes to the exception handler, or to the log when there is none.
 */
public class JFRunnableProcessor<CTX, T extends IJFRunnable<CTX>> {
    private static final Logger LOGGER = LoggerFactory.getLogger(JFRunnableProcessor.class);

    protected final JFRunnableTaskManager<CTX> taskManager;
    protected final T runnable;
    private final Thread.UncaughtExceptionHandler exceptionHandler;
    private final boolean hasAccess;
    private volatile boolean running;

    public JFRunnableProcessor(JFRunnableTaskManager<CTX> taskManager, Thread.UncaughtExceptionHandler exceptionHandler, T runnable, boolean hasAccess) {
        this.taskManager = taskManager;
        this.exceptionHandler = exceptionHandler;
        this.runnable = runnable;
        this.hasAccess = hasAccess;
        // The processor registers itself with its task manager as it is built.
        taskManager.setProcessor(this);
    }

    /**
     * Returns once onStart has run; false when it failed.
     */
    public boolean start() throws InterruptedException {
        try {
            // get() blocks the caller until onStart has run on the task thread; running is set
            // only when onStart returns normally.
            return taskManager.executeTask(() -> {
                call("onStart", taskManager.getContext());
                running = true;
                return true;
            }).get();
        } catch (ExecutionException e) {
            handle(e.getCause());
            // A failed start also ends the runnable's thread.
            taskManager.shutdown();
            return false;
        }
    }

    /**
     * Runs onStop after the runnable's current task, then ends its thread.
     */
    public void stop() {
        // Queued before shutdown is called; stop does not wait for onStop.
        taskManager.executeTask(() -> {
            // onStop runs only after a successful onStart, and only once.
            if (running) {
                running = false;
                try {
                    call("onStop");
                } catch (Exception e) {
                    handle(e);
                }
            }
            return null;
        });
        taskManager.shutdown();
    }

    public boolean isRunning() {
        return running;
    }

    public boolean hasAccess() {
        return hasAccess;
    }

    public T getJfRunnable() {
        return runnable;
    }

    /**
     * Runs the task on the runnable's thread; synchronous waits until it has run. Its failure
     * stays in the future.
     */
    public <V> Future<V> executeTask(Callable<V> task, boolean synchronous) {
        Future<V> future = taskManager.executeTask(task);
        if (synchronous) {
            try {
                future.get();
            } catch (InterruptedException e) {
                // The interrupt is kept, and the future may still be unfinished.
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                // the caller reads it from the future
            }
        }
        return future;
    }

    /**
     * The runnable's public method of that name taking the arguments.
     */
    private void call(String name, Object... arguments) throws Exception {
        // The first public method with that name and number of parameters; parameter types are not
        // checked.
        for (Method method : runnable.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == arguments.length) {
                try {
                    method.invoke(runnable, arguments);
                } catch (InvocationTargetException e) {
                    // An Error thrown by the method stays wrapped in the
                    // InvocationTargetException.
                    throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                }
                return;
            }
        }
        throw new NoSuchMethodException(runnable.getClass().getName() + "." + name);
    }

    private void handle(Throwable e) {
        if (exceptionHandler != null) {
            // In start this is the caller's thread; in stop it is the task thread.
            exceptionHandler.uncaughtException(Thread.currentThread(), e);
        } else {
            LOGGER.error(runnable.getClass().getSimpleName() + " failed: " + e, e);
        }
    }
}
