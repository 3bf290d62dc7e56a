/*
 * Sends comment requests through an HTTP helper and turns the JSON responses into model objects
 * for callbacks. The constructor builds one listener each for posting comments, fetching comments
 * and praising. Each public method stores its callback in a field before passing the matching
 * listener to the helper, so a listener reports to the most recently stored callback of its kind.
 * The three listeners treat "code" 200 as success, and other codes or JSON parse errors as
 * failure. updateReport hands the caller's callback straight to the helper with no listener here.
 */
package com.alnedex.se.biz;

import android.content.Context;

import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.config.Result;
import com.alnedex.se.http.AgreeMentImplVolley;
import com.alnedex.se.model.account.Comment;
import com.alnedex.se.model.up.ReturnComment;
import com.alnedex.se.tools.LogTools;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentBiz implements CanReleaseBiz{

	private AgreeMentImplVolley agreeMentImplVolley;
	private Response.Listener<JSONObject> listenerUpComment,listenerGetComment,listenerUpPraise;
	private DownloadCallback<ReturnComment> callback;
	private DownloadCallback<Result> callBackUpdatePraise;
	private DownloadCallback<List<Comment>> commentsCallback;
	private static CommentBiz commentBiz;
	
	private CommentBiz(Context context){
		agreeMentImplVolley= new AgreeMentImplVolley(context);
		// A code other than 200 passes the whole response text to onFailure.
		listenerGetComment=new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogTools.showLog("update", "get comm:"+response);
				try {
					int returnCode = response.getInt("code");
					if(200==returnCode){
						int commnum=0;
						// The commnum read from the top level, or 0 if absent, is set on every
						// parsed Comment. For example, commnum 12 with three info entries gives
						// three Comments each carrying 12.
						List<Comment> comments = new ArrayList<Comment>(3);
						if(response.has("commnum")){
							commnum=response.getInt("commnum");
						}
						// A missing "info" key makes getJSONArray throw, which goes to onFailure.
						// An empty array yields onSuccess with an empty list.
						JSONArray array = response.getJSONArray("info");
						if(array!=null&&array.length()>0){
							for(int i=0;i<array.length();i++){
							    JSONObject jsonObject=array.getJSONObject(i);
							    Comment comment=Comment.parse(jsonObject);
							    comment.setCommnum(commnum);
								comments.add(comment);
							}
						}
						if (commentsCallback != null) {
							commentsCallback.onSuccess(comments);
							}
					}else{
						commentsCallback.onFailure(response+"");
					}
					
				} catch (JSONException e) {
					LogTools.showLogA("comment get :"+e);
					commentsCallback.onFailure(e.toString());
				}
				
			}
		};
		listenerUpComment=new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogTools.showLog("update", "up comm:"+response);
				try {
					int returnCode = response.getInt("code");
					if(200==returnCode){
						// The whole response is parsed, not just a sub-object.
						ReturnComment comment=ReturnComment.parse(response);
						if (callback != null) {
							callback.onSuccess(comment);
							}
					}else{
						callback
						.onFailure(response+"");
					}
				} catch (JSONException e) {
					callback.onFailure(e.toString());
				}
				
			}
		};

		listenerUpPraise= new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					int returnCode = response.getInt("code");
					if(200==returnCode){
						// Success carries null, so callers get no Result object.
						callBackUpdatePraise.onSuccess(null);
					}else{
						callBackUpdatePraise
						.onFailure(response.toString());
					}
				} catch (JSONException e) {
					callBackUpdatePraise.onFailure(e.toString());
				}
				
			}
		};
	}
	
	/**
	 * Only the first call's context reaches the helper; later contexts are ignored until destroy.
	 */
	public static synchronized CommentBiz newInstance(Context context){
		if(commentBiz==null){
			commentBiz=new CommentBiz(context);
		}
		
		return commentBiz;
	}
	
	public static synchronized void destroy(){
		commentBiz=null;
	}

	
	/**
	 * Acts on the helper's Volley wrapper only; the static instance and its listeners stay in
	 * place.
	 */
	public void release() {
		agreeMentImplVolley.getVolleyHttp().release();
	}

	public void cancleAll(){
		agreeMentImplVolley.getVolleyHttp().cancelAll();
	}
	/**
	 * 
	 * @param id
	 *            资讯id
	 * @param type
	 *            类型
	 * @param content
	 *            评论的内容
	 * @param callback
	 *            回调类
	 */
	public void updateComment(String id, int type, String content,
			DownloadCallback<ReturnComment> callback) {
		this.callback=callback;
		agreeMentImplVolley.updateComm(listenerUpComment, callback, id, type, content);
	}

	/**
	 * 
	 * @param id
	 *            资讯id
	 * @param page
	 *            页码
	 * @param type
	 *            类型
	 * @param callback
	 *            回调类
	 */
	public void getComment(String id, int page, int type,
			DownloadCallback<List<Comment>> callback, boolean hot) {
		LogTools.showLog("comment", "getComment");
		// The hot flag is passed through to the helper unchanged.
		commentsCallback = callback;
		agreeMentImplVolley.getComm(listenerGetComment, commentsCallback, id,
				type, page, hot);
	}

	
	public void updatePraise(String id,int infoType,String commId,
			DownloadCallback<Result> netcallback) {
		LogTools.showLog("update", "id:"+id+" type:"+infoType+" commId:"+commId);
		this.callBackUpdatePraise =netcallback;
		agreeMentImplVolley.updatePraise(listenerUpPraise
				, netcallback, id, infoType, commId);
	}
	
	public void updateReport(String id,int infoType,String commId,int reportType,
			DownloadCallback<Result> netcallback){
		// No field or listener here is set, so the listeners defined above never see this
		// response.
		agreeMentImplVolley.updateCommentReport(netcallback, id, infoType, commId, reportType);
	}
}
