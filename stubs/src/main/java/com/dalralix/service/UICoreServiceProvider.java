/*
 * Stand-in for the platform's registry of user-interface services. Its theme manager hands out
 * plain AWT fonts, one instance per name, style and size.
 */
package com.dalralix.service;

import java.awt.Font;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class UICoreServiceProvider {

    private static final Map<String, Font> FONTS = new ConcurrentHashMap<>();
    private static final IAppearanceThemeManager THEME_MANAGER =
            (name, style, size) -> FONTS.computeIfAbsent(name + "/" + style + "/" + size, k -> new Font(name, style, size));

    private UICoreServiceProvider() {
    }

    public static IAppearanceThemeManager getAppearanceThemeManager() {
        return THEME_MANAGER;
    }
}
