/*
 * Wraps account network calls in one shared instance: the first newInstance call builds it with
 * its HTTP helper, and later calls return that same object until destroy clears the static
 * reference. updateAccount stores the caller's callback in a field and gives the helper a listener
 * built once in the constructor. That listener logs the response and forwards it to whichever
 * callback was stored last. updateGender builds new listeners on each call, checks the response's
 * "code" and reports to its own stored callback, so an earlier call's response reaches the latest
 * call's callback.
 */
package com.alnedex.se.biz;

import android.content.Context;

import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.http.AgreeMentImplVolley;
import com.alnedex.se.model.account.User;
import com.alnedex.se.tools.LogTools;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountBiz implements CanReleaseBiz {

    private static final String TAG = "AccountBiz";
	private AgreeMentImplVolley agreeMentImplVolley;
	private Response.Listener<JSONObject> listener;
	private DownloadCallback<JSONObject> callback;
	private static AccountBiz accountBiz;
	
	/**
	 * Only the helper uses the context; the account listener is created here once and reused for
	 * every updateAccount call.
	 */
	private AccountBiz(Context context){
		agreeMentImplVolley= new AgreeMentImplVolley(context);
		listener=new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogTools.showLog("comm", "上传账户信息返回："+response.toString());
				// With no stored callback, the response is only logged.
				if(callback!=null){
					callback.onSuccess(response);
				}
			}
		};
	}
	
	/**
	 * Synchronized so concurrent first calls still create a single instance; the context of any
	 * later call is ignored.
	 */
	public static synchronized AccountBiz newInstance(Context context){
		if(accountBiz==null){
			accountBiz=new AccountBiz(context);
		}
		
		return accountBiz;
	}
	
	/**
	 * After this, the next newInstance builds a fresh object and helper from the context it is
	 * given.
	 */
	public static synchronized void destroy(){
		accountBiz=null;
	}
	
	public void updateAccount(String openId,String tokens,int state,User user, DownloadCallback<JSONObject> callback){
		// Stored before the request is sent so the shared listener can find it when the response
		// arrives.
		this.callback=callback;
		agreeMentImplVolley.updateAccount( listener, callback, openId, tokens, state, user);
	}
	
	/**
	 * Nothing is freed here, so stored callbacks and the helper stay in place.
	 */
	@Override
	public void release() {
		
	}

    private Response.Listener<JSONObject> mUpdateGenderListener;
    private Response.ErrorListener mErrorListener;
    private DownloadCallback<Integer> mUpdateGenderCallback;
    public void updateGender(int gender, DownloadCallback<Integer> callback) {
        this.mUpdateGenderCallback = callback;
        this.mUpdateGenderListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // text stays null until an error is recorded, so a parse error message takes
                // priority over the generic code message.
                String text = null;
                boolean success = false;
                if (response == null) {
                    text = "updateGender error, response = null";
                } else {
                    int code = -1;
                    try {
                        code = response.getInt("code");
                    } catch (JSONException err) {
                        text = err.toString();
                    }

                    // Only 200 counts as success. For example, {"code":500} yields "updateGender
                    // error, code = 500", and a missing "code" leaves code at -1 with text holding
                    // the exception string.
                    if (code == 200) {
                        success = true;
                    } else {
                        if (text == null)
                            text = "updateGender error, code = " + code;
                    }
                }

                if (success) {
                    LogTools.d(TAG, "updateGender success");
                    if (mUpdateGenderCallback != null)
                        mUpdateGenderCallback.onSuccess(0);
                } else {
                    LogTools.e(TAG, text);
                    if (mUpdateGenderCallback != null)
                        mUpdateGenderCallback.onFailure(text);
                }
            }
        };

        // Covers transport failures reported by Volley, as opposed to server replies with a
        // non-200 code.
        this.mErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mUpdateGenderCallback.onFailure(error.toString());
            }
        };

        agreeMentImplVolley.updateUserGender(gender, mUpdateGenderListener,
                mErrorListener);
    }
}
