/*
 * Implements the app's server calls as form POSTs sent through one shared VolleyHttp, with every
 * method building a fresh parameter map per request. Results come back in two styles. getUid, the
 * queryFlows family, getDetailInfo and updateCommentReport turn the response into a
 * DownloadCallback result. Most others hand the caller's raw Listener to Volley and use the
 * DownloadCallback only on failure. Several error paths deliver null to a Listener instead
 * (getHost, getConfig, getInterests, updateInterests), so those listeners must accept a null
 * response.
 */
package com.alnedex.se.http;

import android.content.Context;

import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.config.Result;
import com.alnedex.se.config.URLS;
import com.alnedex.se.model.FlowNews;
import com.alnedex.se.model.FlowNewsDetail;
import com.alnedex.se.model.InterestByGender;
import com.alnedex.se.model.MustParam;
import com.alnedex.se.model.VersionData;
import com.alnedex.se.model.account.Comment;
import com.alnedex.se.model.account.User;
import com.alnedex.se.model.up.ReturnComment;
import com.alnedex.se.tools.DeviceConfig;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.StringTools;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds each request by starting from the common MustParam fields and adding the call's own keys,
 * then hands it to the shared VolleyHttp. Every request is a POST; only the
 * trailing flags and the URL differ between calls.
 */
public class AgreeMentImplVolley implements IAgreement {

    /**
     * Single request executor for all calls, taken from VolleyHttp.newInstance; getVolleyHttp
     * exposes the same instance to callers.
     */
    private VolleyHttp volleyHttp;

    /**
     * Supplies the common fields copied into every request map except getHost's; one instance
     * serves all calls, and the uid overload of queryFlows sets its uid before building a request.
     */
    private MustParam mustParam;

    /**
     * getUid reads DeviceConfig.imei, DeviceConfig.mac and the device width and height, so both
     * DeviceConfig init calls run here, before any request method can be reached.
     */
    public AgreeMentImplVolley(Context context) {
        volleyHttp = VolleyHttp.newInstance(context);
        mustParam = MustParam.newInstance(context);
        DeviceConfig.initScreenSize(context);
        DeviceConfig.initDeviceData(context);
    }

