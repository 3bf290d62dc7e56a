/*
 * Holds one reading-time record and turns it into the JSON object the report sends; fields are
 * filled through setters.
 */
package com.alnedex.se.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reading time of one article, reported to DETAIL_DURATION.
 */
public class DetailDuration {

    private String id;
    private int type;
    /** Where the article was opened from, 0..3. */
    private int src;
    /** Milliseconds. */
    private long duration;
    private int count;

    /**
     * Writes the five fields under fixed keys. A null id puts nothing under "id", because
     * Android's JSONObject.put removes the key when given null.
     */
    public static JSONObject commpose(DetailDuration detailDuration) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("id", detailDuration.id);
        object.put("type", detailDuration.type);
        object.put("src", detailDuration.src);
        object.put("duration", detailDuration.duration);
        object.put("count", detailDuration.count);
        return object;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setSrc(int src) {
        this.src = src;
    }

    public void setType(int type) {
        this.type = type;
    }
}
