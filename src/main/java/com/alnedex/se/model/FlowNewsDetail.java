/*
 * Parses a second-level detail response into one FlowNewsDetail. After a 200 status check it reads
 * "url" and "surl", then the optional "commnum", "iscomm" and "hurl", then hands the "content"
 * array to FlowNewsType.parse and the "recommend" array to Recommend.parse. A non-200 status
 * yields an empty object, while any exception yields null.
 */
package com.alnedex.se.model;

import com.alnedex.se.config.Result;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.StringTools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlowNewsDetail {



	private String url;
	private String surl;
	private int commNum;
	//是否有评论 1: 有,0:没有
	private int iscomm;
	private String hurl;

	/**
	 * Created in the constructor, so parse can append to it without a null check.
	 */
	private ArrayList<FlowNewsType> newsTypeList;

	/**
	 * Stays null when the response has no usable "recommend" array.
	 */
	private ArrayList<Recommend> recommendList;
	
	//判断是否多个广告的需要
	private boolean manyAd;
	//广告数目
	private int adCount;
	
	public  FlowNewsDetail()
	{
		newsTypeList = new ArrayList<FlowNewsType>(5);

	}

	@Override
	public String toString() {
		return super.toString();
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getCommNum() {

		return commNum;
	}

	public void setCommNum(int commNum) {

		this.commNum = commNum;
	}

	public String getSurl() {
		return surl;
	}

	public void setSurl(String surl) {
		this.surl = surl;
	}

	public ArrayList<FlowNewsType> getNewsTypeList() {
		return newsTypeList;
	}

	public void setNewsTypeList(ArrayList<FlowNewsType> newsTypeList) {
		this.newsTypeList = newsTypeList;
	}


	public ArrayList<Recommend> getRecommendList() {
		return recommendList;
	}

	public void setRecommendList(ArrayList<Recommend> recommendList) {
		this.recommendList = recommendList;
	}
	
	
	public boolean isManyAd() {
		return manyAd;
	}
	
	public void setManyAd(boolean manyAd) {
		this.manyAd = manyAd;
	}
	
	
	public String getHurl() {
		return hurl;
	}
	
	public void setHurl(String hurl) {
		this.hurl = hurl;
	}
	
	
	
	public int getAdCount() {
		return adCount;
	}

	public void setAdCount(int adCount) {
		this.adCount = adCount;
	}
	
	
	
	public int getIscomm() {
		return iscomm;
	}
	
	public void setIscomm(int iscomm) {
		this.iscomm = iscomm;
	}

	/**
	 * 解析二级页面json信息
	 */

	public static FlowNewsDetail parse(JSONObject jsoObject) {
		// Callers must tell apart two results: an empty detail for a non-200 code, and null for
		// any failure.
		FlowNewsDetail flowNews = new FlowNewsDetail();
		JSONArray data;
		String jsonStr = jsoObject.toString() ;

		try {
			LogTools.showLog("FlowNewsinfo"," FlowNewsDetail json:"+jsonStr);
			if (StringTools.isNotEmpty(jsonStr)) {
			    
				// 返回的响应状态码合法　
				Result re;
				re = Result.parse(jsoObject);
				if (200==re.getCode()) {
					data = null;

					// "url" and "surl" are required: getString throws when they are absent, and
					// the catch below then returns null. Empty values just leave the field unset.
					String url=jsoObject.getString("url");

					if (StringTools.isNotEmpty(url)) {
						flowNews.setUrl(url);
					}
					String scur=jsoObject.getString("surl");
					if (StringTools.isNotEmpty(scur)) {
						flowNews.setSurl(scur);
					}
					if (jsoObject.has("commnum")) {
						int commNum=jsoObject.getInt("commnum");
						flowNews.setCommNum(commNum);
					}
					if(jsoObject.has("iscomm")){
						int iscomm=jsoObject.getInt("iscomm");
						flowNews.setIscomm(iscomm);
					}
					
					if(jsoObject.has("hurl")){
						flowNews.setHurl(jsoObject.getString("hurl"));
					}
					
					// A missing or non-array "content" is not an error; the type list simply stays
					// empty.
					try {
						data = jsoObject.getJSONArray("content");
					}catch(JSONException e){
						data = null;
					}
					// A banner without action or images makes the type parser return null; the
					// content is then left out and the other fields stay.
					ArrayList<FlowNewsType> types = (null != data) ? FlowNewsType.parse(data, flowNews) : null;
					if (null != types) {
						flowNews.getNewsTypeList().addAll(types);
					}
					data = null;

					// A missing "recommend" is only logged, unlike the required fields above.
					try {
						data = jsoObject.getJSONArray("recommend");
					}catch(JSONException e){
						LogTools.showLog("FlowNewsinfo","解析二级详情 recommend exception:"+e.getMessage());
					}
					if (data != null) {
						flowNews.setRecommendList(Recommend.parse(data));
					}
				}
			}
		} catch (Exception e) {
			// Any exception, including one from the type or recommend parsers, discards the whole
			// detail.
			e.printStackTrace();
			return null;
		}
		return flowNews;
		
	}
	
}
