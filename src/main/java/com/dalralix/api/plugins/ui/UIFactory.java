package com.dalralix.api.plugins.ui;

/**
 * Makes the platform's own components for a plug-in's screens.
 */
public interface UIFactory {
}
