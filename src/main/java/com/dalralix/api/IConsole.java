package com.dalralix.api;

/**
 * A context service that the strategy may have injected; the stream it prints to.
 */
public interface IConsole {

    java.io.PrintStream getOut();
}
