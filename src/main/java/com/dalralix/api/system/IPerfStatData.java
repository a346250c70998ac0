package com.dalralix.api.system;

/**
 * A processing-time figure of a test that its report data can hold.
 */
public interface IPerfStatData {
}
