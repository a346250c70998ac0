/*
 * Associates each source language with the file extension that getExtension returns; ALL maps to
 * ".txt", and DOT_NET to ".net".
 */
package com.dalralix.dds2.greed.agent.strategy.ide.api;

public enum ServiceSourceLanguage {

    JAVA (".java"),
    JFX (".jfx"),
    JAR (".jar"),
    MQ4 (".mq4"),
    MQ5 (".mq5"),
    C (".c"),
    DOT_NET (".net"),
    ALL (".txt"),
    XML (".xml"),
    TMPL (".tmpl");

    ServiceSourceLanguage(String langFileExt) {
        this.langFileExt = langFileExt;
    }


    private String langFileExt;

    public String getExtension() {
        return langFileExt;
    }
}
