/*
 * Sends like/dislike and report updates for an info item through one AgreeMentImplVolley instance,
 * and passes each JSON reply to the caller's DownloadCallback. newInstance creates one
 * process-wide instance on first use, and destroy clears it. The constructor builds both reply
 * listeners once. Each listener reads the callback field set by the latest call, so a second like
 * (or report) call made before the first reply arrives changes which callback both replies reach.
 */
package com.alnedex.se.biz;

import android.content.Context;

import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.config.Result;
import com.alnedex.se.http.AgreeMentImplVolley;
import com.alnedex.se.tools.LogTools;
import com.android.volley.Response;

import org.json.JSONObject;

/**
 * 资讯操作的业务类
 *
 */
public class InfoOperateBiz implements CanReleaseBiz{
	/**
	 * Created lazily; newInstance and destroy both synchronize on the class, so they never
	 * interleave.
	 */
	private static InfoOperateBiz operateBiz ;

	private AgreeMentImplVolley agreeMentImplVolley ;
	private DownloadCallback<Result> callback ;
	private DownloadCallback<Result> reportCallback ;

	private  Response.Listener<JSONObject> listener ;
	private  Response.Listener<JSONObject> reportListener ;


	/**
	 * Only the Context given to the first newInstance call after a destroy is used; later calls
	 * get the same object whatever Context they pass.
	 */
	private InfoOperateBiz(Context context){
		agreeMentImplVolley = new AgreeMentImplVolley(context);
		listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				LogTools.showLog("update", "info operate update:"+response);
				if(callback != null){
					Result result = Result.parse(response);
					// The reply counts as success only when the parsed code is exactly 200. Any
					// other code, e.g. 500, sends the whole reply text to onFailure.
					if(200 == result.getCode())
						callback.onSuccess(result);
					else
						callback.onFailure(response.toString());
				}
			}
		};

		reportListener =new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				LogTools.showLog("update", "info report update:"+response);
				if(reportCallback != null){
					Result result = Result.parse(response);
					if(200 == result.getCode())
						reportCallback.onSuccess(result);
					else
						reportCallback.onFailure(response.toString());
				}
			}
		};
	}


	public synchronized static InfoOperateBiz newInstance(Context context){
		if(operateBiz == null){
			operateBiz = new InfoOperateBiz(context);

		}
		return operateBiz;
	}

	@Override
	public void release() {

	}


	/**
	 * 更新资讯的喜欢/不喜欢
	 */
	public void updateInfoLike(String infoId , int infoType , int like , final DownloadCallback<Result> callback ){
		// Stored before the request goes out, so the shared listener finds it when the reply comes
		// back.
		this.callback = callback ;

		agreeMentImplVolley.updateInfoOperate(listener, callback , infoId, infoType ,like );
	}

	/**
	 *
	 * 更新资讯的举报类型
	 * @param callback
	 */
	public void updateInfoReport(String infoId , int infoType , int reason , final DownloadCallback<Result> callback){
		reportCallback = callback ;

		agreeMentImplVolley.updateInfoReport(reportListener, callback, infoId, infoType, reason);
	}

	/**
	 * The next newInstance builds a fresh object with new listeners and a new request helper.
	 */
	public synchronized static void destroy(){
		operateBiz = null;
	}
}
