/*
 * Sends user feedback through its own AgreeMentImplVolley, held in a lazily created static
 * instance. newInstance is not synchronized, while destroy is. The callback is passed to the HTTP
 * call as well as used by the reply listener.
 */
package com.alnedex.se.biz;

import android.content.Context;

import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.config.Result;
import com.alnedex.se.http.AgreeMentImplVolley;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.StringTools;
import com.android.volley.Response;

import org.json.JSONObject;

public class UserFeedbackBiz {
	private AgreeMentImplVolley agreeMentImplVolley;
	private static UserFeedbackBiz userFeedbackBiz;
	
	private UserFeedbackBiz(Context context){
		agreeMentImplVolley=new AgreeMentImplVolley(context);
	}
	
	public static UserFeedbackBiz newInstance(Context context){
		if (userFeedbackBiz==null) {
			userFeedbackBiz=new UserFeedbackBiz(context);
		}
		return userFeedbackBiz;
	}

	
	
	public static synchronized void destroy() {
		userFeedbackBiz = null;
	}

	
	public void userFeedback(String opinion,String contacts,final DownloadCallback<String> callback){
		// An empty opinion sends nothing, and the callback is never called.
		if (StringTools.isNotEmpty(opinion)) {
			agreeMentImplVolley.userFeedback(opinion,contacts,new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					// Code 200 calls onSuccess with an empty string, other codes onFailure.
					// The callback may be null here.
					if (200 == Result.parse(response).getCode()) {
						if (null!=callback) {
							callback.onSuccess("");
						}
					} else if (null!=callback) {
						callback.onFailure(String.valueOf(response));
					}
					LogTools.showLogB("用户反馈数据返回："+response);
				}
			},callback);
		}
	}
}
