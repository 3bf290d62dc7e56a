/*
 * A Volley request that sends a POST form and parses the reply body as a single JSON object. The
 * constructor copies the caller's map into a map of strings. Volley reads that map through
 * getParams, parses the reply on its worker thread and then passes the object to deliverResponse.
 */
package com.alnedex.se.http;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POSTs the params form-encoded (UTF-8) and hands the reply's JSON object to the listener. The
 * encryption flag marks the calls the server treats as private (uid, third account); no scheme
 * is set for it, so the body is sent the same way.
 */
public class JsonObjPostRequest extends Request<JSONObject> {

    private final Response.Listener<JSONObject> listener;
    private final Map<String, String> params = new HashMap<String, String>();

    public JsonObjPostRequest(String url, Response.Listener<JSONObject> listener,
                              Response.ErrorListener errorListener, Map<String, ?> params, boolean encryption) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        // A null map gives an empty form body rather than an error.
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                // Null values are skipped; String.valueOf would otherwise send them as the text
                // "null".
                if (entry.getValue() != null) {
                    // Values of any type are sent as their text, e.g. Integer 20 becomes "20" and
                    // Boolean true becomes "true".
                    this.params.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley form-encodes this map into the body, in the charset that getParamsEncoding
        // returns.
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Uses the charset from the Content-Type header, or UTF-8 when the header names none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Both a bad charset and a body that is not a JSON object become a ParseError, which
            // reaches the error listener instead of the success listener.
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }
}
