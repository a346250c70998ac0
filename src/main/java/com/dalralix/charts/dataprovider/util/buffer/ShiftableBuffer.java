package com.dalralix.charts.dataprovider.util.buffer;

/*
 * Please note, that after creating a new buffer its actual size is 0. See {@link #recreate(int)}.
 */
public class ShiftableBuffer<D> implements IShiftableBuffer<D> {

    /**
     * a max buffer size
     */
    protected int maxSize;

    /**
     * Created lazily by getBuffer(); clear() and recreate() drop it so the memory can be reclaimed
     * until the next use.
     */
    private Object[] buffer;
    
    /**
     * Always from -1 (empty) to maxSize - 1 (full).
     */
    protected int lastIndex; // a last buffer index 

    /**
     * @param maxSize a buffer max size
     */
    public ShiftableBuffer(int maxSize) {
        recreate(maxSize);
    }

    /**
     * All element access goes through here so that a cleared buffer is rebuilt on demand with the
     * current maxSize.
     */
    protected Object[] getBuffer() {
        if (buffer == null) {
            this.buffer = createArray(maxSize);
        }
        return buffer;
    }

    protected Object[] createArray(int size) {
        return new Object[size];
    }

    /**
     * Wraps a single element so that the array-based shift helpers can be reused.
     */
    protected Object[] createArray(D data) {
        return new Object[] {data};
    }

    @Override
    public void recreate(int maxSize) {
        if (maxSize < 0) {
            throw new IllegalArgumentException("Negative buffer size " + maxSize);
        }
        this.maxSize = maxSize;
        this.buffer = null; // lazily created again by getBuffer()
        this.lastIndex = -1; // there are no elements in this array
    }

    @Override
    public void clear() {
        this.lastIndex = -1;
        this.buffer = null;
    }

    @Override
    public int getMaxSize() {
        return maxSize;
    }

    @Override
    public int getSize() {
        return lastIndex + 1;
    }

    @Override
    public int getLastIndex() {
        return lastIndex;
    }

    @Override
    public void cutAfter(int index) {
        // Cutting to -1 empties the buffer; a larger index than stored is rejected rather than
        // growing the size.
        if (lastIndex >= index) {
            this.lastIndex = index;
        } else {
            throw new IllegalArgumentException("Index [" + index + "] is greater than last used index in buffer ["
                    + lastIndex + "]");
        }
    }

    @Override
    public boolean isEmpty() {
        return lastIndex < 0; // there are no elements in this array
    }

    @Override
    public boolean isFull() {
        return lastIndex + 1 >= maxSize; // all elements in the buffer are added
    }

    @Override
    public void addToEnd(D data) {
        if (!isFull()) {
            lastIndex++;
            getBuffer()[lastIndex] = data;
        } else {
            // When the buffer is full, the first element is dropped and the new one takes the last
            // slot; the size stays at maxSize.
            doShiftByAddingToEnd(createArray(data), 0, 1);
        }
    }

    @Override
    public void addToHead(D data) {
        // When the buffer is full, the size stays the same and the shift drops the last element.
        if (!isFull()) {
            lastIndex++;
        }
        doShiftByAddingToHead(createArray(data));
    }

    @Override
    public void addToEnd(D[] data) {
        addToEnd(data, 0, data.length);
    }

    @Override
    public void addToEnd(D[] data, int fromIndexInclusive, int toIndexExclusive) {
        // An empty range whose from index equals data.length is rejected here, since from must be
        // below data.length.
        if (fromIndexInclusive >= 0 && fromIndexInclusive < data.length && toIndexExclusive >= 0
                && toIndexExclusive <= data.length && fromIndexInclusive <= toIndexExclusive) {
            int lengthToCopy = toIndexExclusive - fromIndexInclusive;

            if (lengthToCopy <= 0) {
                // nothing to copy
                return;
            }

            if (isFull()) {
                // we have no free space in the array, we need to shift elements in the backup array 
                doShiftByAddingToEnd(data, fromIndexInclusive, toIndexExclusive);
            } else if (lengthToCopy >= maxSize) {
                // the data is longer than the buffer size
                doShiftByAddingToEnd(data, fromIndexInclusive, toIndexExclusive);
                // The shift leaves only the last maxSize elements of the range, so the buffer
                // becomes full.
                lastIndex = maxSize - 1;
            } else if (isEmpty()) {
                // the data is shorter than the buffer size and the buffer is empty so we can just copy elements from data to backup array  
                System.arraycopy(data, fromIndexInclusive, getBuffer(), 0, lengthToCopy);
                // the buffer last index points to the last copied element
                lastIndex = lengthToCopy - 1;
            } else {
                // Example: maxSize 10 and lastIndex 6 leave 3 free slots.
                int emptyElementCount = maxSize - lastIndex - 1;

                if (emptyElementCount >= lengthToCopy) {
                    // there are enough space for copying data to the backup array
                    System.arraycopy(data, fromIndexInclusive, getBuffer(), lastIndex + 1, lengthToCopy);
                    lastIndex = lastIndex + lengthToCopy;
                } else {
                    // not enough space to add data so we need to shift the buffer and then copy the data
                    int elementsCountToShiftBuffer = lengthToCopy - emptyElementCount;
                    // Example: maxSize 10, lastIndex 6 and 5 new elements: the shift is 2,
                    // elements 2..6 move to 0..4, and the new data fills 5..9.
                    System.arraycopy(getBuffer(), elementsCountToShiftBuffer, getBuffer(), 0, lastIndex + 1
                            - elementsCountToShiftBuffer);
                    System.arraycopy(data, fromIndexInclusive, getBuffer(), lastIndex + 1 - elementsCountToShiftBuffer,
                            lengthToCopy);
                    lastIndex = maxSize - 1;
                }
            }
        } else {
            throw new IllegalArgumentException("Wrong indexes [" + fromIndexInclusive + ", " + toIndexExclusive
                    + "), data length is " + data.length);
        }
    }

