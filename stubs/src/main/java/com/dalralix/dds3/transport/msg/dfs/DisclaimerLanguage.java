/*
 * Stand-in for the transport message part that names a disclaimer's language.
 */
package com.dalralix.dds3.transport.msg.dfs;

public class DisclaimerLanguage {
    private String code;
    private String name;
    private boolean defaultLanguage;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDefaultLanguage() {
        return defaultLanguage;
    }

    public void setDefaultLanguage(boolean defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
    }
}
