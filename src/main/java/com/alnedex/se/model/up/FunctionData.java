/*
 * Holds one function-area click (label, page, time), filled through setters, and turns a list of
 * them into the upload array. The fields have no getters, so compose is their only reader.
 */
package com.alnedex.se.model.up;

import com.alnedex.se.PiflowInfoManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click on a function area, reported to UPDATE_FUNCTION.
 */
public class FunctionData {

    private String item;
    private PiflowInfoManager.PAGE page;
    private long tm;

    public void setItem(String item) {
        this.item = item;
    }

    public void setPage(PiflowInfoManager.PAGE page) {
        this.page = page;
    }

    public void setTm(long tm) {
        this.tm = tm;
    }

    /**
     * [{"item":str,"page":1 for PAGE_A, 2 for PAGE_B,"tm":ms},...]
     */
    public static JSONArray compose(List<FunctionData> datas) throws JSONException {
        JSONArray array = new JSONArray();
        for (FunctionData data : datas) {
            JSONObject object = new JSONObject();
            object.put("item", data.item);
            // Every page other than PAGE_A, null included, is sent as 2.
            object.put("page", data.page == PiflowInfoManager.PAGE.PAGE_A ? 1 : 2);
            object.put("tm", data.tm);
            array.put(object);
        }
        return array;
    }
}
