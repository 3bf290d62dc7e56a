/*
 * Builds the app's startup configuration from a server JSON response, in one of two shapes. parse
 * reads the full config (interest list, interval, hash, new-version flag, optional ihash, ip and
 * fun lists) and also switches the global LogTools logging on or off. parseHost reads only a
 * server address, its lifetime and an ip list. Both check the status from Result.parse first, log
 * the code and return null unless it is 200. release empties whatever lists an instance holds.
 */
package com.alnedex.se.model;

import com.alnedex.se.config.Result;
import com.alnedex.se.tools.LogTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * app 启动配置信息
 */
public class ConfigPiflow {

	
	/**
	 * Filled from the required "typelist" array, each entry keeping its name and its "on" value as
	 * the selected flag.
	 */
	private List<Interest> typeList;
	/**
	 * 时间间隔
	 */
	private int interval;
	/**
	 * 服务器地址
	 */
	private String host;
	/**
	 * host过期的时间
	 */
	private long hostExpires;

	private int interestHashCode=0;
	/**
	 * 新闻类型的hashCode
	 */
	private String hash;
	
	/**
	 * 兴趣标签hashCode
	 */
	private int iHash;
	
	/***
	 * 是否有新版本 0 没有 1有
	 */
	private int hasNewVer;

	private List<Ip> ips;
	
	private List<Fun> funs;
	
	
	public List<Interest> getTypeList() {
		return typeList;
	}

	public void setTypeList(List<Interest> typeList) {
		this.typeList = typeList;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}
	
	public String getHost() {
		return host;
	}
	
	public long getHostExpires() {
		return hostExpires;
	}
	
	public List<Ip> getIps() {
		return ips;
	}
	
	public void setIps(List<Ip> ips) {
		this.ips = ips;
	}
	
	public List<Fun> getFuns() {
		return funs;
	}
	
	public void setFuns(List<Fun> funs) {
		this.funs = funs;
	}
	
	public int getHasNewVer() {
		return hasNewVer;
	}
	
	public void setHasNewVer(int hasNewVer) {
		this.hasNewVer = hasNewVer;
	}
	
	
	public int getiHash() {
		return iHash;
	}

	public void setiHash(int iHash) {
		this.iHash = iHash;
	}

	/**
	 * Returns null for a non-200 code; throws JSONException when "typelist", "tm", "hash" or
	 * "nver" is missing or unreadable, or when an ip or fun entry lacks a field.
	 */
	public static ConfigPiflow parse(JSONObject jsonObj)throws JSONException{
		ConfigPiflow cpf=null;
		Result re=Result.parse(jsonObj);
		if (200==re.getCode()) {
			cpf=new ConfigPiflow();
			List<Interest> interests=new ArrayList<Interest>();
			JSONArray array=jsonObj.getJSONArray("typelist");
			for (int i = 0; i < array.length(); i++) {
					Interest in=new Interest();
					JSONObject o=array.getJSONObject(i);
					in.setName(o.getString("name"));
					in.setSelected(o.getInt("on"));
					interests.add(in);
			}
			cpf.setInterval(jsonObj.getInt("tm"));
			cpf.setHash(jsonObj.getString("hash"));
			cpf.setHasNewVer(jsonObj.getInt("nver"));
			cpf.setTypeList(interests);
		    // "ihash", "ip", "fun" and "log" are optional, so an absent key leaves the field at
		    // its default.
		    if (jsonObj.has("ihash")) {
		    	cpf.setiHash(jsonObj.getInt("ihash"));
			}
			if (jsonObj.has("ip")) {
				List<Ip> ips=new ArrayList<Ip>(3);
				JSONArray arrayIps=jsonObj.getJSONArray("ip");
				for (int i = 0; i < arrayIps.length(); i++) {
					// Ip is an inner, non-static class and needs an enclosing instance; a
					// throwaway ConfigPiflow supplies it.
					Ip ip=new ConfigPiflow().new Ip();
					JSONObject object=arrayIps.getJSONObject(i);
					ip.op=object.getString("op");
					ip.host=object.getString("host");
					ips.add(ip);
				}
				cpf.setIps(ips);
			}
			if (jsonObj.has("fun")) {
				List<Fun> funs=new ArrayList<Fun>(4);
				JSONArray arrayFuns=jsonObj.getJSONArray("fun");
				for (int i = 0; i < arrayFuns.length(); i++) {
					Fun fun=new ConfigPiflow().new Fun();
					JSONObject object=arrayFuns.getJSONObject(i);
					fun.on=object.getInt("on");
					fun.type=object.getInt("type");
					funs.add(fun);
				}
				cpf.setFuns(funs);
			}
			if(jsonObj.has("log")){
				// A "log" value that getInt cannot read is treated as 0, so logging is turned off
				// rather than left unchanged.
				int log = 0;
				try{
					log = jsonObj.getInt("log");
				}catch (Exception e) {
				}
				// This sets process-wide state in LogTools, affecting logging for every caller,
				// not just this object.
				if(log == 0){
					LogTools.setOPENLOG(false);
				}else{
					
					LogTools.setOPENLOG(true);
				}
			}
		} else {
			LogTools.showLogB("服务器返回错误信息："+re.getCode());
		}
		return cpf;
	}
	/**
	 *  解析ip列表
	 */
	public static ConfigPiflow parseHost(JSONObject jsonObj)throws JSONException{
		// Returns null on a non-200 code, an empty server, a tm below 1 or a missing "ip" key;
		// throws JSONException when "server" or "tm" is absent.
		ConfigPiflow cpf=null;
		Result re=Result.parse(jsonObj);
		if (200==re.getCode()) {
			cpf=new ConfigPiflow();
			String host=jsonObj.getString("server");
			// tm is seconds; as a long it is multiplied without int overflow, so tm=3600 sets
			// hostExpires one hour (3,600,000 ms) past now.
			long tm=jsonObj.getInt("tm");
			if (host==null||host.length()==0||tm<1) {
				cpf=null;
				return cpf;
			}
			
			cpf.host="http://"+host+"/";
			cpf.hostExpires=System.currentTimeMillis()+tm*1000;
			if (jsonObj.has("ip")) {
				List<Ip> ips=new ArrayList<Ip>(3);
				JSONArray arrayIps=jsonObj.getJSONArray("ip");
				for (int i = 0; i < arrayIps.length(); i++) {
					Ip ip=(new ConfigPiflow()).new Ip();
					JSONObject object=arrayIps.getJSONObject(i);
					ip.op=object.getString("op");
					ip.host="http://"+object.getString("host")+"/";
					ips.add(ip);
				}
				cpf.setIps(ips);
			} else {
				cpf=null;
				return cpf;
			}
		} else {
			LogTools.showLogB("服务器返回错误信息："+re.getCode());
		}
		return cpf;
	}
	

	public class Ip {
		public String op;
		public String host;
	}
	
	public class Fun {
		public int on;
		public int type;
	}
	
	
	public void release(){
		// "ip" and "fun" are optional in the response, so these lists may be unset
		if (this.funs != null) {
			this.funs.clear();
		}
		if (this.ips != null) {
			this.ips.clear();
		}
		if (this.typeList != null) {
			this.typeList.clear();
		}
	}
	
	/**
	 * Value of hasNewVer that signals a newer version.
	 */
	public static final int HAS_NEW_VERSION=1;
	
}
