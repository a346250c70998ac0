package com.dalralix.dds2.greed.util;

/**
 * The platform's detector of third-party scripts; the platform service provider keeps it.
 */
public interface IMqlDetectorService {
}
