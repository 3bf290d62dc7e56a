/*
 * Holds one screen entry or exit, filled through setters, and serialises a list into one
 * {"type","tm"} object per item in list order. An empty list yields [].
 */
package com.alnedex.se.model.up;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One move into or out of the feed screen, reported to UPDATE_INTO_PIFLOW_SCREEN.
 */
public class InOutPiflowScreenData {

    private int type;
    private long tm;

    public void setType(int type) {
        this.type = type;
    }

    public void setTm(long tm) {
        this.tm = tm;
    }

    /**
     * [{"type":int,"tm":ms},...]
     */
    public static JSONArray compose(List<InOutPiflowScreenData> datas) throws JSONException {
        JSONArray array = new JSONArray();
        for (InOutPiflowScreenData data : datas) {
            JSONObject object = new JSONObject();
            // type is sent exactly as it was set; no mapping is applied.
            object.put("type", data.type);
            object.put("tm", data.tm);
            array.put(object);
        }
        return array;
    }
}
