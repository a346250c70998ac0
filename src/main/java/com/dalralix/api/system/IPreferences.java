package com.dalralix.api.system;

/**
 * The chart preferences of the platform's charts controller.
 */
public interface IPreferences {
}
