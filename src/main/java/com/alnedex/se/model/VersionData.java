/*
 * Holds the fields of the version-check reply, read in one pass by parse and then only read
 * through getters.
 */
package com.alnedex.se.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of the version check. An empty content means there is no new version.
 */
public class VersionData {

    private String content;
    private String apkurl;
    private String id;
    private String version;

    public static VersionData parse(JSONObject jsonObject) throws JSONException {
        VersionData data = new VersionData();
        // getString throws when "content" is absent, so the whole parse fails; the other three
        // keys fall back to "".
        data.content = jsonObject.getString("content");
        data.apkurl = jsonObject.optString("apkurl");
        data.id = jsonObject.optString("id");
        data.version = jsonObject.optString("version");
        return data;
    }

    public String getContent() {
        return content;
    }

    public String getApkurl() {
        return apkurl;
    }

    public String getId() {
        return id;
    }

    public String getVersion() {
        return version;
    }
}
