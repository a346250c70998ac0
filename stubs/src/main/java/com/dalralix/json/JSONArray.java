/*
 * Stand-in for the maker's JSON array, on org.json: its items read by index.
 */
package com.dalralix.json;

public class JSONArray {
    private final org.json.JSONArray json;

    JSONArray(org.json.JSONArray json) {
        this.json = json;
    }

    public int length() {
        return json.length();
    }

    public JSONObject getJSONObject(int index) {
        return new JSONObject(json.getJSONObject(index));
    }

    public String getString(int index) {
        return json.get(index).toString();
    }
}
