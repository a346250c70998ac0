/*
 * Public static wrappers around Preferences operations and StorageUtils serialization. Failures
 * from remove, flush, clear, drop and sync are logged at error level and swallowed, so callers get
 * no signal that they failed. Serialization failures are rethrown as unchecked RuntimeException
 * with the cause attached.
 */
package com.dalralix.dds2.greed.gui.settings;

import com.dalralix.dds2.greed.gui.StorageUtils;

import java.io.IOException;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreferencesHelper {

    private static Logger LOGGER = LoggerFactory.getLogger(PreferencesHelper.class);

    public static void removeNode(Preferences nodeToBeRemoved) {
        try {
            nodeToBeRemoved.removeNode();
        } catch (BackingStoreException e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Converts object to byte array.
     *
     * @param object object to convert
     * @return byte[]
     */
    public static byte[] objectToBytes(Object object) {
        try {
            return StorageUtils.object2bytes(object);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Converts byte array to object.
     *
     * @param bytes bytes to convert
     * @return Object
     */
    public static Object bytesToObject(byte[] bytes) {
        // Catches every Exception, not only IOException, so any failure while converting surfaces
        // as RuntimeException.
        try {
            return StorageUtils.bytes2Object(bytes);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void flush(Preferences node) {
        try {
            node.flush();
        } catch (BackingStoreException e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    public static void clear(Preferences node) {
        try {
            node.clear();
        } catch (BackingStoreException e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Removes each child subtree but leaves this node's own keys in place.
     */
    public static void dropChildren(Preferences node) {
        try {
            for (String childName : node.childrenNames()) {
                node.node(childName).removeNode();
            }
        } catch (BackingStoreException e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Makes later reads reflect changes committed to the persistent store, and pushes local
     * changes out as well.
     */
    public static void sync(Preferences node) {
        try {
            node.sync();
        } catch (BackingStoreException e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * True when the node holds at least one key. Child nodes are not counted, and a store failure
     * reads as no data.
     */
    public static boolean containsData(Preferences node) {
        try {
            return !(node.keys().length <= 0);
        } catch (BackingStoreException ex) {
            LOGGER.error(ex.getMessage(), ex);
            return false;
        }
    }
}
