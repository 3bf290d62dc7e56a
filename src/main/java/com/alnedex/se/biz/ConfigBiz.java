/*
 * Keeps the app's server host and downloaded configuration, and runs the interest-category
 * requests. Each request stores the caller's callback in a field, then hands one of the listeners
 * built in the constructor to AgreeMentImplVolley. When a response arrives, that listener parses
 * it and reports to whichever callback is stored at that moment. The parsed ConfigPiflow is shared
 * state: hasNewVersion, getIp, the feature-switch queries and getIntrestHash all read it, so they
 * give defaults or failures until a config response has been parsed. checkHost resolves the host
 * from memory, then from a local file, then from the server.
 */
package com.alnedex.se.biz;

import android.content.Context;
import android.os.Bundle;

import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.config.Result;
import com.alnedex.se.config.URLS;
import com.alnedex.se.http.AgreeMentImplVolley;
import com.alnedex.se.model.ConfigPiflow;
import com.alnedex.se.model.Const;
import com.alnedex.se.model.HostModel;
import com.alnedex.se.model.Interest;
import com.alnedex.se.model.InterestByGender;
import com.alnedex.se.tools.FileUtils;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.StringTools;
import com.alnedex.se.tools.Tools;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigBiz implements CanReleaseBiz {

	private static ConfigBiz configBiz;
	
	/**
	 * Refresh interval in milliseconds, 180000 (three minutes) by default. responseConfig
	 * overwrites it with the interval from every successfully parsed config.
	 */
	public static int INTERVAL = 1000 * 60 * 3;
	
	private ConfigPiflow configPiflow;
	
	private AgreeMentImplVolley agreeMentImplVolley;
	
	/**
	 * Each request method overwrites its callback field. If two calls of the same kind overlap,
	 * both responses go to the callback of the later call.
	 */
	private DownloadCallback<List<Interest>> configCallback;
	private DownloadCallback<List<String>> interestsCallback;
	private DownloadCallback<Result> upInterestsCallback;
	private DownloadCallback<InterestByGender> interestCallback;
	
	private Context mContext;
	
	/**
	 * Built once in the constructor and reused for every request. They read the callback fields
	 * when the response arrives, not when the request is made.
	 */
	private Response.Listener<JSONObject> configListener;
	private Response.Listener<JSONObject> interestsListener;
	private Response.Listener<JSONObject> resultListener;
	private Response.Listener<JSONObject> interListener;
	
	/**
	 * Only the context passed on the first call is kept, and later contexts are ignored. After
	 * destroy, the next call builds a new instance with a new AgreeMentImplVolley.
	 */
	public static synchronized ConfigBiz newInstance(Context context) {
		if (configBiz == null) {
			configBiz = new ConfigBiz(context);
		}
		return configBiz;
	}
	
	public static synchronized void destroy() {
		configBiz = null;
	}
	
	private ConfigBiz(Context context) {
		mContext = context;
		agreeMentImplVolley = new AgreeMentImplVolley(context);
		
		configListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response != null) {
					LogTools.showLogB("获取配置信息原始数据：" + response.toString());
				} else {
					LogTools.showLogB("获取配置信息原始数据：response = null");
				}
				responseConfig(response);
				// Records the current version after every config response, including a null one.
				// hasNewVersion compares against this stored value.
				Tools.setInformain("version",
						Const.VERSION, mContext);
			}
		};
		
		interestsListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				LogTools.showLogB("获取已选择分类数据：" + response);
				responseInterests(response);
			}
		};
		
		resultListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (response != null) {
					LogTools.showLogB("上传兴趣分类原始数据：" + response.toString());
					Result result = Result.parse(response);
					// Only code 200 counts as success. Any other code gives onFailure("error"),
					// while a null response is reported as "timeout".
					if (200 == result.getCode()) {
						upInterestsCallback.onSuccess(result);
					} else {
						upInterestsCallback.onFailure("error");
					}
				} else {
					upInterestsCallback.onFailure("timeout");
				}
			}
		};
		
		interListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogTools.showLogB("获取不同性别分类列表：" + response);
				responseInterestsByUser(response);
			}
		};
	}
	
	public static final String HOST_HOST_SP_KEY = "HOST_HOST_SP_KEY";
	public static final String HOST_TM_SP_KEY = "HOST_TM_SP_KEY";
	
	/**
	 * Returns true when a usable host is already in URLS or can be restored from the local file;
	 * in that case the callback is not called. Otherwise it starts an asynchronous server request
	 * and returns false, and the callback later gets onSuccess with a Bundle holding "host" and
	 * "time" or onFailure(null). A host counts as expired once its absolute expiry time in
	 * milliseconds is at or before the current time.
	 */
	public boolean checkHost(final DownloadCallback<Bundle> callback) {
		long currentTime = System.currentTimeMillis();
		if (!URLS.existHost() || URLS.getHostExpires() <= currentTime) {
			HostModel hostModel = FileUtils.getHostFromFile(mContext);
			if (hostModel != null && !StringTools.isEmpty(hostModel.getHost())) {
				long expires = hostModel.getExpiresTime();
				// A file copy whose expiry is already past is ignored, and the code falls through
				// to the server request.
				if (expires >= currentTime) {
					URLS.setHost(hostModel.getHost());
					URLS.setHostExpires(expires);
					LogTools.d("HOST", "get host from local");
					return true;
				}
			}
			LogTools.d("HOST", "start to get host from server");
			agreeMentImplVolley.getHost(new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					LogTools.e("HOST", "onResponsee = " + response);
					boolean success = false;
					Bundle bundle = new Bundle();
					if (response == null) {
						LogTools.e("HOST", "josn response = null");
						assert (false);
					} else {
						HostModel hostModel = null;
						try {
							hostModel = HostModel.parse(response);
							LogTools.d("HOST", "parse host success");
						} catch (Exception e) {
							LogTools.e("HOST", "get host failed, because parse json failed");
							assert (false);
							if (callback != null) {
								callback.onFailure(null);
							}
							return;
						}
						if (hostModel == null) {
							LogTools.e("HOST", "get host failed, host model = null");
							assert (false);
						} else {
							String host = hostModel.getHost();
							if (StringTools.isEmpty(host)) {
								LogTools.e("HOST", "get host failed, get host from model, host = null");
								assert (false);
							} else {
								long expiresTime = hostModel.getExpiresTime();
								// An expiry below 1 is rejected, so a zero or negative time is
								// never stored.
								if (expiresTime < 1) {
									LogTools.e("HOST", "get host failed, expires time = " + expiresTime);
									assert (false);
								} else {
									LogTools.d("HOST", "host = " + host + ", expires = " + expiresTime);
									// Saves the host both in URLS and in the file, so a later
									// checkHost within the expiry finds it without a network call.
									setHost(hostModel);
									bundle.putString("host", host);
									bundle.putLong("time", expiresTime);
									success = true;
								}
							}
						}
					}
					
					if (callback != null) {
						if (success) {
							LogTools.d("HOST", "get host from server success");
							callback.onSuccess(bundle);
						} else {
							callback.onFailure(null);
						}
					}
				}
				
			});
			return false;
		}
		return true;
	}
	
	public void setHost(HostModel hostModel) {
		LogTools.d("HOST", "set host : " + hostModel.getHost());
		URLS.setHost(hostModel.getHost());
		URLS.setHostExpires(hostModel.getExpiresTime());
		boolean ret = FileUtils.saveHostToFile(mContext, hostModel);
		LogTools.e("HOST", "set host, ret = " + ret);
	}
	
	/**
	 * Returns -1 while no config has been parsed.
	 */
	public int getIntrestHash() {
		return configPiflow != null ? configPiflow.getiHash() : -1;
	}
	
	public void getInterests(DownloadCallback<List<Interest>> callback) {
		configCallback = callback;
		agreeMentImplVolley.getConfig(configListener);
	}
	
	public void getSprcailInterest(DownloadCallback<List<String>> callback) {
		interestsCallback = callback;
		agreeMentImplVolley.getInterests(interestsListener);
	}
	
	public void getInterestByUser(int type, DownloadCallback<InterestByGender> callback) {
		interestCallback = callback;
		agreeMentImplVolley.getInterestsByUser(type, interListener, callback);
	}
	
	
	public void updateInterest(Set<String> ids, DownloadCallback<Result> callback) {
		upInterestsCallback = callback;
		agreeMentImplVolley.updateInterests(ids, resultListener);
	}
	
	/**
	 * If the stored version differs from Const.VERSION, it reports false without looking at the
	 * config. Otherwise it reports whether the config's flag equals HAS_NEW_VERSION, or fails with
	 * "fail" when no config has been loaded yet.
	 */
	public void hasNewVersion(DownloadCallback<Boolean> callback) {
		String version = Tools.getInformain("version", Const.VERSION, mContext);
		if (!Const.VERSION.equals(version)) {
			callback.onSuccess(false);
		} else if (configPiflow != null) {
			callback.onSuccess(configPiflow.getHasNewVer() == ConfigPiflow.HAS_NEW_VERSION);
			LogTools.showLogB("has version:" + configPiflow.getHasNewVer());
		} else {
			callback.onFailure("fail");
		}
	}
	
	/**
	 * Linear scan that returns the host of the first entry whose op matches. Returns null if there
	 * is no config, op is empty, or nothing matches.
	 */
	public String getIp(String op) {
		String ip = null;
		if (configPiflow != null && !StringTools.isEmpty(op)) {
			List<ConfigPiflow.Ip> ips = configPiflow.getIps();
			for (ConfigPiflow.Ip model : ips) {
				if (op.equals(model.op)) {
					ip = model.host;
					break;
				}
			}
		}
		return ip;
	}
	
	public boolean hasUsefullConfig() {
		return configPiflow != null;
	}
	
	public boolean isOnCrash() {
		return true;
	}
	
	public boolean isOnThirdAppData() {
		return true;
	}
	
	/**
	 * Defaults to true. It returns false as soon as any entry has type 3 and on equal to 1, and
	 * returns true when no config is loaded.
	 */
	public boolean isOnFunData() {
		boolean result = true;
		if (configPiflow != null) {
			List<ConfigPiflow.Fun> funs = configPiflow.getFuns();
			for (ConfigPiflow.Fun fun : funs) {
				// function type 3 switched on
				if (3 == fun.type) {
					if (1 == fun.on) {
						result = false;
						break;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Same rule as isOnFunData, applied to entries of type 4.
	 */
	public boolean isOnPerData() {
		boolean result = true;
		if (configPiflow != null) {
			List<ConfigPiflow.Fun> funs = configPiflow.getFuns();
			for (ConfigPiflow.Fun fun : funs) {
				// function type 4 switched on
				if (4 == fun.type) {
					if (1 == fun.on) {
						result = false;
						break;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Reads three arrays: "types" into the unknown-gender list, "typesm" into the men's list, and
	 * "typesw" into the women's list. All three must be present for success.
	 */
	private void responseInterestsByUser(JSONObject response) {
		Result result = Result.parse(response);
		if (200 == result.getCode()) {
			InterestByGender iterestByGender = new InterestByGender();
			List<Interest> interestsm = new ArrayList<Interest>();
			List<Interest> interests = new ArrayList<Interest>();
			List<Interest> interestsw = new ArrayList<Interest>();
			try {
				JSONArray typeList = response.getJSONArray("types");
				for (int i = 0; i < typeList.length(); i++) {
					JSONObject object = typeList.getJSONObject(i);
					Interest interest = Interest.parse(object);
					interests.add(interest);
				}
				
				typeList = response.getJSONArray("typesm");
				for (int i = 0; i < typeList.length(); i++) {
					JSONObject object = typeList.getJSONObject(i);
					Interest interest = Interest.parse(object);
					interestsm.add(interest);
				}
				
				typeList = response.getJSONArray("typesw");
				for (int i = 0; i < typeList.length(); i++) {
					JSONObject object = typeList.getJSONObject(i);
					Interest interest = Interest.parse(object);
					interestsw.add(interest);
				}
			} catch (JSONException exception) {
				LogTools.showLogB("解析兴趣数据出错");
				interestCallback.onFailure(exception.toString());
				return;
			}
			
			if (interests != null) {
				iterestByGender.setUnknownInterests(interests);
			}
			
			if (interestsm != null) {
				iterestByGender.setManInterests(interestsm);
			}
			
			if (interestsw != null) {
				iterestByGender.setWomenInterests(interestsw);
			}
			interestCallback.onSuccess(iterestByGender);
		} else {
			LogTools.showLogB("获取兴趣数据出错");
			interestCallback.onFailure("");
		}
	}
	
	/**
	 * Turns the "types" array into a list of strings. A non-200 code gives onFailure(""), and a
	 * JSON error gives onFailure(null).
	 */
	private void responseInterests(JSONObject response) {
		Result result = Result.parse(response);
		if (200 == result.getCode()) {
			List<String> list = new ArrayList<String>();
			try {
				JSONArray arrays = response.getJSONArray("types");

				for (int i = 0; i < arrays.length(); i++) {
					list.add(arrays.getString(i));
				}
			} catch (JSONException exception) {
				LogTools.showLogB("获取兴趣数据出错");
				interestsCallback.onFailure(null);
				return;
			}
			interestsCallback.onSuccess(list);
		} else {
			interestsCallback.onFailure("");
		}
	}
	
	/**
	 * Parses the whole configuration. configCallback may be null (FlowNewsBiz calls
	 * getInterests(null) only to refresh the config), so every report to it is guarded.
	 */
	private void responseConfig(JSONObject response) {
		if (response == null) {
			LogTools.showLogB("get config , response = null");
			if (configCallback != null) {
				configCallback.onFailure("");
			}
			return;
		}
		try {
			configPiflow = ConfigPiflow.parse(response);
		} catch (JSONException exception) {
			LogTools.showLogB("加载配置信息json异常：" + exception);
			if (configCallback != null)
				configCallback.onFailure("");
			return;
		}
		
		INTERVAL = configPiflow.getInterval();
		if (configCallback != null) {
			if (configPiflow != null) {
				configCallback.onSuccess(configPiflow.getTypeList());
			} else {
				configCallback.onFailure("");
			}
		}
		
	}
	
	public ConfigPiflow getConfigPiflow() {
		return configPiflow;
	}

	@Override
	public void release() {
		// Releases the HTTP layer owned by this instance's AgreeMentImplVolley.
		agreeMentImplVolley.getVolleyHttp().release();
	}
}
