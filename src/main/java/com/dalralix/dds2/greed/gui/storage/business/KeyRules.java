package com.dalralix.dds2.greed.gui.storage.business;

import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFileHeader;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteVersion;
import com.dalralix.charts.data.datacache.remotestorage.data.key.RemoteStorageKey;

/**
 * What the user may do with a file: a file attached through someone's key is read-only, so its
 * versions and keys cannot be changed and it gets no keys of its own.
 */
public class KeyRules {

    public static boolean canEdit(RemoteFileHeader file) {
        // A null file is never editable.
        return file != null && !file.isReadOnly();
    }

    public static boolean canEdit(RemoteVersion version) {
        // A version with no parent file is editable. Otherwise it follows its file's read-only
        // flag.
        return version != null && (version.getParent() == null || canEdit(version.getParent()));
    }

    public static boolean canEdit(RemoteStorageKey key) {
        // Keys follow the same rule: no owner means editable, and otherwise the owner decides.
        return key != null && (key.getOwner() == null || canEdit(key.getOwner()));
    }

    public static boolean canAddNewKey(RemoteFileHeader file) {
        // The file also needs a non-null id.
        return canEdit(file) && file.getId() != null;
    }

    public static boolean canAddNewKey(RemoteVersion version) {
        // Unlike canEdit, a version with no parent can never add a key.
        return version != null && canAddNewKey(version.getParent());
    }
}
