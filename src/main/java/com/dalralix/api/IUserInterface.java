package com.dalralix.api;

/**
 * A context service that the strategy may have injected; the client offers none of its members yet.
 */
public interface IUserInterface {
}
