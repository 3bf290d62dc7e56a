/*
 * Buffers usage events and sends them as JSON arrays through one AgreeMentImplVolley owned by a
 * single process-wide instance. Function-click items collect in functionDatas and are sent once
 * five are held, and screen in/out items are sent once ten are held. Ad clicks, crash reports,
 * click flow, detail durations and performance data go out one request per call. Each upload
 * except detail duration writes currentUrl before sending, and the performance listener reads it
 * when the reply arrives, so an upload started in between changes what that reply does.
 */
package com.alnedex.se.biz;

import android.content.Context;

import com.alnedex.se.PiflowInfoManager;
import com.alnedex.se.config.Result;
import com.alnedex.se.config.URLS;
import com.alnedex.se.http.AgreeMentImplVolley;
import com.alnedex.se.model.DetailDuration;
import com.alnedex.se.model.up.FunctionData;
import com.alnedex.se.model.up.InOutPiflowScreenData;
import com.alnedex.se.tools.LogTools;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据更新业务类
 */
public class UpdataBiz implements CanReleaseBiz{
	/**
	 * With five items buffered, the sixth clickFun call uploads those five and then buffers the
	 * sixth.
	 */
	private static final int MAX_FUNCTION_DATA=5;
	private static final int MAX_IN_OUT_PIFLOW_SCREEN_DATA=10;
	
	/**
	 * Pending function items; they leave only through upFunOk after a 200 reply, or through
	 * release.
	 */
	private List<FunctionData> functionDatas=new ArrayList<FunctionData>(10);
	/**
	 * Snapshot of functionDatas taken at the last upload; upFunOk removes exactly these by
	 * equality, so items added while the request was in flight stay queued.
	 */
	private List<FunctionData> sentFunctionDatas=new ArrayList<FunctionData>(10);
	/**
	 * Screen in/out items; the list is cleared right after an upload is started, whatever the
	 * reply.
	 */
	private List<InOutPiflowScreenData> inOutPiflowScreenDatas=new ArrayList<InOutPiflowScreenData>(10);
	
	private Response.Listener<JSONObject> upFunListener;
	private Response.Listener<JSONObject> upPerListener;
	private Response.Listener<JSONObject> upAdListener;
	private Response.Listener<JSONObject> upDetailDurationListener;
	
	private AgreeMentImplVolley agreeMentImplVolley;
	private static UpdataBiz updataBiz;
	private CollectionBiz collectionBiz=CollectionBiz.newInstance();
	
	/**
	 * Endpoint of the latest upload, shared by all upload methods and read by upPerListener when a
	 * reply arrives.
	 */
	private String currentUrl;
	
	
	/**
	 * The context is used only on the first call, to build the HTTP helper; later calls return the
	 * existing instance and ignore their argument.
	 */
	public static synchronized UpdataBiz newInstance(Context context){
		if(updataBiz==null){
			updataBiz=new UpdataBiz(context);
		}
		return updataBiz;
	}
	
	
	/**
	 * Only drops the static reference; the next newInstance builds a fresh instance with empty
	 * buffers, and items held by the old one are not sent.
	 */
	public static synchronized void destroy() {
		updataBiz = null;
	}
	
