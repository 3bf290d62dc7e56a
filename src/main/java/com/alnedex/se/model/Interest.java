/*
 * Holds one catalog interest and converts it to and from JSON with the same five keys, so
 * parse(toJson()) rebuilds an equal object. Missing optional keys read as "" or 0.
 */
package com.alnedex.se.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One interest of the catalog. path is a drawable name when pathType is 0, else the image URL
 * of a downloaded picture.
 */
public class Interest {

    private String name;
    private String path;
    private int pathType;
    private int selected;
    private String color;

    /**
     * Reads {"name","path","pathtype","selected","color"}; only "name" is required.
     */
    public static Interest parse(JSONObject jsonObject) throws JSONException {
        // getString throws JSONException when "name" is absent, so one bad entry makes the whole
        // parse fail for the caller.
        Interest interest = new Interest();
        interest.setName(jsonObject.getString("name"));
        interest.setPath(jsonObject.optString("path"));
        interest.setPathType(jsonObject.optInt("pathtype"));
        interest.setSelected(jsonObject.optInt("selected"));
        interest.setColor(jsonObject.optString("color"));
        return interest;
    }

    /**
     * Package-private; InterestByGender uses it when writing lists. A null path or color leaves
     * that key out, because put with null removes the key.
     */
    JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("name", name);
        object.put("path", path);
        object.put("pathtype", pathType);
        object.put("selected", selected);
        object.put("color", color);
        return object;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getPathType() {
        return pathType;
    }

    public void setPathType(int pathType) {
        this.pathType = pathType;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        // Stored as a plain int; parse reads a missing "selected" as 0.
        this.selected = selected;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
