package com.dalralix.dds2.greed.util;

/**
 * The disclaimer of exotic instruments, shown before one of them is traded.
 */
public class ExoticInstrumentsPlatformDisclaimer extends PlatformDisclaimer {
}
