/*
 * Turns the host reply into a base URL and an absolute expiry time. parse checks the reply code
 * through Result, then builds the URL from "server" and the expiry from "tm". Callers compare
 * getExpiresTime with the clock.
 */
package com.alnedex.se.model;

import com.alnedex.se.config.Result;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server host and the absolute time (epoch ms) until which it is valid.
 */
public class HostModel {

    private String host;
    private long expiresTime;

    /**
     * Reads {"code":200,"server":"h:port","tm":seconds} as host "http://h:port/" valid for tm
     * seconds from now. Returns null for another code; throws when "server" or "tm" is missing.
     */
    public static HostModel parse(JSONObject jsonObject) throws JSONException {
        // Result.parse reads the status code; any code other than 200 gives null, not an
        // exception.
        if (200 != Result.parse(jsonObject).getCode()) {
            return null;
        }
        HostModel hostModel = new HostModel();
        hostModel.setHost("http://" + jsonObject.getString("server") + "/");
        // The lifetime is turned into an absolute time when parsing, e.g. tm 3600 gives now plus
        // 3,600,000 ms.
        hostModel.setExpiresTime(System.currentTimeMillis() + jsonObject.getLong("tm") * 1000);
        return hostModel;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }
}
