/*
 * Reads only the "code" member of a reply and keeps it; -1 stands for no code.
 */
package com.alnedex.se.config;

import org.json.JSONObject;

/**
 * Outcome of a server call: the reply's "code", 200 on success.
 */
public class Result {

    private int code = -1;

    public Result() {
    }

    /**
     * A null reply or one without an integer "code" gives code -1.
     */
    public static Result parse(JSONObject jsonObject) {
        Result result = new Result();
        if (jsonObject != null) {
            // optInt also takes a numeric string such as "200", and falls back to -1 for anything
            // else.
            result.code = jsonObject.optInt("code", -1);
        }
        return result;
    }

    public int getCode() {
        return code;
    }
}
