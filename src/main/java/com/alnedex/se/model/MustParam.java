/*
 * Keeps the common request parameters in one place: a single process-wide instance holds the uid
 * and loads it from the settings when first created. mappingParams adds version, language, network
 * and uid to a caller's map. setUid updates both the memory copy and the stored copy, so the next
 * start reads the new value.
 */
package com.alnedex.se.model;

import android.content.Context;

import com.alnedex.se.tools.DeviceConfig;
import com.alnedex.se.tools.Tools;

import java.util.Map;

/**
 * Parameters every request carries: uid, ver, lang and net. The uid is kept in the settings so
 * it survives restarts.
 */
public class MustParam {

    private static final String UID_KEY = "uid";

    private static MustParam mustParam;

    private Context mContext;

    private String uid;

    /**
     * Only the first caller's context is used; later contexts are ignored.
     */
    public static synchronized MustParam newInstance(Context context) {
        if (mustParam == null) {
            mustParam = new MustParam(context);
        }
        return mustParam;
    }

    private MustParam(Context context) {
        // Keeps the application context rather than the caller's, so a singleton does not hold an
        // Activity.
        mContext = context.getApplicationContext();
        // Read only once, with "" when nothing is stored yet.
        uid = Tools.getInformain(UID_KEY, "", mContext);
    }

    public void mappingParams(Map<String, Object> params) {
        // The common keys go in first and the uid last, overwriting any "uid" the caller had
        // already put in the map.
        mappingParamsForUid(params);
        params.put("uid", getUid());
    }

    /**
     * The common parameters without the uid, for the request that asks for one.
     */
    public void mappingParamsForUid(Map<String, Object> params) {
        params.put("ver", Const.VERSION);
        // String.valueOf turns whatever DeviceConfig holds into text, so a null value is sent as
        // "null".
        params.put("lang", String.valueOf(DeviceConfig.country));
        params.put("net", String.valueOf(DeviceConfig.net));
    }

    public synchronized void setUid(String uid) {
        // Null becomes "", so the stored and returned uid is never null after setUid.
        this.uid = uid == null ? "" : uid;
        Tools.setInformain(UID_KEY, this.uid, mContext);
    }

    public synchronized String getUid() {
        return uid;
    }
}
