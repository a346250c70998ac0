/*
 * Stand-in for the maker's JSON object, on org.json: parsed from text, its members read as text
 * (null when absent) and as a map.
 */
package com.dalralix.json;

import java.text.ParseException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;

public class JSONObject {
    private final org.json.JSONObject json;

    /**
     * @param strict unused: the text is parsed as org.json parses it
     */
    public JSONObject(String text, boolean strict) throws ParseException {
        try {
            json = new org.json.JSONObject(text);
        } catch (JSONException e) {
            throw new ParseException(e.getMessage(), 0);
        }
    }

    JSONObject(org.json.JSONObject json) {
        this.json = json;
    }

    /**
     * The members by name; an object member is a JSONObject.
     */
    public Map<String, Object> getMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        for (String key : json.keySet()) {
            Object value = json.get(key);
            map.put(key, value instanceof org.json.JSONObject ? new JSONObject((org.json.JSONObject) value) : value);
        }
        return map;
    }

    /**
     * The member as text, or null when there is none.
     */
    public String getString(String key) {
        return json.has(key) && !json.isNull(key) ? json.get(key).toString() : null;
    }

    public boolean has(String key) {
        return json.has(key);
    }

    /**
     * The member: an array member is a JSONArray, an object member a JSONObject.
     */
    public Object get(String key) {
        return wrap(json.get(key));
    }

    public long getPrimitiveLong(String key) {
        return json.getLong(key);
    }

    public int getInt(String key) {
        return json.getInt(key);
    }

    static Object wrap(Object value) {
        if (value instanceof org.json.JSONObject) {
            return new JSONObject((org.json.JSONObject) value);
        }
        return value instanceof org.json.JSONArray ? new JSONArray((org.json.JSONArray) value) : value;
    }

    public boolean optBoolean(String key) {
        return json.optBoolean(key);
    }
}
