/*
 * Shared JSON builder for the favourite add and remove models.
 */
package com.alnedex.se.model.account;

import org.json.JSONException;
import org.json.JSONObject;

class AccountJson {

    /**
     * The id is sent as a JSON number, e.g. "12345" becomes 12345. A bad or null id makes
     * Long.parseLong throw NumberFormatException, which is rethrown as JSONException so callers
     * handle a single exception type.
     */
    static JSONObject idAndType(String id, int type) throws JSONException {
        JSONObject object = new JSONObject();
        try {
            object.put("id", Long.parseLong(id));
        } catch (NumberFormatException e) {
            throw new JSONException("id is not a number: " + id);
        }
        object.put("type", type);
        return object;
    }
}
