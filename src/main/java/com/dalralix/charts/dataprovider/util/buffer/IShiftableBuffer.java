package com.dalralix.charts.dataprovider.util.buffer;

/**
 * A fixed-capacity array buffer whose size grows up to getMaxSize(); once it is full, additions at
 * one end push the oldest elements out at the other end.
 */
public interface IShiftableBuffer<D> {
    /**
     * @param maxSize a maximum size of the buffer
     */
    void recreate(int maxSize);

    /**
     * Clears the buffer; Free up the internal array for garbage collection.
     */
    public void clear();

    public int getMaxSize();

    /**
     * @return actual size of this buffer
     */
    public int getSize();

    /**
     * Returns -1 when the buffer is empty; the size is always this value plus one.
     */
    public int getLastIndex();

    /**
     * Keeps elements up to and including index; an index above the last index is rejected.
     */
    public void cutAfter(int index);

    public boolean isEmpty();

    public boolean isFull();

    /**
     * @param data a data to add
     */
    public void addToEnd(D data);

    /**
     * @param data a data array to add
     */
    public void addToEnd(D[] data);

    /**
     * @param data a data array to add
     * @param fromIndexInclusive start index in the data array, inclusive
     * @param toIndexExclusive end index in the data array, exclusive
     */
    public void addToEnd(D[] data, int fromIndexInclusive, int toIndexExclusive);

    /**
     * @param data a data to add
     */
    public void addToHead(D data);

    /**
     * @param data a data array to add
     */
    public void addToHead(D[] data);

    /**
     * Copies getSize() elements into the passed array, which must be at least that long.
     */
    public D[] getAll(D[] array);

    public D getFirst();

    public D getLast();

    public void set(D data, int index);

    /**
     * Puts the passed <code>bar</code> to the last element
     * @param bar an element to set as a last element
     */
    public void setLast(D bar);

    /**
     * Rejects an array longer than getMaxSize() instead of truncating it.
     */
    public void setUp(D[] newBuffer);

    /**
     * Safe way to setUp data array to buffer. No matter what is the size of the array it will just set as much data as
     * possible but keep the latest data. See {@link #setUp(Object[])}.
     * @param newBuffer a new buffer content
     */
    public void safeSetUp(D[] newBuffer);

    /**
     * @param newBuffer a new buffer content
     * @param fromIndex start index, inclusive
     * @param toIndex end index, inclusive
     */
    public void setUp(D[] newBuffer, int fromIndex, int toIndex);

    /**
     * Valid indexes run from 0 to getLastIndex().
     */
    public D get(int index);

    /**
     * Fills the whole of toArray, so fromIndex plus its length must stay within the backing array.
     */
    public D[] copyOfRange(D[] toArray, int fromIndex);
}
