/*
 * Turns items pushed by a producer into a sequential Stream that a consumer pulls, handing them
 * over through an unbounded blocking queue. The add method enqueues an item and stop enqueues an
 * end marker, while each element the stream reads blocks on that queue. The producer should call
 * stop after its last add; otherwise the consumer waits five minutes before the stream ends.
 */
package com.dalralix.api.impl;

import java.util.Spliterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StreamCreator<T> {

    private static final Logger LOGGER = LoggerFactory.getLogger(StreamCreator.class);

    private BlockingQueue<StreamElement<T>> queue = new LinkedBlockingQueue<StreamElement<T>>();

    public Stream<T> start() {
        Spliterator<T> spliterator = new Spliterator<T>() {
            @Override
            public boolean tryAdvance(Consumer<? super T> action) {
                try {
                    // A null from get means five minutes passed with nothing queued, which ends
                    // the stream just as the end marker or an interrupt does.
                    StreamElement<T> element = get();
                    if (element == null) {
                        LOGGER.error("Stream timeout");
                        return false;
                    } else if (element.isFinal()) {
                        return false;
                    }
                    action.accept(element.getElement());
                    return true;
                } catch (InterruptedException e) {
                    LOGGER.error("Stream interrupted", e);
                    return false;
                }
            }

            @Override
            public Spliterator<T> trySplit() {
                return null;
            }

            @Override
            public long estimateSize() {
                return 0;
            }

            @Override
            public int characteristics() {
                return Spliterator.ORDERED;
            }
        };
        Stream<T> stream = StreamSupport.stream(spliterator, false);
        return stream;
    }

    public StreamElement<T> get() throws InterruptedException {
        StreamElement<T> element = queue.poll(5, TimeUnit.MINUTES);
        return element;
    }

    public void add(T element) {
        // Wrapping lets a null item through even though the queue itself refuses null, and the
        // consumer then receives it as a null element.
        queue.add(new StreamElement<T>(element));
    }

    public void stop() {
        queue.add(new StreamElement<T>());
    }

}
