/*
 * Declares the server calls a transport must provide: uid, feed pages, host, config, article
 * details, the interest catalog and the user's gender. None of them returns a value; each hands
 * its result back later through a Volley listener or a DownloadCallback.
 */
package com.alnedex.se.http;

import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.model.FlowNews;
import com.alnedex.se.model.FlowNewsDetail;
import com.android.volley.Response;

import java.util.Set;

import org.json.JSONObject;

/**
 * The server calls every transport must offer.
 */
public interface IAgreement {

    void getUid(DownloadCallback<JSONObject> callback);

    void queryFlows(DownloadCallback<FlowNews> callback, Response.ErrorListener errorListener, int page, int size,
                    boolean ai);

    /**
     * getHost, getConfig and getInterests take only a success listener, so this interface gives
     * them no error callback.
     */
    void getHost(Response.Listener<JSONObject> listener);

    void getConfig(Response.Listener<JSONObject> listener);

    void getDetailInfo(DownloadCallback<FlowNewsDetail> callback, String id, int type, String from);

    void getDetailInfo(DownloadCallback<FlowNewsDetail> callback, String articleID, int type);

    void getInterests(Response.Listener<JSONObject> listener);

    void updateInterests(Set<String> selectedInterests, Response.Listener<JSONObject> listener);

    void updateUserGender(int userGender, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);
}
