package com.dalralix.dds2.greed.util;

/**
 * The platform's control of its local log files; the platform service provider keeps it.
 */
public interface ILocalLogController {
}
