/*
 * Checks for an app update through a lazily created singleton. The reply listener is built once in
 * the constructor and reads the callback field that checkVersion sets, so if a second check starts
 * before the first reply, both replies go to the newer callback. A 200 reply is parsed into
 * VersionData; a parse error or any other code reports failure with a message. release does
 * nothing.
 */
package com.alnedex.se.biz;

import android.content.Context;

import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.config.Result;
import com.alnedex.se.http.AgreeMentImplVolley;
import com.alnedex.se.model.VersionData;
import com.alnedex.se.tools.LogTools;
import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionBiz implements CanReleaseBiz{
	private AgreeMentImplVolley agreeMentImplVolley;
	private static VersionBiz versionBiz;
	
	private Response.Listener<JSONObject> listener;
	private DownloadCallback<VersionData> callback;
	
	public static synchronized VersionBiz newInstance(Context context){
		if (versionBiz==null) {
			versionBiz=new VersionBiz(context);
		}
		return versionBiz;
	}

	
	
	public static synchronized void destroy() {
		versionBiz = null;
	}
	
	private VersionBiz(Context context){
		agreeMentImplVolley=new AgreeMentImplVolley(context);
		listener=new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogTools.showLogB("检查版本升级返回："+response);
				if (200 == Result.parse(response).getCode()) {
					try {
						VersionData t=VersionData.parse(response);
						callback.onSuccess(t);
					} catch (JSONException e) {
						callback.onFailure("check version json exception:"+e.getMessage());
					}
				}else {
					callback.onFailure("check version fail");
				}
			}
		};
	}
	
	public void checkVersion(DownloadCallback<VersionData> callback){
		// The callback is stored before the request is sent, so the listener sees it when the
		// reply arrives.
		this.callback=callback;
		agreeMentImplVolley.checkVersion(listener,callback);
	}



	@Override
	public void release() {
	}
}
