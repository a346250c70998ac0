/*
 * Thread-guarding decorator: every interface method is synchronized on the wrapper instance and
 * forwards to one inner buffer. That buffer is a plain ShiftableBuffer unless a subclass supplies
 * its own through the package-private constructor. Each call holds the lock only for itself, so a
 * sequence such as isFull followed by addToEnd, or getSize followed by get, is not atomic, and
 * other threads may change the buffer in between.
 */
package com.dalralix.charts.dataprovider.util.buffer;

public class SynchronizedShiftableBuffer<D> implements IShiftableBuffer<D> {

    private final IShiftableBuffer<D> buffer;

    public SynchronizedShiftableBuffer(int maxSize) {
        buffer = new ShiftableBuffer<D>(maxSize);
    }

    /**
     * Package-private so subclasses can inject a more specific buffer, which their own delegating
     * methods later cast back to.
     */
    SynchronizedShiftableBuffer(IShiftableBuffer<D> buffer) {
        this.buffer = buffer;
    }

    /**
     * Not synchronized; it only hands out the final reference, and subclasses call it from inside
     * their own synchronized methods.
     */
    IShiftableBuffer<D> getBuffer() {
        return buffer;
    }

    @Override
    public synchronized void recreate(int maxSize) {
        buffer.recreate(maxSize);
    }

    @Override
    public synchronized void clear() {
        buffer.clear();
    }

    @Override
    public synchronized int getMaxSize() {
        return buffer.getMaxSize();
    }

    @Override
    public synchronized int getSize() {
        return buffer.getSize();
    }

    @Override
    public synchronized int getLastIndex() {
        return buffer.getLastIndex();
    }

    /**
     * When the inner buffer rejects an index above its last index, the exception propagates and
     * the monitor is released.
     */
    @Override
    public synchronized void cutAfter(int index) {
        buffer.cutAfter(index);
    }

    @Override
    public synchronized boolean isEmpty() {
        return buffer.isEmpty();
    }

    @Override
    public synchronized boolean isFull() {
        return buffer.isFull();
    }

    @Override
    public synchronized void addToEnd(D data) {
        buffer.addToEnd(data);
    }

    @Override
    public synchronized void addToHead(D data) {
        buffer.addToHead(data);
    }

    @Override
    public synchronized void addToEnd(D[] data) {
        buffer.addToEnd(data);
    }

    @Override
    public synchronized void addToHead(D[] data) {
        buffer.addToHead(data);
    }

    @Override
    public synchronized void addToEnd(D[] data, int fromIndexInclusive, int toIndexExclusive) {
        buffer.addToEnd(data, fromIndexInclusive, toIndexExclusive);
    }

    /**
     * The passed array is filled while the lock is held. It must be at least getSize long, since
     * the inner copy writes that many elements.
     */
    @Override
    public synchronized D[] getAll(D[] array) {
        return buffer.getAll(array);
    }

    @Override
    public synchronized D getFirst() {
        return buffer.getFirst();
    }

    @Override
    public synchronized D getLast() {
        return buffer.getLast();
    }

    @Override
    public synchronized void setLast(D bar) {
        buffer.setLast(bar);
    }

    @Override
    public synchronized void set(D data, int index) {
        buffer.set(data, index);
    }

    @Override
    public synchronized void setUp(D[] newBuffer) {
        buffer.setUp(newBuffer);
    }

    @Override
    public synchronized void setUp(D[] newBuffer, int fromIndex, int toIndex) {
        buffer.setUp(newBuffer, fromIndex, toIndex);
    }

    @Override
    public synchronized void safeSetUp(D[] newBuffer) {
        buffer.safeSetUp(newBuffer);
    }

    @Override
    public synchronized D get(int index) {
        return buffer.get(index);
    }

    @Override
    public synchronized D[] copyOfRange(D[] toArray, int fromIndex) {
        return buffer.copyOfRange(toArray, fromIndex);
    }
}
