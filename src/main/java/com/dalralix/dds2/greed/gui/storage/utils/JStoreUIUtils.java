/*
 * Turns key-related enum values into localised titles by building a localisation key from a fixed
 * prefix and the constant's lower-cased name, then looking that key up in LocalizationManager.
 */
package com.dalralix.dds2.greed.gui.storage.utils;

import com.dalralix.charts.data.datacache.remotestorage.data.key.RemoteStorageKeyExecutionPlace;
import com.dalralix.charts.data.datacache.remotestorage.data.key.RemoteStorageKeyExecutionPlatform;
import com.dalralix.charts.data.datacache.remotestorage.data.key.RemoteStorageKeyStatus;
import com.dalralix.charts.data.datacache.remotestorage.data.key.RemoteStorageKeyType;
import com.dalralix.ui.l10n.LocalizationManager;

/**
 * The shown titles of a key's type, status, platform and place of execution; an absent value
 * shows as an empty text.
 */
public class JStoreUIUtils {

    public static String getTypeTitle(RemoteStorageKeyType type) {
        return getTitle("key.type.", type);
    }

    public static String getStatusTitle(RemoteStorageKeyStatus status) {
        return getTitle("key.status.", status);
    }

    public static String getExecutionPlatformTitle(RemoteStorageKeyExecutionPlatform platform) {
        return getTitle("key.platform.", platform);
    }

    public static String getExecutionPlaceTitle(RemoteStorageKeyExecutionPlace place) {
        return getTitle("key.place.", place);
    }

    private static String getTitle(String keyPrefix, Enum<?> value) {
        // Null is checked first, so an absent value gives an empty text instead of failing on
        // name(); e.g. a status constant named ACTIVE would be looked up under key.status.active.
        return value == null ? "" : LocalizationManager.getText(keyPrefix + value.name().toLowerCase());
    }
}
