/*
 * Fetches the news feed, detail pages and raw feed JSON through AgreeMentImplVolley. Feed requests
 * need a user id. When none is stored, getNews asks UidBiz for one instead of querying. The
 * listener given to UidBiz then refreshes ConfigBiz's config and repeats the query with fixed
 * arguments, sending the result to the callback stored by the last getNews call. The shared
 * errorListener also reads that stored callback, so concurrent feed requests share one reporting
 * target.
 */
package com.alnedex.se.biz;

import android.content.Context;

import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.http.AgreeMentImplVolley;
import com.alnedex.se.model.FlowNews;
import com.alnedex.se.model.FlowNewsDetail;
import com.alnedex.se.tools.LogTools;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public class FlowNewsBiz implements CanReleaseBiz{
	private static FlowNewsBiz newsBiz;

	private AgreeMentImplVolley agreeMentImplVolley;
	
	private UidBiz uidBiz;
	
	private ConfigBiz configBiz;

	private DownloadCallback<FlowNews> callback;
	private Response.ErrorListener errorListener;

	public static synchronized FlowNewsBiz newInstance(Context context) {
		if (newsBiz == null) {
			newsBiz = new FlowNewsBiz(context);
		}
		return newsBiz;
	}

	public static synchronized void destroy() {
		newsBiz = null;
	}

	private FlowNewsBiz(Context context) {
		agreeMentImplVolley = new AgreeMentImplVolley(context);
		// The listener reads the configBiz field only when it is called, so the field is already
		// set from the statement after this one by then.
		uidBiz = UidBiz.newInstance(context, new getUidLisener() {

			@Override
			public void uidSucces() {
				configBiz.getInterests(null);
				// The retry always asks for 10 items with loadType 1 as a refresh, not the
				// arguments of the call that triggered it. Location parameters from the other
				// overload are also dropped.
				getNews(callback, 10 , 1, true);
			}

			@Override
			public void uidFail() {
				// A failed uid request is reported to the callback stored by the most recent
				// getNews call.
				callback.onFailure("uid request error!");
			}
			
		});
		configBiz = ConfigBiz.newInstance(context);
		errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogTools.showLogB("获取资讯列表失败:" + error);
				// Errors go to the callback stored by the most recent getNews call.
				callback.onFailure(error.toString());
			}
		};
	}

	/**
	 * With a uid the feed is queried directly. Without one, nothing is queried here; the query
	 * happens later in uidSucces.
	 */
	public void getNews(DownloadCallback<FlowNews> callback, int size,
			int loadType, boolean isRefresh) {
		this.callback = callback;
		//判断本地有没有uid
		if (uidBiz.hasUid()) {
			
			agreeMentImplVolley.queryFlows(callback, errorListener, size, loadType, isRefresh);
			
		} else {
			uidBiz.getUid();
		}

	}
	
	/**
	 * Takes an explicit uid, so it skips the local uid check and always queries.
	 */
	public void getNews(DownloadCallback<FlowNews> callback, int size,
			int loadType, boolean isRefresh, String uid) {
		this.callback = callback;
		agreeMentImplVolley.queryFlows(callback, errorListener, size, loadType, isRefresh, uid);
	}
	
	/**
	 * Gets its own error listener bound to this call's callback. It neither reads nor replaces the
	 * stored callback.
	 */
	public void getNewsJson(final DownloadCallback<JSONObject> callback, int size,
			int loadType) {
		agreeMentImplVolley.queryFlowsJson(callback, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				callback.onFailure(error.toString());
			}
		}, size, loadType);
	}
	
	public void getNews(DownloadCallback<FlowNews> callback, int size,
			int loadType, boolean isRefresh, String lon, String lat, String pro, String street) {
		this.callback = callback;
		//判断本地有没有uid
		if (uidBiz.hasUid()) {
			
			agreeMentImplVolley.queryFlows(callback, errorListener, size, loadType, isRefresh, lon, lat, pro, street);
			
		} else {
			uidBiz.getUid();
		}

	}
	
	
	
	/**
	 * Passes the callback straight through and keeps no state, so detail requests do not affect
	 * feed callbacks.
	 */
	public void getNewsDetail(DownloadCallback<FlowNewsDetail> callback,
			String newsId, int pos, String referId) {
		agreeMentImplVolley.getDetailInfo(callback, newsId, pos, referId);
	}

	/**
	 * Completion hooks for the uid request. The implementation created in the constructor
	 * continues or fails the pending feed load.
	 */
	public static interface getUidLisener {
		public void uidSucces();
		public void uidFail();
	}

	@Override
	public void release() {
		agreeMentImplVolley.getVolleyHttp().release();
	}
}