	private UpdataBiz(Context context){
		agreeMentImplVolley=new AgreeMentImplVolley(context);
		
		upFunListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogTools.showLogB("上传功能数据返回："+response);
				if (200 == Result.parse(response).getCode()) {
					upFunOk();
				}
			}
		};
		upAdListener=new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogTools.showLogB("上传广告数据返回："+response);
			}
		};
		
		upPerListener=new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogTools.showLogB("上传性能返回："+response);
				if (200 == Result.parse(response).getCode()) {
					// Crash, open-time and click-flow uploads all use this listener. Collected
					// data is cleared only if the latest upload went to the performance URL, so a
					// newer upload of any kind started before this reply also prevents the clear.
					if (URLS.getUpdatePerformance().equals(currentUrl)) {
						LogTools.showLogB("上传性能返回成功，清除");
						collectionBiz.release();
					}
				}
			}
		};
		
		upDetailDurationListener=new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogTools.showLogB("上传二级页面浏览时长数据返回："+response);
			}
		};
	}
	
	
	/**
	 * Removes the items of the last upload; items added after it was sent stay.
	 */
	private void upFunOk(){
		functionDatas.removeAll(sentFunctionDatas);
	}
	
	
	private void updateFun(){
		JSONArray jsonArray=null;
		try {
			jsonArray=FunctionData.compose(functionDatas);
		} catch (JSONException e) {
			LogTools.showLogB("组装功能使用数据出错！"+e);
			return;
		}
		currentUrl=URLS.UPDATE_FUNCTION;
		// The copy is taken before sending so that later additions to functionDatas are not part
		// of the set removed on success.
		sentFunctionDatas=new ArrayList<FunctionData>(functionDatas);
		agreeMentImplVolley.upPer(jsonArray,upFunListener,currentUrl);
	}
	
	
	
	private void updateAd(String id,String adid,PiflowInfoManager.PAGE page,PiflowInfoManager.ACTION action,int process, long tm,int type,int pos,PiflowInfoManager.ADTYPE adtype){
		JSONArray jsonArray=new JSONArray();
		JSONObject jsonObject=new JSONObject();
		// PAGE_A maps to 1, PAGE_B to 2, any other page to 0.
		int pageCode=0;
		if (PiflowInfoManager.PAGE.PAGE_A==page) {
			pageCode=1;
		}else if (PiflowInfoManager.PAGE.PAGE_B==page) {
			pageCode=2;
		}
		// Actions not listed below keep code 0.
		int actionCode=0;
		switch (action) {
		case ACTION_DOWNLOAD_APP:
			actionCode=1;
			break;
		case ACTION_INSTALL_APP:
			actionCode=2;
			break;
		case ACTION_OPEN_APP:
			actionCode=3;
			break;
		case ACTION_CALL:
			actionCode=4;
			break;
		case ACTION_LINK:
			actionCode=5;
			break;
		case ACTION_DOWNLOAD_APP_COMPLETE:
			actionCode=6;
			break;
		case ACTION_INSTALL_APP_COMPLETE:
			actionCode=7;
			break;
		}
		
		try {
			if(adid!=null){
				jsonObject.put("adid", adid);
			}
			
			// Minus one means unset and is sent as type 4.
			if (type!=-1) {
				jsonObject.put("type", type);
			}else {
				jsonObject.put("type", 4);
			}
			jsonObject.put("id", id);
			jsonObject.put("page", pageCode);
			jsonObject.put("action", actionCode);
		
			if (actionCode==5) {//在链接情况下，点击在p（page内部）和tm（上报时间）
				jsonObject.put("process", process);
				jsonObject.put("tm", tm);
			}else {
				// For non-link actions the caller's tm and process are ignored and the send time
				// is used.
				jsonObject.put("tm", System.currentTimeMillis());
			}
			
			// Minus one leaves pos out of the object.
			if (pos!=-1) {
				jsonObject.put("pos", pos);
			}
			
			// ADTYPE_DEFAULT leaves adtype out; ad types not listed below are sent as 0.
			if (adtype!=PiflowInfoManager.ADTYPE.ADTYPE_DEFAULT) {
				int adtypeCode=0;
				switch (adtype) {
				case ADTYPE_TOP_BANNER:
					adtypeCode=1;
					break;
				case ADTYPE_BOTTOM_BANNER:
					adtypeCode=2;
					break;
				case ADTYPE_RECOMMEND:
					adtypeCode=3;
					break;
				case ADTYPE_BOTTOM_SCROLL_AD:
					adtypeCode=4;
					break;
				case ADTYPE_BOTTOM_ADS:
					adtypeCode=5;
					break;
				case ADTYPE_COMMENT_BANNER:
					adtypeCode=6;
					break;
				}
				jsonObject.put("adtype", adtypeCode);
			}
		} catch (JSONException e) {
			// After this error the object is still sent with whatever fields were set before it.
			LogTools.showLogB("组装广告上传数据json异常："+e);
		}
		jsonArray.put(jsonObject);
		currentUrl=URLS.UPDATE_AD;
		agreeMentImplVolley.upPer(jsonArray, upAdListener,currentUrl);
	}
	
	
	
	/**
	 * 点击功能 
	 */
	public void clickFun(FunctionData functionData){
		// The upload sends the items already buffered, not this one. Sent items leave the buffer
		// only on a 200 response, so each call made before that resends them.
		if (functionDatas.size()>=MAX_FUNCTION_DATA) {
			updateFun();
		}
		LogTools.showLogB("增加一条功能使用数据："+functionData);
		functionDatas.add(functionData);
	}
	
	/**
	 * id 广告位id
	 * adid 广告id
	 */
	public void clickAd(String id,String adid,PiflowInfoManager.PAGE page,PiflowInfoManager.ACTION action){
		// Defaults: type -1 becomes 4, pos -1 is omitted, adtype is omitted; with ACTION_LINK this
		// sends process 0 and tm 0.
		updateAd(id,adid,page, action,0,0,-1,-1,PiflowInfoManager.ADTYPE.ADTYPE_DEFAULT);
	}
	
	/**
	 * id 广告位id
	 * adid 广告id
	 */
	public void clickAd(String id,String adid,PiflowInfoManager.PAGE page,PiflowInfoManager.ACTION action,int process, long tm,int type,int pos,PiflowInfoManager.ADTYPE adtype){
		updateAd(id,adid,page, action,process, tm,type,pos,adtype);
	}

	public void upCrash(String crash){
		JSONArray jsonArray=new JSONArray();
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("crash", crash);
		} catch (JSONException e) {
			LogTools.showLogB("组装crash日志json失败");
		}
		jsonArray.put(jsonObject);
		// Crash reports go to the performance URL, so a 200 reply here clears CollectionBiz data
		// even though this upload did not contain it.
		currentUrl=URLS.getUpdatePerformance();
		agreeMentImplVolley.upPer(jsonArray, upPerListener,currentUrl);
	}
	
	/**
	 * 更新activity打开时间，即性能
	 */
	public void upActOpenTime(){
		// A null array means nothing was collected, and no request is made.
		JSONArray jsonArray=composePerformanceData();
		if(null!=jsonArray){
			currentUrl=URLS.getUpdatePerformance();
			// An empty or null performance URL skips the send, but currentUrl has already been
			// overwritten.
			if (null==currentUrl||currentUrl.equals("")) {
				return;
			}
			agreeMentImplVolley.upPer(jsonArray, upPerListener,currentUrl);
		}
	}
	
	/**
	 * 组装性能数据
	 */
	public JSONArray composePerformanceData(){
		HashMap<String, Long> tms=collectionBiz.getTimeMaps();
		HashMap<String, Integer> flows=collectionBiz.getFlows();
		HashMap<String,CollectionBiz.FailUrls> failUrls=collectionBiz.getFailUrls();
		// Null is returned only when all three maps are null or empty; an array is returned
		// otherwise.
		if ((tms==null||tms.size()==0)&&(flows==null||flows.size()==0)&&(failUrls==null||failUrls.size()==0)) {
			return null;
		}
		
		// Each map entry becomes its own array element wrapped under "page", "flows" or "urls";
		// for example, tms {"Main":120} gives [{"page":{"pname":"Main","ptml":120}}].
		JSONArray jsonArray=new JSONArray();
		if (tms!=null) {
			// A JSON error ends only this map's loop; entries already added stay, and the next map
			// is still processed.
			try {
				for (String key : tms.keySet()) {
					LogTools.showLogB("name:"+key+" dis:"+tms.get(key));
					JSONObject jsonObject2=new JSONObject();
					jsonObject2.put("pname", key);
					jsonObject2.put("ptml", tms.get(key));
					JSONObject jsonObject=new JSONObject();
					jsonObject.put("page", jsonObject2);
					jsonArray.put(jsonObject);
				}
			} catch (JSONException e) {
				LogTools.showLogB("组装页面失败");
			}
		}
		
		if (flows!=null) {
			try {
				for (String key : flows.keySet()) {
					LogTools.showLogB("net:"+key+" flows:"+flows.get(key));
					JSONObject jsonObject2=new JSONObject();
					jsonObject2.put("type", key);
					// The flow count is sent as a string, not as a number.
					jsonObject2.put("flow", String.valueOf(flows.get(key)));
					JSONObject jsonObject=new JSONObject();
					jsonObject.put("flows", jsonObject2);
					jsonArray.put(jsonObject);
				}
			} catch (JSONException e) {
				LogTools.showLogB("组装流量数据失败");
			}
		}
		
		if (failUrls!=null) {
			try {
				for (String key : failUrls.keySet()) {
					CollectionBiz.FailUrls urls=failUrls.get(key);
					LogTools.showLogB("url:"+key+" failUrls count:"+urls.count);
					JSONObject jsonObject2=new JSONObject();
					jsonObject2.put("rurl", key);
					jsonObject2.put("rtm", urls.tm);
					jsonObject2.put("rtml", urls.dis);
					jsonObject2.put("count", urls.count);
					JSONObject jsonObject=new JSONObject();
					jsonObject.put("urls", jsonObject2);
					jsonArray.put(jsonObject);
				}
			} catch (JSONException e) {
				LogTools.showLogB("组装请求失败数据失败");
			}
		}
		
		return jsonArray;
	}
	
	
	/**
	 * 更新点击上报接口
	 */
	public void updateClickFlow(String id,int type,int src,long tm){
		JSONArray jsonArray=composeClickFlow(id, type, src, tm);
		// This shares upPerListener, but because currentUrl is the click URL, a 200 reply does not
		// clear collected performance data.
		currentUrl=URLS.UPDATE_CLICK;
		agreeMentImplVolley.upPer(jsonArray, upPerListener,currentUrl);
		
	}
	
	public JSONArray composeClickFlow(String id,int type,int src,long tm){
		JSONArray jsonArray=new JSONArray();
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("id", id);
			jsonObject.put("type", type);
			jsonObject.put("tm", tm);
			jsonObject.put("src", src);
		} catch (JSONException e) {
			LogTools.showLogB("组装资讯点击json失败");
		}
		jsonArray.put(jsonObject);
		return jsonArray;
	}
	
	/**
	 * 更新二级页面浏览时长
	 */
	public void updateDetailDuration(List<DetailDuration> detailDurations){
		JSONArray jsonArray=new JSONArray();
		JSONObject jsonObject=null;
		// One entry that fails to compose cancels the whole upload.
		for (DetailDuration detailDuration : detailDurations) {
			try {
				jsonObject=DetailDuration.commpose(detailDuration);
			} catch (JSONException e) {
				LogTools.showLogB("二级页面浏览时长上传组装json失败");
				return;
			}
			jsonArray.put(jsonObject);
		}
		
		// currentUrl is not changed here, so a pending performance reply still compares against
		// the previous upload.
		agreeMentImplVolley.updateDetailDuration(jsonArray.toString(),upDetailDurationListener);
	}

	@Override
	public void release() {
		// Drops buffered function and screen items without sending them; sentFunctionDatas and
		// CollectionBiz data are left as they are.
		agreeMentImplVolley.getVolleyHttp().release();
		functionDatas.clear();
		inOutPiflowScreenDatas.clear();
	}

	
	//以下是统计机刷共有多少进入到二屏页面
	public void inOutPiflowScreenFun(InOutPiflowScreenData inOutPiflowScreenData){
		if (inOutPiflowScreenDatas.size()>=MAX_IN_OUT_PIFLOW_SCREEN_DATA) {
			// Unlike function items, these are cleared right after the upload starts, so a failed
			// request or a compose error loses them.
			updateInOutPiflowScreenData();
			inOutPiflowScreenDatas.clear();
		}
		LogTools.showLogR("增加一条滑入滑出统计数据："+inOutPiflowScreenData);
		inOutPiflowScreenDatas.add(inOutPiflowScreenData);
	}
	
	
	private void updateInOutPiflowScreenData(){
		JSONArray jsonArray=null;
		try {
			jsonArray=InOutPiflowScreenData.compose(inOutPiflowScreenDatas);
		} catch (JSONException e) {
			LogTools.showLogR("组装滑入滑出统计数据出错！"+e);
			return;
		}
		currentUrl=URLS.UPDATE_INTO_PIFLOW_SCREEN;
		// The detail-duration listener is reused, and it only logs the reply.
		agreeMentImplVolley.upInOutPiflowScreen(jsonArray,upDetailDurationListener,currentUrl);
	}
}
