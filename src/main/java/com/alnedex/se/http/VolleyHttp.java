/*
 * Wraps one Volley RequestQueue to send JSON requests: GET uses the stock JsonObjectRequest with
 * no body, while POST uses JsonObjPostRequest built from the parameter map and encryption flag. A
 * shared instance is created lazily by newInstance and torn down by destroy, which cancels queued
 * requests, stops the queue and clears the reference so the next newInstance builds a fresh queue.
 * Both request methods set caching, plus a retry policy in the second one, before adding to the
 * queue and then starting it.
 */
package com.alnedex.se.http;

import android.content.Context;

import com.alnedex.se.tools.LogTools;
import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

import org.json.JSONObject;

/**
 * Volley请求类
 *
 */
public class VolleyHttp {
    /**
     * These values equal Volley's Request.Method.GET and POST (0 and 1), so method is passed
     * straight through to JsonObjectRequest.
     */
    public static final int GET = 0;
    public static final int POST = 1;
    /**
     * Shared instance, read and replaced only under the class lock in newInstance and destroy.
     */
    private static VolleyHttp volleyHttp;
    private RequestQueue requestQueue;


    public VolleyHttp(Context context) {
        requestQueue = Volley.newRequestQueue(context);
    }

    /**
     * The context matters only on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static synchronized VolleyHttp newInstance(Context context) {
        if (volleyHttp == null) {
            volleyHttp = new VolleyHttp(context);
        }
        return volleyHttp;
    }

    public static synchronized void destroy() {
        if (volleyHttp != null) {
            volleyHttp.cancelAll();
            volleyHttp.release();
            volleyHttp = null;
        }
    }

    public void requestJsonObj(int method, String url, Map<String, ?> map, Response.Listener<JSONObject> listener,
                               Response.ErrorListener errorListener, boolean encryption, boolean shouldCache) {
        LogTools.showLogB("访问的url：" + url);
        Request<JSONObject> joRequest = null;
        switch (method) {
            case GET:
                joRequest = new JsonObjectRequest(method, url, (JSONObject) null, listener, errorListener);
                break;
            case POST:
                joRequest = new JsonObjPostRequest(url, listener, errorListener, map, encryption);
                break;
            default:
                break;
        }
        // Volley's add reads shouldCache to choose the cache or network queue, so it must be set
        // before adding.
        joRequest.setShouldCache(shouldCache);
        requestQueue.add(joRequest);
        // Volley's start stops any running dispatchers before launching new ones, so each request
        // restarts the queue threads.
        requestQueue.start();
    }

    public void requestJsonObj(int method, String url, Map<String, ?> map, Response.Listener<JSONObject> listener,
                               Response.ErrorListener errorListener, boolean encryption, boolean shouldCache, RetryPolicy retryPolicy) {
        LogTools.showLogB("访问的url：" + url);
        Request<JSONObject> joRequest = null;
        switch (method) {
            case GET:
                joRequest = new JsonObjectRequest(method, url, (JSONObject) null, listener, errorListener);
                break;
            case POST:
                joRequest = new JsonObjPostRequest(url, listener, errorListener, map, encryption);
                break;
            default:
                break;
        }
        joRequest.setShouldCache(shouldCache);
        joRequest.setRetryPolicy(retryPolicy);
        requestQueue.add(joRequest);
        requestQueue.start();
    }

    public Cache getCache(){
        return requestQueue.getCache();
    }

    public void clearCache(){
        requestQueue.getCache().clear();
    }

    public void release() {
        requestQueue.stop();
    }

    public void cancelAll() {
        // The filter accepts every request, so all pending requests are cancelled.
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }
}
