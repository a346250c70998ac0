/*
 * Stand-in for the platform toolkit's localisation service. It reads the texts of the keys the
 * built screens show from the properties file com/dalralix/ui/l10n/localization.properties that
 * ships with the main code; a key it does not hold is shown as the key itself. Arguments fill
 * {0}, {1}... as java.text.MessageFormat does.
 */
package com.dalralix.ui.l10n;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LocalizationManager {

    private static final Properties TEXTS = new Properties();
    private static final List<ILocalizable> LOCALIZABLES = new CopyOnWriteArrayList<>();

    static {
        try (InputStream in = LocalizationManager.class.getResourceAsStream("localization.properties")) {
            if (in != null) {
                TEXTS.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private LocalizationManager() {
    }

    public static String getText(String key) {
        if (key == null) {
            return null;
        }
        return TEXTS.getProperty(key, key);
    }

    public static String getTextWithArguments(String key, Object... arguments) {
        return MessageFormat.format(getText(key).replace("'", "''"), arguments);
    }

    /**
     * As getTextWithArguments, with each string argument first taken as a key itself.
     */
    public static String getTextWithArgumentKeys(String key, Object... arguments) {
        Object[] texts = new Object[arguments.length];
        for (int i = 0; i < arguments.length; i++) {
            texts[i] = arguments[i] instanceof String ? getText((String) arguments[i]) : arguments[i];
        }
        return getTextWithArguments(key, texts);
    }

    public static void addLocalizable(ILocalizable localizable) {
        LOCALIZABLES.add(localizable);
    }
}
