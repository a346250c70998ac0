package com.dalralix.api;

/**
 * A program that runs in the client with a context of type T.
 */
public interface IJFRunnable<T> {
}
