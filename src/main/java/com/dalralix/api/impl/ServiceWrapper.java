package com.dalralix.api.impl;

/**
 * A service of the workspace, such as a custom indicator, with the files it comes from.
 */
public abstract class ServiceWrapper extends JFRunnableWrapper<Object> {
}
