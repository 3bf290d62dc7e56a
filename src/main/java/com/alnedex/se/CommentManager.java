/*
 * A process-wide singleton front for comment and account requests. It rejects missing ids up
 * front, then hands each request and its callback to AccountBiz or CommentBiz, which report
 * results through DownloadCallback. Hot and paged comment lists go through the same CommentBiz
 * query, differing only in page and a flag. release and cancleAll act on CommentBiz alone.
 */
package com.alnedex.se;

import android.content.Context;

import com.alnedex.se.biz.AccountBiz;
import com.alnedex.se.biz.CommentBiz;
import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.config.Result;
import com.alnedex.se.model.account.Comment;
import com.alnedex.se.model.account.User;
import com.alnedex.se.model.up.ReturnComment;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.StringTools;

import java.util.List;

import org.json.JSONObject;

public class CommentManager {

	private AccountBiz accountBiz;
	private CommentBiz commentBiz;
	
	private static CommentManager instance;
	
	/**
	 * Creates the instance lazily, so only the first caller's context reaches the Biz objects and
	 * later arguments are ignored.
	 */
	public static synchronized CommentManager getInstance(Context context){
		if(instance == null){
			instance = new CommentManager(context);
		}
		
		return instance;
	}
	
	private CommentManager(Context context) {
		accountBiz = AccountBiz.newInstance(context);
		commentBiz = CommentBiz.newInstance(context);
	}

	public void updateAccountMsg(String openId, String token, int type, User user, DownloadCallback<JSONObject> cb){
		// Missing openId or token throws an unchecked exception before any request is made; type
		// and user are passed on unchecked.
		if(StringTools.isEmpty(openId)){
			throw new RuntimeException(
					"openId can not be null");			
		}
		if(StringTools.isEmpty(token)){
			throw new RuntimeException(
					"tokens can not be null");			
		}
		
		accountBiz.updateAccount(openId, token, type, user, cb);
	}
	
	public void updateComment(String infoid, int infoType, String comContent, DownloadCallback<ReturnComment> cb){
		if(StringTools.isEmpty(infoid)){
			throw new RuntimeException(
					"id can not be null");
		}
		
		// comContent is not checked here, so an empty comment still reaches CommentBiz.
		commentBiz.updateComment(infoid, infoType, comContent, cb);
	}
	
	public void updatePraise(String infoid, int infoType, String comid, DownloadCallback<Result> cb){
		if(StringTools.isEmpty(infoid)){
			throw new RuntimeException(
					"id can not be null");
		}
		
		if(StringTools.isEmpty(comid)){
			throw new RuntimeException(
					"commId can not be null");
		}
		
		commentBiz.updatePraise(infoid, infoType, comid, cb);
	}
	
	public void updateReport(String infoid, int infoType, String comid, int report, DownloadCallback<Result> cb){
		if(StringTools.isEmpty(infoid)){
			throw new RuntimeException(
					"id can not be null");
		}
		
		if(StringTools.isEmpty(comid)){
			throw new RuntimeException(
					"commId can not be null");
		}
		
		commentBiz.updateReport(infoid, infoType, comid, report, cb);
	}
	
	public void getHotComments(String infoid, int infoType, DownloadCallback<List<Comment>> cb){
		// Hot comments always ask for page 1 with the flag true, while getComments passes the
		// caller's page with the flag false.
		commentBiz.getComment(infoid, 1, infoType, cb, true);
	}
	
	public void getComments(String infoid, int page, int infoType, DownloadCallback<List<Comment>> cb){
		commentBiz.getComment(infoid, page, infoType, cb, false);
	}

	public void release(){
		LogTools.showLog("release", "commentmanager release");
		commentBiz.release();		
	}
	
	public void cancleAll(){
		commentBiz.cancleAll();
	}
}
