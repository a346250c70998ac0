package com.dalralix.api.impl.connect;

import com.dalralix.api.IUserInterface;

/**
 * The user interface of a strategy that runs with no window of its own.
 */
public class FacelessUserInterface implements IUserInterface {
}