    @Override
    public void getUid(final DownloadCallback<JSONObject> callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The uid request starts from mappingParamsForUid rather than the mappingParams used by
        // every other call.
        mustParam.mappingParamsForUid(params);

        // imei and mac are added only when non-empty, so a device without them sends the request
        // with those keys absent rather than blank.
        if (StringTools.isNotEmpty(DeviceConfig.imei)) {
            params.put("imi", DeviceConfig.imei);
        }

        if (StringTools.isNotEmpty(DeviceConfig.mac)) {
            params.put("mac", DeviceConfig.mac);
        }

        // Dimensions go as decimal strings, for example 1080 becomes "1080"; the ram value is the
        // fixed text "2G" on every device.
        params.put("w", String.valueOf(DeviceConfig.getDeviceWidth()));
        params.put("h", String.valueOf(DeviceConfig.getDeviceHeight()));
        params.put("ram", "2G");

        Response.Listener<JSONObject> resultListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The response reaches the callback unparsed as the raw JSONObject.
                callback.onSuccess(response);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogTools.showLogB("VolleyError:" + error);
                // The callback receives only error.getMessage() as failure text; the full error
                // appears only in the log line above.
                callback.onFailure(error.getMessage());
            }
        };
        // getUid is the only call sent with both trailing flags true; updateAccount sets just the
        // first, and all others pass false, false.
        volleyHttp.requestJsonObj(VolleyHttp.POST, URLS.GET_UID, params, resultListener, errorListener, true, true);
    }

    @Override
    public void queryFlows(final DownloadCallback<FlowNews> callback, Response.ErrorListener errorListener, int page, int size,
                           boolean ai) {
        // Forwards with all four location arguments null, so none of lon, lat, pro or street is
        // added to the request.
        queryFlows(callback, errorListener, page, size, ai, null, null, null, null);
    }

    /**
     * page goes under "num" and size under "pgn", e.g. page 2 and size 20 send num "2" and pgn
     * "20"; each location string is added only when non-empty.
     */
    public void queryFlows(final DownloadCallback<FlowNews> callback, Response.ErrorListener errorListener, int page, int size,
                           final boolean ai, String lon, String lat, String pro, String street) {
        Map<String, Object> params = new HashMap<String, Object>();
        mustParam.mappingParams(params);

        params.put("num", String.valueOf(page));
        params.put("pgn", String.valueOf(size));
        if (StringTools.isNotEmpty(lon)) {
            params.put("lon", lon);
        }
        if (StringTools.isNotEmpty(lat)) {
            params.put("lat", lat);
        }
        if (StringTools.isNotEmpty(pro)) {
            params.put("pro", pro);
        }
        if (StringTools.isNotEmpty(street)) {
            params.put("street", street);
        }
        Response.Listener<JSONObject> resultListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Parsed through FlowNews.parse before delivery; failures never reach this
                // callback because errors go to the caller's errorListener.
                FlowNews flowNews = FlowNews.parse(response);
                if (ai) {
                    callback.onSuccess(flowNews);
                } else {
                    callback.onSuccess(flowNews);
                }
            }
        };
        volleyHttp.requestJsonObj(VolleyHttp.POST, URLS.getData(), params, resultListener, errorListener, false,
                false);
    }

    /**
     * Sets the uid on the shared mustParam, then delegates to the five-argument overload, which in
     * turn calls the nine-argument one with null locations.
     */
    public void queryFlows(DownloadCallback<FlowNews> callback, Response.ErrorListener errorListener, int page, int size,
                           boolean ai, String uid) {
        mustParam.setUid(uid);
        queryFlows(callback, errorListener, page, size, ai);
    }

    /**
     * Sends the same request as queryFlows without location fields, but gives the callback the raw
     * JSONObject instead of a parsed FlowNews.
     */
    public void queryFlowsJson(final DownloadCallback<JSONObject> callback, Response.ErrorListener errorListener, int page, int size) {

        Map<String, Object> params = new HashMap<String, Object>();
        mustParam.mappingParams(params);

        params.put("num", String.valueOf(page));
        params.put("pgn", String.valueOf(size));

        Response.Listener<JSONObject> resultListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                callback.onSuccess(response);
            }
        };

        volleyHttp.requestJsonObj(VolleyHttp.POST, URLS.getData(), params, resultListener, errorListener, false,
                false);
    }

    @Override
    public void getHost(final Response.Listener<JSONObject> listener) {

        // The map stays empty: no mustParam fields are added for this request.
        Map<String, Object> params = new HashMap<String, Object>();
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogTools.showLogB("VolleyError:" + error);
                // A failed request is reported as onResponse(null), so the listener cannot tell
                // failure from success except by the null.
                listener.onResponse(null);
            }
        };
        volleyHttp.requestJsonObj(VolleyHttp.POST, URLS.GET_HOST, params, listener, errorListener, false, false);
    }

    @Override
    public void getConfig(final Response.Listener<JSONObject> listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        mustParam.mappingParams(params);
        // A constant hash value goes with every config request.
        params.put("hash", "12312");
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogTools.showLogB("VolleyError:" + error);
                // Only the error path checks listener for null; the success path passes it
                // straight to Volley.
                if (listener != null)
                    listener.onResponse(null);
            }
        };
        volleyHttp.requestJsonObj(VolleyHttp.POST, URLS.CONFIG, params, listener, errorListener, false, false);
    }

    @Override
    public void getDetailInfo(final DownloadCallback<FlowNewsDetail> callback, String id, final int type, String from) {
        Map<String, Object> params = new HashMap<String, Object>();
        mustParam.mappingParams(params);

        params.put("id", id);
        params.put("type", String.valueOf(type));
        params.put("from", from);

        Response.Listener<JSONObject> resultListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Logs the raw response before parsing, so failed loads can be inspected.
                LogTools.showLogB("获取到详情原始数据：" + response);
                // Parsing runs before the code check; optInt yields 0 when "code" is missing, so a
                // response without it counts as a failure just like {"code":404}.
                FlowNewsDetail flowNewsDetail = FlowNewsDetail.parse(response);
                // An answer other than code 200 (no such article) is a failed load.
                if (flowNewsDetail == null || response.optInt("code") != 200) {
                    // The failure text is the whole response serialized, not a short message.
                    callback.onFailure(String.valueOf(response));
                    return;
                }
                callback.onSuccess(flowNewsDetail);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogTools.showLogB("VolleyError:" + error);
                // Transport errors reach the same onFailure as bad responses, carrying
                // error.getMessage() instead of the response text.
                callback.onFailure(error.getMessage());
            }
        };

        volleyHttp.requestJsonObj(VolleyHttp.POST, URLS.OBTAIN_NEWSDETAIL, params, resultListener, errorListener,
                false, false);
    }

    @Override
    public void getInterests(Response.Listener<JSONObject> listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        mustParam.mappingParams(params);

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogTools.showLogB("VolleyError:" + error);
                // Failure is signalled as onResponse(null) on the same listener that receives
                // successful results.
                listener.onResponse(null);
            }
        };

        volleyHttp.requestJsonObj(VolleyHttp.POST, URLS.GET_INTERESTS, params, listener, errorListener, false,
                false);
    }

    /**
     * 按性别获取用户兴趣
     *
     * @param gender 性别
     */
    public void getInterestsByUser(int gender, Response.Listener<JSONObject> listener, final DownloadCallback<InterestByGender> callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        mustParam.mappingParams(params);
        // gender is sent under the key "type" as a decimal string, e.g. 1 becomes "1".
        params.put("type", String.valueOf(gender));

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogTools.showLogB("VolleyError:" + error);
                // The callback is used only for failures here, with error.toString() as the
                // message; successes go raw to listener.
                callback.onFailure(error.toString());
            }
        };

        volleyHttp.requestJsonObj(VolleyHttp.POST, URLS.getInterestByUserUrl(), params, listener, errorListener,
                false, false);
    }

    @Override
    public void updateInterests(Set<String> selectedInterests, final Response.Listener<JSONObject> listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        mustParam.mappingParams(params);
        // The set is serialized to JSON array text, e.g. {"a","b"} becomes ["a","b"], in the set's
        // iteration order.
        params.put("types", new JSONArray(selectedInterests).toString());

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogTools.showLogB("VolleyError:" + error);
                if (listener != null) {
                    listener.onResponse(null);
                }
            }
        };

        volleyHttp.requestJsonObj(VolleyHttp.POST, URLS.UPDATE_INTERESTS, params, listener, errorListener, false,
                false);
    }


    /**
     * The endpoint is whatever url the caller passes; failures are only logged, so the caller
     * hears nothing on error.
     */
    public void upPer(JSONArray info, Response.Listener<JSONObject> listener, String url) {
        Map<String, Object> params = new HashMap<String, Object>();
        mustParam.mappingParams(params);

        params.put("info", info.toString());
        LogTools.showLogB("上传的json：" + info.toString());

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogTools.showLogB("VolleyError:" + error);
            }
        };

        volleyHttp.requestJsonObj(VolleyHttp.POST, url, params, listener, errorListener,
                false, false);
    }

    /**
     * Same request shape as upPer, including the caller-chosen url, but logs through showLogR;
     * failures again are only logged.
     */
    public void upInOutPiflowScreen(JSONArray info, Response.Listener<JSONObject> listener, String url) {
        Map<String, Object> params = new HashMap<String, Object>();
        mustParam.mappingParams(params);

        params.put("info", info.toString());
        LogTools.showLogR("滑入滑出上传的json：" + info.toString());

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogTools.showLogR("VolleyError:" + error);
            }
        };

        volleyHttp.requestJsonObj(VolleyHttp.POST, url, params, listener, errorListener,
                false, false);
    }


    /**
     * thirdPlatformType is sent as "state"; with a user, headurl and nick are added only when
     * non-null while gender is always added.
     */
    public void updateAccount(final Response.Listener<JSONObject> listener, final DownloadCallback<JSONObject> callback, String openId,
                              String accessToken, int thirdPlatformType, User user) {

        Map<String, Object> params = new HashMap<String, Object>();
        mustParam.mappingParams(params);

        params.put("openid", openId);
        params.put("tokens", accessToken);
        params.put("state", Integer.toString(thirdPlatformType));
        if (user != null) {
            if (user.getHeadurl() != null) {
                params.put("headurl", user.getHeadurl());
            }
            if (user.getNickName() != null) {
                params.put("nick", user.getNickName());
            }
            params.put("gender", String.valueOf(user.getGender()));

        }

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogTools.showLogB("VolleyError:" + error);
                callback.onFailure("error :" + error);
            }
        };
        // Sent with the first trailing flag true, like getUid, unlike the other calls.
        volleyHttp.requestJsonObj(VolleyHttp.POST, URLS.getUpdateThirdAccount(), params, listener, errorListener,
                true, false);
    }

    /**
     * operate is sent under the key "like", and both ints travel as decimal strings.
     */
    public void updateInfoOperate(final Response.Listener<JSONObject> listener, final DownloadCallback<Result> callback, String id,
                                  int type, int operate) {
        Map<String, Object> params = new HashMap<String, Object>();

        mustParam.mappingParams(params);

        params.put("id", id);

        params.put("type", String.valueOf(type));
        params.put("like", String.valueOf(operate));

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogTools.showLogB("VolleyError:" + error);
                callback.onFailure("error :" + error);
            }
        };
        volleyHttp.requestJsonObj(VolleyHttp.POST, URLS.UPDATE_INFO_OPERATE, params, listener, errorListener, false,
                false);
    }

    /**
     * reportType is sent under "report"; success goes raw to listener and the callback only sees
     * failures.
     */
    public void updateInfoReport(final Response.Listener<JSONObject> listener, final DownloadCallback<Result> callback, String id,
                                 int type, int reportType) {
        Map<String, Object> params = new HashMap<String, Object>();

        mustParam.mappingParams(params);

        params.put("id", id);
        params.put("type", String.valueOf(type));
        params.put("report", String.valueOf(reportType));

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogTools.showLogB("VolleyError:" + error);
                callback.onFailure("error :" + error);
            }
        };
        volleyHttp.requestJsonObj(VolleyHttp.POST, URLS.UPDATE_INFO_REPORT, params, listener, errorListener, false,
                false);
    }

    /**
     * callback may be null: the error path checks it before reporting, unlike most sibling
     * methods.
     */
    public void updateComm(final Response.Listener<JSONObject> listener, final DownloadCallback<ReturnComment> callback, String id,
                           int type, String comment) {
        Map<String, Object> params = new HashMap<String, Object>();

        mustParam.mappingParams(params);
        params.put("id", id);

        params.put("type", String.valueOf(type));
        params.put("content", comment);

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogTools.showLogB("VolleyError:" + error);
                if (callback != null) {
                    callback.onFailure("error :" + error);
                }
            }
        };
        volleyHttp.requestJsonObj(VolleyHttp.POST, URLS.UPDATE_COMMENT, params, listener, errorListener, false,
                false);
    }

    /**
     * isHot chooses the endpoint; page is sent only for the ordinary list, so the hot request
     * carries id and type alone.
     */
    public void getComm(final Response.Listener<JSONObject> listener, final DownloadCallback<List<Comment>> callback, String id,
                        int type, int page, boolean isHot) {
        Map<String, Object> params = new HashMap<String, Object>();

        mustParam.mappingParams(params);
        params.put("id", id);
        params.put("type", String.valueOf(type));
        if (!isHot) {
            params.put("page", String.valueOf(page));
        }

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogTools.showLogB("VolleyError:" + error);
                callback.onFailure("error :" + error);
            }
        };
        if (isHot) {
            volleyHttp.requestJsonObj(VolleyHttp.POST, URLS.OBTAIN_COMMENT_HOT, params, listener, errorListener,
                    false, false);
        } else {
            volleyHttp.requestJsonObj(VolleyHttp.POST, URLS.OBTAIN_COMMENT, params, listener, errorListener, false,
                    false);
        }
    }

    public void updatePraise(final Response.Listener<JSONObject> listener, final DownloadCallback<Result> callback, String id,
                             int type, String commId) {

        Map<String, Object> params = new HashMap<String, Object>();

        mustParam.mappingParams(params);
        params.put("id", id);

        params.put("type", String.valueOf(type));
        params.put("commid", commId);

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogTools.showLogB("VolleyError:" + error);
                callback.onFailure("error :" + error);
            }
        };
        volleyHttp.requestJsonObj(VolleyHttp.POST, URLS.UPDATE_PRAISE, params, listener, errorListener, false,
                false);
    }

    /**
     * Unlike its siblings, this method builds its own listener, turning the response into a Result
     * via Result.parse before calling onSuccess; childType goes under "type".
     */
    public void updateCommentReport(final DownloadCallback<Result> callback, String id, int childType, String commId,
                                    int reportType) {

        Map<String, Object> params = new HashMap<String, Object>();

        mustParam.mappingParams(params);
        params.put("id", id);

        params.put("type", String.valueOf(childType));
        params.put("commid", commId);
        params.put("report", String.valueOf(reportType));

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Result result = Result.parse(response);
                callback.onSuccess(result);
            }

        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures here are not logged, only forwarded to the callback.
                callback.onFailure("error :" + error);
            }
        };
        volleyHttp.requestJsonObj(VolleyHttp.POST, URLS.UPDATE_COMMENT_REPORT, params, listener, errorListener,
                false, false);
    }

    /**
     * The caller's JSON text is sent unchanged under "info" and logged twice through two different
     * log methods.
     */
    public void updateCollect(final Response.Listener<JSONObject> listener, final DownloadCallback<Result> callback, String collectionSaveJson) {

        Map<String, Object> params = new HashMap<String, Object>();

        mustParam.mappingParams(params);

        params.put("info", collectionSaveJson);
        LogTools.showLogA("collectionSaveJson info:" + collectionSaveJson);
        LogTools.showLog("collection", "collectionSaveJson   " + collectionSaveJson);

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Reports only when both callback and error are non-null; otherwise a failure is
                // dropped silently.
                if (callback != null && error != null) {
                    callback.onFailure("error :" + error);
                }
            }
        };
        volleyHttp.requestJsonObj(VolleyHttp.POST, URLS.UPDATE_COLLECT_DATA, params, listener, errorListener,
                false, false);
    }

    /**
     * pageCount is sent as "num" and index as "pgn", e.g. pageCount 1 and index 10 send num "1"
     * and pgn "10".
     */
    public void getCollectList(final Response.Listener<JSONObject> listener, final DownloadCallback<FlowNews> callback,
                               int pageCount, int index) {
        Map<String, Object> params = new HashMap<String, Object>();

        mustParam.mappingParams(params);

        params.put("num", String.valueOf(pageCount));
        params.put("pgn", String.valueOf(index));

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogTools.showLogB("VolleyError:" + error);
                callback.onFailure("error :" + error);
            }
        };
        volleyHttp.requestJsonObj(VolleyHttp.POST, URLS.OBTAIN_COLLECT_LIST, params, listener, errorListener,
                false, false);
    }

    /**
     * The caller's JSON text is sent under "info" to the collection-delete endpoint; results go
     * raw to listener.
     */
    public void deleteFav(final Response.Listener<JSONObject> listener, String deleteJson, final DownloadCallback<Result> callback) {
        Map<String, Object> params = new HashMap<String, Object>();

        mustParam.mappingParams(params);

        params.put("info", deleteJson);
        LogTools.showLogA("delete info:" + deleteJson);

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogTools.showLogB("VolleyError:" + error);
                callback.onFailure("error :" + error);
            }
        };
        volleyHttp.requestJsonObj(VolleyHttp.POST, URLS.DELETE_COLLECT_LIST, params, listener, errorListener,
                false, false);
    }

    /**
     * Sends only the common parameters, under a custom retry policy, so the version check fails
     * fast instead of using the default timeouts.
     */
    public void checkVersion(Response.Listener<JSONObject> listener, final DownloadCallback<VersionData> callback) {
        Map<String, Object> params = new HashMap<String, Object>();

        mustParam.mappingParams(params);

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogTools.showLogB("VolleyError:" + error);
                // Every failure is reported as "time out" whatever the actual error was.
                callback.onFailure("time out");
            }
        };
        // DefaultRetryPolicy(4000, 0, 1f) means one attempt with a 4000 ms timeout and no retries.
        volleyHttp.requestJsonObj(VolleyHttp.POST, URLS.CHECK_VERSION, params, listener, errorListener,
                false, false, new DefaultRetryPolicy(4000, 0, 1f));
    }

    /**
     * The caller's JSON text goes under "info"; failures are only logged and never reach the
     * caller.
     */
    public void updateDetailDuration(String detailDurationJson, Response.Listener<JSONObject> listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        mustParam.mappingParams(params);
        params.put("info", detailDurationJson);
        LogTools.showLogA("detailDurationJson info:" + detailDurationJson);
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogTools.showLogB("VolleyError:" + error);
            }
        };
        volleyHttp.requestJsonObj(VolleyHttp.POST, URLS.DETAIL_DURATION, params, listener, errorListener,
                false, false);
    }

    public void userFeedback(String feedbackInfo, String phoneNumber, final Response.Listener<JSONObject> listener, final DownloadCallback<String> callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        mustParam.mappingParams(params);
        params.put("finfo", feedbackInfo);
        // The contact field "cinfo" is added only when phoneNumber is non-empty; feedback text is
        // always sent.
        if (StringTools.isNotEmpty(phoneNumber)) {
            params.put("cinfo", phoneNumber);
        }

        LogTools.showLogA("userFeedbackJson info:" + params.toString());
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogTools.showLogB("VolleyError:" + error);
                if (callback != null) {
                    // The callback receives an empty string on failure, not the error.
                    callback.onFailure("");
                }
            }
        };
        volleyHttp.requestJsonObj(VolleyHttp.POST, URLS.USER_FEEDBACK, params, listener, errorListener,
                false, false);
    }

    /**
     * Returns the same shared executor used by every request here.
     */
    public VolleyHttp getVolleyHttp() {
        return volleyHttp;
    }

    @Override
    public void getDetailInfo(DownloadCallback<FlowNewsDetail> callback, String articleID, int type) {
        // Delegates with an empty "from", so the request still carries that key with an empty
        // value.
        this.getDetailInfo(callback, articleID, type, "");
    }

    @Override
    public void updateUserGender(int userGender, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        Map<String, Object> params = new HashMap<String, Object>();
        mustParam.mappingParams(params);

        // Built by string concatenation, e.g. gender 2 gives the text {"gender": 2}.
        String info = "{\"gender\": " + String.valueOf(userGender) + "}";

        params.put("info", info);
        // No error listener is built here; the caller's errorListener goes straight to Volley.
        volleyHttp.requestJsonObj(VolleyHttp.POST, URLS.UPLOAD_GENDER, params, listener, errorListener, false, false);
    }
}
