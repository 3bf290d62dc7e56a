/*
 * Collects usage statistics in memory inside one shared instance. It records the time from an
 * activity's start to its first focus change, traffic totals keyed by network type, and failure
 * counts per URL. activityOnstart must run before activityOnFocusChanged, which measures against
 * the start time stored by the former. Each collector runs only when no ConfigBiz is set or its
 * isOnPerData returns true. Getters return the live maps, which are null until their first entry.
 */
package com.alnedex.se.biz;

import android.app.Activity;
import android.os.SystemClock;

import com.alnedex.se.tools.DeviceConfig;
import com.alnedex.se.tools.LogTools;

import java.util.HashMap;

public class CollectionBiz implements CanReleaseBiz{

	private static CollectionBiz collectionBiz;
	
	/**
	 * One value is shared by all activities, and each activityOnstart call overwrites it.
	 */
	private long pre;//开始的时间，onstart
	
	private HashMap<String,Long> timeMaps;
	private HashMap<String,Integer> flows;
	private HashMap<String,FailUrls> failUrls;
	
	private ConfigBiz configBiz;
	
	public void setConfigBiz(ConfigBiz configBiz) {
		this.configBiz = configBiz;
	}

	public static synchronized CollectionBiz newInstance(){
		
		if(collectionBiz==null){
			collectionBiz=new CollectionBiz();
		}
		return collectionBiz;
	}
	
	public static synchronized void destroy(){
		collectionBiz=null;
	}
	
	private CollectionBiz(){
		
	}

	public void activityOnstart(Activity act){
		pre=SystemClock.elapsedRealtime();
		LogTools.showLogB("pre:"+pre+" lock:"+SystemClock.elapsedRealtime());
	}
	/**
	 * 手机使用时间数据收集
	 * @param act
	 */
	public void activityOnFocusChanged(Activity act){
		if((configBiz!=null&&configBiz.isOnPerData())||configBiz==null){
			if(timeMaps==null){
				timeMaps=new HashMap<String,Long>(2);
			}
			
			// Only the first focus change per activity class is kept until release clears the map.
			// For example, a start at 10000 ms and a focus change at 10350 ms store 350.
			if(timeMaps.containsKey(act.getLocalClassName())){
				return;
			} else{
				long dis=SystemClock.elapsedRealtime()-pre;
				timeMaps.put(act.getLocalClassName(), dis);
				LogTools.showLogB("dis:"+dis);
			}
		}
	}
	
	/**
	 * 手机流量数据收集
	 * @param KB
	 */
	public void collecFlows(int KB){
		LogTools.showLog("collect", "手机一条流量数据："+KB);
		if((configBiz!=null&&configBiz.isOnPerData())||configBiz==null){
			if(flows==null){
				flows=new HashMap<String,Integer>(1);
			}
			// The key is the network type current at the time of the call. Two calls of 5 and 7 KB
			// under the same key store 12.
			String key=DeviceConfig.net;
			if(flows.containsKey(key)){
				int preKb=flows.get(key);
				flows.put(key, preKb+KB);
			} else {
				flows.put(key, KB);
			}
		}
	}
	
	/**
	 * 请求失败数据收集
	 */
	public void collectRequestFail(String url,long dis){
		if((configBiz!=null&&configBiz.isOnPerData())||configBiz==null){
			LogTools.showLogB("收集了一条请求失败的记录："+url);
			if(failUrls==null){
				failUrls=new HashMap<String,FailUrls>(1);
			}
			
			// A repeat failure increments count and refreshes tm but keeps the dis recorded by the
			// first failure.
			if(failUrls.containsKey(url)){
				FailUrls urls=failUrls.get(url);
				urls.count++;
				urls.tm=System.currentTimeMillis();
				failUrls.put(url, urls);
			} else {
				FailUrls urls=new FailUrls();
				urls.count=1;
				urls.dis=dis;
				urls.tm=System.currentTimeMillis();
				urls.url=url;
				failUrls.put(url, urls);
			}
		}
	}
	
	/**
	 * 获取手机使用时间
	 * @return
	 */
	public HashMap<String, Long> getTimeMaps() {
		return timeMaps;
	}
	/**
	 * 获取按网络类型统计的流量
	 * @return
	 */
	public HashMap<String, Integer> getFlows() {
		return flows;
	}

	public HashMap<String,FailUrls> getFailUrls() {
		return failUrls;
	}
	
	@Override
	public void release() {
		// Failure records are not cleared here and survive release.
		if(timeMaps!=null){
			timeMaps.clear();
		}
		
		if(flows!=null){
			flows.clear();
		}
	}

	class Page{
		String name;
		long dis;
		long pre;
	}
	
	/**
	 * One record per URL, keyed in failUrls by that same url.
	 */
	class FailUrls{
		String url;
		int count;
		long dis;//请求使用的时间
		long tm;//发生的时间
	}
}
