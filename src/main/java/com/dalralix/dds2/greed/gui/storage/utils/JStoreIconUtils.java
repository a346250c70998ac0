/*
 * Builds each store icon as a new ResizableIcon from a path under jstore/; a big variant adds the
 * _big suffix to the small one's name, and file icons are chosen by content type.
 */
package com.dalralix.dds2.greed.gui.storage.utils;

import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFileContentType;
import com.dalralix.ui.laf.ResizableIcon;

import javax.swing.Icon;

/**
 * The icons of the store's folders, files, versions and keys, small for the tables and tree and
 * big for the detail panels.
 */
public class JStoreIconUtils {

    public static Icon getSmallFolderIcon() {
        return new ResizableIcon("jstore/folder.png");
    }

    public static Icon getBigFolderIcon() {
        return new ResizableIcon("jstore/folder_big.png");
    }

    public static Icon getSmallFileIcon(RemoteFileContentType contentType) {
        return new ResizableIcon("jstore/" + getFileIconName(contentType) + ".png");
    }

    public static Icon getBigFileIcon(RemoteFileContentType contentType) {
        return new ResizableIcon("jstore/" + getFileIconName(contentType) + "_big.png");
    }

    public static Icon getSmallVersionIcon() {
        return new ResizableIcon("jstore/version.png");
    }

    public static Icon getBigVersionIcon() {
        return new ResizableIcon("jstore/version_big.png");
    }

    /**
     * Keys have one big icon but separate small icons for private and public keys.
     */
    public static Icon getBigKeyIcon() {
        return new ResizableIcon("jstore/key_big.png");
    }

    public static Icon getPrivateKeySmallIcon() {
        return new ResizableIcon("jstore/key_private.png");
    }

    public static Icon getPublicKeySmallIcon() {
        return new ResizableIcon("jstore/key_public.png");
    }

    private static String getFileIconName(RemoteFileContentType contentType) {
        // A null type falls back to the generic file icon; otherwise the constant's lower-cased
        // name follows file_, so a constant named FOO gives file_foo.png and file_foo_big.png.
        return contentType == null ? "file" : "file_" + contentType.name().toLowerCase();
    }
}
