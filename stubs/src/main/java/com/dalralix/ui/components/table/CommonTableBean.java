/*
 * Stand-in for the platform toolkit's table cell value: the value, and the text shown for it
 * (the value's own text when none is set).
 */
package com.dalralix.ui.components.table;

public class CommonTableBean {

    private Object value;
    private String stringValue;

    public CommonTableBean(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }

    @Override
    public String toString() {
        return stringValue != null ? stringValue : String.valueOf(value);
    }
}
