/*
 * Turns a first-level news response into an ordered list of FlowNewsinfo items, stamping each with
 * one shared time. parse reorders the feed: it picks a banner, keeps one image-less item aside and
 * inserts it near the top, then moves the banner to index 0, while parseCollection keeps the array
 * order untouched. The object is Parcelable and carries the raw JSON, which toString returns.
 */
package com.alnedex.se.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.StringTools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlowNews implements Parcelable {

	/**
	 * Neither parser sets this; it only travels through the parcel.
	 */
	private int size; // 一级页面数组的数量
	
	private long ctm;
	
	public long getCtm() {
		return ctm;
	}
	
	public void setCtm(long ctm) {
		this.ctm = ctm;
	}
	
	/**
	 * Score an item's s must exceed to become the banner when no item is marked banner 1.
	 */
	private static final float BANNER=1.1f;


	// 新闻资讯list

	private ArrayList<FlowNewsinfo> newsinfos = new ArrayList<FlowNewsinfo>();

	/**
	 * Raw response text, kept for toString and the parcel.
	 */
	private String orignalJson;

	public FlowNews() {
	}

	/**
	 * 解析一级页面信息数组
	 * 
	 * @param jsonObject
	 *            一级页面json数据
	 * @return 一级页面对象
	 * 
	 */
	public static FlowNews parse(JSONObject jsonObject,long ctm) {
		// A ctm of 0 means now. On a JSONException, such as a missing "data" array, the partly
		// filled object is returned, not null.
		FlowNews flowNews = new FlowNews();
		flowNews.setOrignalJson(jsonObject.toString());
		JSONArray array;
		FlowNewsinfo tempNewsBanner=null;
		float bannerS=BANNER;
		FlowNewsinfo tempText=null;
		boolean enforcementBanner=false;
		try {
			array = jsonObject.getJSONArray("data");
			if(ctm == 0){
				ctm = System.currentTimeMillis();
			}
			flowNews.setCtm(ctm);
			LogTools.showLog("flownews", "data array.length():"+array.length());
			for (int i = 0; i < array.length(); i++) {
				FlowNewsinfo newsinfo = FlowNewsinfo.parse(array.getJSONObject(i),ctm);
				if (newsinfo != null) {
					int banner=newsinfo.getBanner();
					// A forced banner is appended at once and moved to index 0 below; its s
					// becomes the new bar, and a later forced banner replaces it.
					if (banner==1) {
						tempNewsBanner=newsinfo;
						enforcementBanner=true;
						bannerS=newsinfo.s;
						flowNews.setNewsinfo(tempNewsBanner);
					} else {
						// Example: with no forced banner, an item with s=1.5 and image width 640
						// beats 1.1 and becomes the candidate; a later item with s=1.3 does not.
						if (newsinfo.s>bannerS&&newsinfo.getImgs().getWd()>=600&&!enforcementBanner) {
							tempNewsBanner=newsinfo;
							bannerS=newsinfo.s;
						} 
						// Items without an image URL are not appended; only the last one is kept,
						// so earlier ones are dropped from the list.
						if (StringTools.isEmpty(newsinfo.getImgurl())) {
							tempText=newsinfo;
						}else {
							flowNews.setNewsinfo(newsinfo);
						}
					}
				}
			}
			if (tempText!=null) {
				// Index 2, or the end of a shorter list. This runs before the banner move,
				// so the text item ends at index 2 or 3. For example, [A,B,C] with text T and
				// banner C becomes [C,A,B,T].
				flowNews.setNewsinfo(tempText, Math.min(2, flowNews.getNewsinfos().size()));
			}
			if (tempNewsBanner!=null) {
				// remove uses equals, and for the forced banner it takes out the copy appended
				// earlier, so the item is not listed twice.
				tempNewsBanner.setBanner(1);
				flowNews.getNewsinfos().remove(tempNewsBanner);
				flowNews.setNewsinfo(tempNewsBanner, 0);
			}
		} catch (JSONException e) {
			LogTools.showLogB("解析一级页面信息数组报错：" + e);
		}
		return flowNews;
	}
	

	/**
	 * Every parsed item is kept in array order with no banner logic, and ctm is always the current
	 * time.
	 */
	public static FlowNews parseCollection(JSONObject jsonObject) {
		FlowNews flowNews = new FlowNews();
		flowNews.setOrignalJson(jsonObject.toString());
		JSONArray array;
		try {
			array = jsonObject.getJSONArray("data");
			long ctm = System.currentTimeMillis();
			flowNews.setCtm(ctm);
			for (int i = 0; i < array.length(); i++) {
				FlowNewsinfo newsinfo = FlowNewsinfo.parse(array.getJSONObject(i),ctm);
				if (newsinfo != null) {
					flowNews.setNewsinfo(newsinfo);
				}
			}
		} catch (JSONException e) {
			LogTools.showLogB("解析收藏页面信息数组报错：" + e);
		}
		return flowNews;
	}
	
	public static FlowNews parse(JSONObject jsonObject) {
		return parse(jsonObject,0);
	}
	
	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}
	
	public ArrayList<FlowNewsinfo> getNewsinfos() {
		return newsinfos;
	}

	public void setNewsinfo(FlowNewsinfo newsinfo) {
		newsinfos.add(newsinfo);
	}
	
	public void setNewsinfo(FlowNewsinfo newsinfo,int position) {
		newsinfos.add(position, newsinfo);
	}
  
	public void setOrignalJson(String orignalJson) {
		this.orignalJson = orignalJson;
	}
	
	@Override
	public String toString() {
		return this.orignalJson;
	}
	@Override
	public int describeContents() {
		
		return 0;
	}
	/**
	 * Must read in the same order writeToParcel writes: size, JSON, list. ctm is not parcelled, so
	 * it is 0 after unparcelling.
	 */
	public FlowNews(Parcel in) {
		size = in.readInt();
		orignalJson = in.readString();
		newsinfos=in.readArrayList(FlowNewsinfo.class.getClassLoader());
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(size);
		dest.writeString(orignalJson);
		dest.writeList(newsinfos);
	}
	
//	 实现Parcelable的CREATOR 不能漏了
		public static final Creator<FlowNews> CREATOR = new Creator<FlowNews>() {
			@Override
			public FlowNews[] newArray(int size) {
				return new FlowNews[size];
			}

			@Override
			public FlowNews createFromParcel(Parcel source) {
				return new FlowNews(source);
			}
		};
	
		
		/**
		 * The list object itself is kept, so the instance can still be filled again.
		 */
		public void release(){
			this.newsinfos.clear();
			this.orignalJson=null;
		}
}
