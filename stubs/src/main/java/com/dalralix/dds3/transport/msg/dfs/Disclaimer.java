/*
 * Stand-in for the transport message part that carries one disclaimer's text from the server.
 */
package com.dalralix.dds3.transport.msg.dfs;

public class Disclaimer {
    private Long id;
    private Long typeId;
    private String typeName;
    private String text;
    private String details;
    private Integer revision;
    private DisclaimerLanguage language;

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

    public DisclaimerLanguage getLanguage() {
        return language;
    }

    public void setLanguage(DisclaimerLanguage language) {
        this.language = language;
    }
}
