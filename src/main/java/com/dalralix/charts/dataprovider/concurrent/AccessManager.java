/*
 * Lends its one target under a ReentrantLock: getAccess blocks until the lock is free and returns
 * a handle whose close unlocks, meant for try-with-resources. Each getAccess needs one close on
 * the same thread.
 */
package com.dalralix.charts.dataprovider.concurrent;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Guards one target with a reentrant lock: getAccess locks, closing the access unlocks.
 */
public class AccessManager<T> implements IAccessManager<T> {
    private final ReentrantLock lock = new ReentrantLock();
    private final T target;

    public AccessManager(T target) {
        this.target = target;
    }

    @Override
    public IAccess<T> getAccess() {
        lock.lock();
        return new IAccess<T>() {
            @Override
            public T getTarget() {
                return target;
            }

            @Override
            public void close() {
                lock.unlock();
            }
        };
    }
}
