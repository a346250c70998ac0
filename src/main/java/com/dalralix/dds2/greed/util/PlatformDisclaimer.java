/*
 * Holds one disclaimer as a mutable bean in which each field has a plain getter and setter and is
 * volatile, so a value set on one thread is seen by later reads on any other. Fields are set one
 * at a time with no lock, so a reader may see some fields of a new disclaimer beside others still
 * from the old one. The nested enum gives fixed language codes, and the nested language class
 * carries one language as offered for a disclaimer.
 */
package com.dalralix.dds2.greed.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * A disclaimer of one type in one language, as the platform keeps it: its text from the server
 * and whether the user accepted it.
 */
public class PlatformDisclaimer {

    /**
     * The type ids the platform knows from its start.
     */
    public static final List<Long> ALL_TYPE_IDS = Collections.unmodifiableList(Arrays.asList(
            PlatformDisclaimerController.TYPE_STRATEGY, PlatformDisclaimerController.TYPE_REMOTE_STRATEGY,
            PlatformDisclaimerController.TYPE_HISTORICAL_TESTER, PlatformDisclaimerController.TYPE_FULL_ACCESS,
            PlatformDisclaimerController.TYPE_EXOTIC_INSTRUMENTS, PlatformDisclaimerController.TYPE_PATTERN_WIDGET,
            PlatformDisclaimerController.TYPE_EU_LIVE, PlatformDisclaimerController.TYPE_WL_EXOTIC_INSTRUMENTS,
            PlatformDisclaimerController.TYPE_PLUGIN, PlatformDisclaimerController.TYPE_CRYPTO,
            PlatformDisclaimerController.TYPE_BLUE_ORANGE, PlatformDisclaimerController.TYPE_NON_PROFESSIONAL,
            PlatformDisclaimerController.TYPE_MAX_EXPOSURE, PlatformDisclaimerController.TYPE_PARTIAL_FILL,
            PlatformDisclaimerController.TYPE_NOTIFICATIONS, PlatformDisclaimerController.TYPE_PRIMARY_INSIDER));

    /**
     * The languages disclaimers come in, by their three-letter codes.
     */
    public enum LANGUAGE_CODE {
        /**
         * DEFAULT stands for English by its code eng.
         */
        DEFAULT("eng"),
        JAPANESE("jpn"),
        LATVIAN("lav"),
        RUSSIAN("rus");

        private final String code;

        LANGUAGE_CODE(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    /**
     * One language a disclaimer can be shown in: its code, a display name and whether it is the
     * default; all three are fixed at construction and the class has no setters.
     */
    public static class PlatformDisclaimerLanguage {
        private final String code;
        private final String name;
        private final boolean defaultLanguage;

        public PlatformDisclaimerLanguage(String code, String name, boolean defaultLanguage) {
            this.code = code;
            this.name = name;
            this.defaultLanguage = defaultLanguage;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public boolean isDefaultLanguage() {
            return defaultLanguage;
        }
    }

    /**
     * Null until set; the same holds for every object-typed field here except
     * availableLanguageCodes.
     */
    private volatile Long id;
    private volatile Long typeId;
    private volatile String typeName;
    private volatile String text;
    private volatile String details;
    private volatile Integer revision;
    /**
     * False until setAccepted(true) is called, so a new instance counts as not accepted.
     */
    private volatile boolean accepted;
    private volatile Integer answer;
    /**
     * Starts as the shared empty immutable set, so a fresh instance returns an empty set rather
     * than null; the setter stores the given set as it is, without copying.
     */
    private volatile Set<String> availableLanguageCodes = Collections.emptySet();
    /**
     * Null until set and independent of availableLanguageCodes; nothing here checks that its code
     * is one of them.
     */
    private volatile PlatformDisclaimerLanguage language;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTypeId() {
        return typeId;
    }

    public void setTypeId(Long typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public Integer getRevision() {
        return revision;
    }

    public void setRevision(Integer revision) {
        this.revision = revision;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    public Integer getAnswer() {
        return answer;
    }

    public void setAnswer(Integer answer) {
        this.answer = answer;
    }

    public Set<String> getAvailableLanguageCodes() {
        return availableLanguageCodes;
    }

    public void setAvailableLanguageCodes(Set<String> availableLanguageCodes) {
        this.availableLanguageCodes = availableLanguageCodes;
    }

    public PlatformDisclaimerLanguage getLanguage() {
        return language;
    }

    public void setLanguage(PlatformDisclaimerLanguage language) {
        this.language = language;
    }
}