    @Override
    public void addToHead(D[] data) {
        if (data.length <= 0) {
            return; // no elements to add
        }

        doShiftByAddingToHead(data);

        // add data.length elements to the buffer, capped at maxSize
        lastIndex += data.length;
        // Example: maxSize 10, lastIndex 7 and 5 added elements give 12, capped to 9.
        lastIndex = lastIndex >= maxSize ? maxSize - 1 : lastIndex;
    }

    @Override
    public D[] getAll(D[] array) {
        // An empty buffer copies zero elements, so the passed array is returned unchanged.
        System.arraycopy(getBuffer(), 0, array, 0, lastIndex + 1);
        return array;
    }

    @Override
    public D getFirst() {
        if (lastIndex < 0) {
            return null; // the buffer is empty
        }
        return (D) getBuffer()[0];
    }

    @Override
    public D getLast() {
        if (lastIndex < 0) {
            return null; // the buffer is empty
        }
        return (D) getBuffer()[lastIndex];
    }
    
    @Override
    public void set(D bar, int index) {
        if (0 <= index && index <= lastIndex) {
            // ok
        } else {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        getBuffer()[index] = bar;
    }

    @Override
    public void setLast(D bar) {
        // On an empty buffer the index is -1, so set throws.
        int index = lastIndex;
        set(bar, index);
    }
    
    @Override
    public void setUp(D[] newBuffer) {
        if (newBuffer.length > maxSize) {
            throw new ArrayIndexOutOfBoundsException("New buffer size is to big " + newBuffer.length
                    + ", max possible is " + maxSize);
        }

        // After the length check above, this always equals newBuffer.length.
        int newLength = Math.min(maxSize, newBuffer.length);

        System.arraycopy(newBuffer, 0, getBuffer(), 0, newLength);
        lastIndex = newLength - 1; // last element position in the buffer
    }

    @Override
    public void safeSetUp(D[] newBuffer) {
        if (newBuffer.length <= maxSize) {
            setUp(newBuffer);
        } else {
            // Example: maxSize 10 and 14 elements skip the first 4, keeping the newest 10.
            int extraElementCount = newBuffer.length - maxSize;
            setUp(newBuffer, extraElementCount, newBuffer.length - 1);
        }
    }

    @Override
    public void setUp(D[] newBuffer, int fromIndex, int toIndex) {
        if (fromIndex > toIndex) {
            throw new IllegalArgumentException("from index is bigger that to index " + fromIndex + ">" + toIndex);
        }
        // toIndex is inclusive, so indexes 2..5 give a length of 4.
        int newBufferLength = toIndex - fromIndex + 1;
        if (newBufferLength > maxSize) {
            throw new ArrayIndexOutOfBoundsException("New buffer size is to big " + newBufferLength
                    + ", max possible is " + maxSize);
        }

        int newLength = Math.min(maxSize, newBufferLength);

        System.arraycopy(newBuffer, fromIndex, getBuffer(), 0, newLength);
        lastIndex = newLength - 1;
    }

    @Override
    public D get(int index) {
        if (index < 0 || index > lastIndex) {
            throw new ArrayIndexOutOfBoundsException(index);
        }

        return (D) getBuffer()[index];
    }
    
    @Override
    public D[] copyOfRange(D[] toArray, int from) {
        System.arraycopy(getBuffer(), from, toArray, 0, toArray.length);
        return toArray;
    }

    /**
     * Places {@code appender} at the head of the backup array and shifts the existing contents towards the tail,
     * dropping the elements that no longer fit.
     * @param appender the head extension of the existing array
     */
    protected void doShiftByAddingToHead(Object[] appender) {
        // Contents are saved to a temporary array first because the head copy would overwrite
        // them.
        if (appender.length < maxSize) {
            // we have enough space in the backup array to add data
            Object[] tempArray = new Object[maxSize - appender.length];
            System.arraycopy(getBuffer(), 0, tempArray, 0, tempArray.length);

            System.arraycopy(appender, 0, getBuffer(), 0, appender.length);
            System.arraycopy(tempArray, 0, getBuffer(), appender.length, tempArray.length);
        } else {
            // the data length is not less than the buffer size, so we just copy its first maxSize elements
            System.arraycopy(appender, 0, getBuffer(), 0, maxSize);
        }
    }

    /**
     * Shifts backup array elements and adds elements from the data array to backup. The buffer size or last buffer
     * index is not changed.
     * @param appender The java array for source elements that will appended end of the buffer.
     * @param fromIndexInclusive the starting index in data array, inclusive
     * @param toIndexExclusive the end index in data array, exclusive
     */
    protected void doShiftByAddingToEnd(Object[] appender, int fromIndexInclusive, int toIndexExclusive) {
        int lengthToCopy = toIndexExclusive - fromIndexInclusive;

        // Example: maxSize 10 and 3 new elements: slots 3..9 move to 0..6, and the new data fills
        // 7..9.
        if (lengthToCopy < maxSize) {
            /* fewer elements than maxSize, so the existing elements are moved left to make room */
            System.arraycopy(getBuffer(), lengthToCopy, getBuffer(), 0, maxSize - lengthToCopy);
            System.arraycopy(appender, fromIndexInclusive, getBuffer(), maxSize - lengthToCopy, lengthToCopy);
        } else {
            /* the length to copy is not less than maxSize, keep the last maxSize elements of the range */
            System.arraycopy(appender, toIndexExclusive - maxSize, getBuffer(), 0, maxSize);
        }
    }
}
