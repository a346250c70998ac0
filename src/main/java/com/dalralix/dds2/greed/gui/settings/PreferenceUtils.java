/*
 * Static helpers for the preferences tree. They resolve a SettingsNode constant to a node by
 * walking its parent chain from a user or system root, clear, remove and flush nodes, convert
 * periods to and from a unit_count_zone string, and serialize objects through StorageUtils.
 * Backing store failures are logged and swallowed, with query methods falling back to null, false
 * or true. Serialization failures are rethrown as RuntimeException.
 */
package com.dalralix.dds2.greed.gui.settings;

import com.dalralix.api.JFTimeZone;
import com.dalralix.api.Period;
import com.dalralix.api.Unit;
import com.dalralix.dds2.greed.gui.SettingsNode;
import com.dalralix.dds2.greed.gui.StorageUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreferenceUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(PreferenceUtils.class);

    /**
     * Converts byte array to object.
     *
     * @param bytes bytes to convert
     * @return Object
     */
    static Object bytesToObject(byte[] bytes) {
        try {
            return StorageUtils.bytes2Object(bytes);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Converts object to byte array.
     *
     * @param object object to convert
     * @return byte[]
     */
    static byte[] object2Bytes(Object object) {
        try {
            return StorageUtils.object2bytes(object);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    static void flush(Preferences node) {
        try {
            node.flush();
        } catch (BackingStoreException e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    static void clear(Preferences node) {
        try {
            node.clear();
        } catch (BackingStoreException e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    static void removeNode(Preferences nodeToBeRemoved) {
        try {
            nodeToBeRemoved.removeNode();
        } catch (BackingStoreException e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Works depth-first: it clears this node's keys, then clears and removes each child subtree,
     * while the node itself stays. A failure stops the walk partway and is only logged.
     */
    public static void clearNode(Preferences node) {
        try {
            node.clear();
            for (String s : node.childrenNames()) {
                Preferences child = node.node(s);
                clearNode(child);
                child.removeNode();
            }
        } catch (BackingStoreException ex) {
            LOGGER.error("Unable to remove settings node : " + ex.getMessage(), ex);
        }
    }

    /**
     * Unlike clearNode, this keeps the node's own keys.
     */
    static void dropChildren(Preferences node) {
        try {
            for (String childName : node.childrenNames()) {
                node.node(childName).removeNode();
            }
        } catch (BackingStoreException e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * getPath lists from the given constant up to its root, and reversing it walks root first. A
     * constant whose parent is USER resolves to userRoot().node(its tag title). If the chain does
     * not start at USER or SYSTEM, the first step throws IllegalStateException. A null argument
     * gives an empty path and returns null.
     */
    public static Preferences getNode(SettingsNode node) {
        List<SettingsNode> path = getPath(node);
        Collections.reverse(path);
        Preferences result = null;
        for (SettingsNode k : path) {
            if (SettingsNode.USER == k) {
                result = MainPreferenceNodes.getUserRoot();
            } else if (SettingsNode.SYSTEM == k) {
                result = MainPreferenceNodes.getSystemRoot();
            } else {
                if (result != null) {
                    result = result.node(k.getTagTitle());
                } else {
                    throw new IllegalStateException("result cannot be null");
                }
            }
        }
        return result;
    }

    static List<SettingsNode> getPath(SettingsNode knot) {
        List<SettingsNode> path = new ArrayList<SettingsNode>();
        SettingsNode currentKnot = knot;
        while (currentKnot != null) {
            path.add(currentKnot);
            currentKnot = currentKnot.getParent();
        }
        return path;
    }

    static void printSettings(Preferences preferences) {
        try {
            preferences.exportSubtree(System.out);
        } catch (IOException | BackingStoreException e) {
            LOGGER.error(e.getLocalizedMessage(), e);
        }
    }

    /**
     * Unit name, count and the zone's toString are joined by underscores. For example, 10 units of
     * Second give "Second_10_" followed by the zone. TICK is returned as its own toString form.
     */
    static String convertPeriodToString(Period value) {
        if (Period.TICK.equals(value)) { // then no need to do anything else
            return value.toString();
        }
        StringBuilder sb = new StringBuilder();
        sb.append(value.getUnit().name()).append("_").append(value.getNumOfUnits()).append("_")
          .append(value.getJFTimeZone());
        return sb.toString();
    }

    /**
     * Inverse of convertPeriodToString. "null" in any case returns null, exactly "Ticks" returns
     * TICK, and INFINITY's string returns INFINITY. Anything else must split into three parts, so
     * "Second_10_UTC" gives 10 Second units in UTC. Unknown names throw IllegalArgumentException,
     * a non-numeric count throws NumberFormatException, and a null argument fails at the "Ticks"
     * check.
     */
    public static Period convertStringToPeriod(String value) {
        if ("null".equalsIgnoreCase(value)) {
            return null;
        } else if (value.equals("Ticks")) {
            return Period.TICK;
        }

        if (String.valueOf(Period.INFINITY).equalsIgnoreCase(value)) {
            return Period.INFINITY;
        }

        // A unit or zone name that itself contains an underscore changes the part count and makes
        // this return null.
        String[] parts = value.split("_");
        if (parts.length != 3) {
            return null;
        }

        Unit unit = Unit.valueOf(parts[0]);
        int numOfUnits = Integer.parseInt(parts[1]);
        JFTimeZone jfTimeZone = JFTimeZone.valueOf(parts[2]);

        return Period.createCustomPeriod(unit, numOfUnits, jfTimeZone);
    }

    /**
     * return children names for given parent node. In case preferences error occurs, method logs failure at DEBUG
     * level and returns <code>null</code> for default
     */
    public static String[] getChildrenNames(Preferences parentNode) {
        try {
            return parentNode.childrenNames();
        } catch (BackingStoreException e) {
            LOGGER.debug("Error getting children names.", e);
        }
        return null;
    }

    /**
     * return if current node exists.
     */
    public static boolean nodeExists(Preferences parent, String name) {
        try {
            return parent.nodeExists(name);
        } catch (BackingStoreException e) {
            LOGGER.debug("Error while node existence check.", e);
        }
        return false;
    }

    /**
     * True only when there are no keys and no children. A backing store failure also reports the
     * node as empty.
     */
    public static boolean isEmpty(Preferences node) {
        try {
            return node.keys().length == 0 && node.childrenNames().length == 0;
        } catch (BackingStoreException e) {
            LOGGER.debug("Error while node emptiness check.", e);
        }
        return true;
    }

}
