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
import java.util.Locale;
import java.util.Properties;

public final class LocalizationManager {

    private static final Properties TEXTS = new Properties();

    static {
        try (InputStream in = LocalizationManager.class.getResourceAsStream("localization.properties")) {
            if (in != null) {
                TEXTS.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The languages of the platform; the stand-in speaks English.
     */
    public enum Language {
        ENGLISH(Locale.ENGLISH),
        ARABIC(new Locale("ar")),
        JAPANESE(Locale.JAPANESE);

        public final Locale locale;

        Language(Locale locale) {
            this.locale = locale;
        }
    }

    private LocalizationManager() {
    }

    public static Language getLanguage() {
        return Language.ENGLISH;
    }

    public static Locale getSelectedLocale() {
        return getLanguage().locale;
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

    /**
     * Registers a component to be localised again when the language changes; the stand-in knows
     * one language, so no change ever comes and nothing is kept.
     */
    public static void addLocalizable(ILocalizable localizable) {
    }
}
