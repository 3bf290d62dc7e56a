/*
 * Holds the id and type of an article to add to the server favourites and builds the JSON for that
 * call through AccountJson.
 */
package com.alnedex.se.model.account;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An article to add to the server favourites.
 */
public class CollectionSaveInfo {

    private String id;
    private int type;

    public void setId(String id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * {"id": number, "type": int}; the id is read back with getLong, so a non-numeric id throws.
     */
    public static JSONObject commpose(CollectionSaveInfo info) throws JSONException {
        // Same encoding as DeleteInfo; leading zeros are lost, e.g. id "007" is sent as 7, and a
        // null id also throws JSONException.
        return AccountJson.idAndType(info.id, info.type);
    }
}
