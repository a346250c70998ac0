/*
 * Queue entry for StreamCreator: either a data item or, when built without arguments, the
 * end-of-stream marker.
 */
package com.dalralix.api.impl;

public class StreamElement<T> {

    private T element;
    private boolean isFinal;

    public StreamElement(T element) {
        this.element = element;
    }

    public StreamElement() {
        this.isFinal = true;
    }

    public T getElement() {
        return element;
    }

    public boolean isFinal() {
        return isFinal;
    }

}
