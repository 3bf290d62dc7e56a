/*
 * Manages the user's favourites on the server: saving, paged listing and deleting. Each of the
 * three server calls stores its callback, then passes a listener built in the constructor to
 * AgreeMentImplVolley. The listener reports success only when the parsed result code is 200, and
 * on any other code it passes the raw response text to onFailure. The deprecated overloads use a
 * local NewsMyfavoriteDao instead, created lazily from the context given on their first call.
 */
package com.alnedex.se.biz;

import android.content.Context;

import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.config.Result;
import com.alnedex.se.http.AgreeMentImplVolley;
import com.alnedex.se.model.FlowNews;
import com.alnedex.se.model.FlowNewsinfo;
import com.alnedex.se.model.account.CollectionSaveInfo;
import com.alnedex.se.model.account.DeleteInfo;
import com.alnedex.se.model.dao.NewsMyfavoriteDao;
import com.alnedex.se.tools.LogTools;
import com.android.volley.Response;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavBiz implements CanReleaseBiz {
	
	private static FavBiz favBiz;
	
	private AgreeMentImplVolley agreeMentImplVolley;
	
	private DownloadCallback<Result> updateCallback;
	private DownloadCallback<FlowNews> callback;
	private DownloadCallback<Result> deleteCallback;
	
	private NewsMyfavoriteDao myfavoriteDao;
	
	private Response.Listener<JSONObject> updateListener;
	private Response.Listener<JSONObject> getListener;
	private Response.Listener<JSONObject> deleteListener;

	/**
	 * Only the context from the first call is kept. destroy clears the instance so that the next
	 * call rebuilds it.
	 */
	public static synchronized FavBiz newInstance(Context context) {
		if (favBiz == null) {
			favBiz = new FavBiz(context);
		}
		return favBiz;
	}

	public static synchronized void destroy() {
		favBiz = null;
	}

	private FavBiz(Context context) {
		agreeMentImplVolley = new AgreeMentImplVolley(context);
		updateListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogTools.showLog("fav", response.toString());
				// Skips parsing when no save has been started yet, because the callback field is
				// still null.
				if (updateCallback != null) {
					Result result = Result.parse(response);
					if (200 == result.getCode()) {
						updateCallback.onSuccess(result);
					} else {
						updateCallback.onFailure(response.toString());
					}
				}
			}
		};
		
		getListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogTools.showLog("fav", response.toString());
				if (callback != null) {
					Result result = Result.parse(response);
					if (200 == result.getCode()) {
						// Only a 200 response is turned into FlowNews, using parseCollection.
						FlowNews news = FlowNews.parseCollection(response);
						callback.onSuccess(news);
					} else {
						callback.onFailure(response.toString());
					}
				}
			}
		};
		
		deleteListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (deleteCallback != null) {
					Result result = Result.parse(response);
					if (200 == result.getCode()) {
						deleteCallback.onSuccess(result);
					} else {
						deleteCallback.onFailure(response.toString());
					}
				}
			}
		};
	}

	@Deprecated
	public boolean save(List<FlowNewsinfo> newsinfos, Context context) {
		if (myfavoriteDao == null)
			myfavoriteDao = NewsMyfavoriteDao.getInstance(context);
		return myfavoriteDao.insertNewsMyfavorite(newsinfos);
	}
	
	/**
	 * Builds a JSON array with one object per entry and sends it as a single string. If any entry
	 * fails to compose, onFailure is called and no request is sent. An empty list sends "[]".
	 */
	public void save(List<CollectionSaveInfo> saveInfos, DownloadCallback<Result> callback) {
		updateCallback = callback;
		JSONArray jar = new JSONArray();
		for (CollectionSaveInfo info : saveInfos) {
			JSONObject object = null;
			try {
				object = CollectionSaveInfo.commpose(info);
			} catch (JSONException e) {
				LogTools.showLogB("");
				callback.onFailure("commpose collectionSaveInfo fail");
				return;
			}
			jar.put(object);
		}
		agreeMentImplVolley.updateCollect(updateListener, callback, jar.toString());
	}
	
	/**
	 * size and page are passed through unchanged to the paged collection request.
	 */
	public void getAllFav(int size, int page, DownloadCallback<FlowNews> callback) {
		this.callback = callback;
		agreeMentImplVolley.getCollectList(getListener, callback, size, page);
	}
	
	/**
	 * Same compose-then-send rule as the server save, using DeleteInfo. A single compose failure
	 * cancels the whole delete.
	 */
	public void deleteFav(List<DeleteInfo> deleteInfos, DownloadCallback<Result> callback) {
		deleteCallback = callback;
		JSONArray jar = new JSONArray();
		for (DeleteInfo info : deleteInfos) {
			JSONObject object = null;
			try {
				object = DeleteInfo.commpose(info);
			} catch (JSONException e) {
				LogTools.showLogB("");
				callback.onFailure("commpose deleteinfo fail");
				return;
			}
			jar.put(object);
		}
		agreeMentImplVolley.deleteFav(deleteListener, jar.toString(), deleteCallback);
	}

	@Deprecated
	public List<FlowNewsinfo> getAllFav(Context context) {
		if (myfavoriteDao == null)
			myfavoriteDao = NewsMyfavoriteDao.getInstance(context);
		return myfavoriteDao.findByCondition("", " ORDER BY collectTime desc");
	}

	@Deprecated
	public void delete(List<FlowNewsinfo> newsinfos, Context context) {
		if (myfavoriteDao == null)
			myfavoriteDao = NewsMyfavoriteDao.getInstance(context);
		// A null list is ignored without touching the database.
		if (newsinfos != null)
			myfavoriteDao.deleteByCondition(newsinfos);
	}

	@Deprecated
	public void deleteAll(Context context) {
		if (myfavoriteDao == null)
			myfavoriteDao = NewsMyfavoriteDao.getInstance(context);
		myfavoriteDao.delAllNewsMyfavorite();
	}

	@Override
	public void release() {

	}
}
