/*
 * Turns a JSON array of article body entries into a list of FlowNewsType blocks, each holding
 * either plain text or one media or advertisement payload. parse walks the array once: object
 * entries are dispatched on their "type" field to parthImg, parthAvb or inline ad parsing, and
 * non-object entries are read as strings and cleaned as text. While walking, it counts ad-like
 * entries and writes that count into the supplied FlowNewsDetail. Only the fields matching an
 * entry's type are filled; the others stay null.
 */
package com.alnedex.se.model;

import com.alnedex.se.model.multimedia.AdLink;
import com.alnedex.se.model.multimedia.AdPhone;
import com.alnedex.se.model.multimedia.Avb;
import com.alnedex.se.model.multimedia.Banner;
import com.alnedex.se.model.multimedia.Imgs;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.StringTools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlowNewsType {

	/**
	 * Defaults to text, so an object entry without a "type" key stays a text block whose text is
	 * null.
	 */
	private int type = NEWS_TYPE_TXT;
	private ArrayList<Imgs> images;
	private Avb avb;
	private AdPhone phone;
	private AdLink adLink;
	private Banner imgAd;
	
	public Banner getImgAd() {
		return imgAd;
	}

	public void setImgAd(Banner imgAd) {
		this.imgAd = imgAd;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public ArrayList<Imgs> getImages() {
		return images;
	}

	public void setImages(ArrayList<Imgs> images) {
		this.images = images;
	}

	public Avb getAvb() {
		return avb;
	}

	public void setAvb(Avb avb) {
		this.avb = avb;
	}

	public AdPhone getPhone() {
		return phone;
	}

	public void setPhone(AdPhone phone) {
		this.phone = phone;
	}

	public AdLink getAdLink() {
		return adLink;
	}

	public void setAdLink(AdLink adLink) {
		this.adLink = adLink;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	private String text;
	/** 流类型：正文文本  */
	public static final int NEWS_TYPE_TXT = -1;
	/** 图片类型 */
	public static final int NEWS_TYPE_IMG = 0;
	/** 电话广告类型 */
	public static final int NEWS_TYPE_AD_PHONE = 4; 
	/** AD website ，网页广告类型*/
	public static final int NEWS_TYPE_AD_LINK = 6;
	/** APK类型 */
	public static final int NEWS_TYPE_AD_APP = 5;
	
	/** 解析正文内容列表*/
	public static ArrayList<FlowNewsType> parse(JSONArray detailObj,FlowNewsDetail newsDetail) {
		LogTools.showLog("FlowNewsType", "开始解析详细数据！");
		ArrayList<FlowNewsType> flowNews = new ArrayList<FlowNewsType>();
		int size = detailObj.length();
		if (size > 0) {
			LogTools.showLog("FlowNewsType", "开始解析单个模块！ 数量 ： "+size);
			// Counts entries of types 1, 2, 4, 5, 6 and 7 but not images (0) or novels (3). The
			// count rises before the payload is read, so an entry whose payload fails still
			// counts. Example: video, image, link gives 2.
			int adCount = 0;
			for (int i = 0; i < size; i++) {
				FlowNewsType fnt = new FlowNewsType();
				try {
					// Throws when the element is not a JSON object, such as a plain string, which
					// sends it to the text branch in the outer catch.
					JSONObject jsonObj = detailObj.getJSONObject(i);
					if (jsonObj.has("type")) {
						// 模块内部解析失败时只打印异常，不按文本处理
						try {
							// The type is stored before the switch, so an entry whose payload
							// throws is still added with this type and only the fields set before
							// the failure.
							int type = jsonObj.getInt("type");
							fnt.setType(type);
							switch (type) {
							case NEWS_TYPE_IMG:
								LogTools.showLog("FlowNewsType", "开始解析图片！");
								JSONArray imgArray = jsonObj.getJSONArray("imgs");
								ArrayList<Imgs> images = parthImg(imgArray);
								fnt.setImages(images);
								break;
							// Reads the "video" object; passing 1 makes parthAvb skip both the APK
							// and the book fields.
							case 1:
								adCount++;
								LogTools.showLog("FlowNewsType", "开始解析视频！");
								JSONObject videoObj = jsonObj.getJSONObject("video");
								Avb videoAvb = parthAvb(videoObj,1);
								fnt.setAvb(videoAvb);
								break;
							case 2:
								adCount++;
								LogTools.showLog("FlowNewsType", "开始解析音频！");
								JSONObject audioObj = jsonObj.getJSONObject("audio");
								Avb audioAvb = parthAvb(audioObj,2);
								
								fnt.setAvb(audioAvb);
								break;
							// Reads the "book" object; passing 3 makes parthAvb also require the
							// book fields.
							case 3:

								LogTools.showLog("FlowNewsType", "开始解析小说！");
								JSONObject bookObj = jsonObj.getJSONObject("book");
								Avb bookAvb = parthAvb(bookObj,3);
								fnt.setAvb(bookAvb);
								break;
							case NEWS_TYPE_AD_APP:
								adCount++;
								LogTools.showLog("FlowNewsType", "开始解析apk！");
								JSONObject apkObj = jsonObj.getJSONObject("apk");
								Avb apkAvb = parthAvb(apkObj,NEWS_TYPE_AD_APP);
								fnt.setAvb(apkAvb);
								break;
							case NEWS_TYPE_AD_PHONE:
								adCount++;
								LogTools.showLog("FlowNewsType", "开始解析电话！");
								AdPhone adphone = new AdPhone();
								// Stays empty when "adid" is absent; a present adid is read as a
								// long and stored as its decimal string.
								String adid = "";
								JSONObject itemPhone = jsonObj.getJSONObject("phone");
								//ADPhone imgs数组
								if(itemPhone.has("imgs")){
									JSONArray imgJSONArray = itemPhone.getJSONArray("imgs");
									ArrayList<Imgs> imgs = parthImg(imgJSONArray);
									adphone.setImgs(imgs);
								}
								//电话号码
								String num = itemPhone.getString("num");
								//广告词
								if(itemPhone.has("word")){
									String word = itemPhone.getString("word");
									adphone.setWord(word);
								}
								//广告ID
								if(itemPhone.has("adid")){
									adid = String.valueOf(itemPhone.getLong("adid"));
								}
								LogTools.showLog("FlowNewsType", "电话 adid:" + adid);
								adphone.setAdid(adid);
								
								adphone.setNum(num);
								
								// The AdPhone is attached only here, so if "phone" or its required
								// "num" is missing, the entry keeps type 4 with a null phone.
								fnt.setPhone(adphone);
								break;
							case NEWS_TYPE_AD_LINK:
								adCount++;
								LogTools.showLog("FlowNewsType", "开始解析链接！");
								
								AdLink adlink = new AdLink();
							
								String ladid = "";
								
								JSONObject itemlink = jsonObj.getJSONObject("link");
								
								//AdLink imgs数组
								if(itemlink.has("imgs")){
									JSONArray imgJSONArray = itemlink.getJSONArray("imgs");
									ArrayList<Imgs> imgs = parthImg(imgJSONArray);
									adlink.setImgs(imgs);
								}
								//链接地址
								String url = itemlink.getString("url");
								//广告词
								if(itemlink.has("word")){
									String word = itemlink.getString("word");
									adlink.setWord(word);
								}
								//广告ID
								if(itemlink.has("adid")){
									ladid = String.valueOf(itemlink.getLong("adid"));
								}
								LogTools.showLog("FlowNewsType", "Link  adid:" + ladid);
								adlink.setAdid(ladid);
								adlink.setUrl(url);
								// As with the phone ad, "link" and its "url" are required; if
								// either is missing, adLink stays null while the type stays 6.
								fnt.setAdLink(adlink);
								break;
							case 7:
								adCount++;
								LogTools.showLog("j.smith", "开始解析Banner");
								
								Banner imgAd = new Banner();
								JSONObject adImg = jsonObj.getJSONObject("banner");
								// A banner without "action" or "images" makes parse return null
								// for the whole array, dropping entries already built and leaving
								// the ad count unset.
								if(!adImg.has("action")) {
									LogTools.showLogR("adImg have no 'action'");
									return null;
								}
								int action = adImg.getInt("action");
								LogTools.showLogR("FlowNewsType, adImg.getInt('action') = " + adImg.getInt("action"));
								imgAd.setAction(action);
								
								if(!adImg.has("images")) {
									LogTools.showLogR("adImg have no 'images'");
									return null;
								}
								
								// Unlike the other types, the banner reads its pictures from
								// "images" through Imgs.parse into a single Imgs, not through
								// parthImg.
								Imgs imges = Imgs.parse(adImg.getJSONArray("images"));
								LogTools.showLogR("FlowNewsType, adImg.getJSONArray('images') = " + adImg.getJSONArray("images"));
								imgAd.setImges(imges);
								
								
								if(adImg.has("link")){
									String link = adImg.getString("link");
									imgAd.setLink(link);
								}
								
								String nadid = "";
								if(adImg.has("adid")){
									nadid = String.valueOf(adImg.getLong("adid"));
								}
								LogTools.showLogR("Banner  adid:" + nadid);
								imgAd.setAdid(nadid);
								
								if(adImg.has("pk")){
									String pk = adImg.getString("pk");
									imgAd.setPk(pk);
								}
								
								if(adImg.has("apkurl")){
									String apkurl = adImg.getString("apkurl");
									imgAd.setApkurl(apkurl);
								}
								
								fnt.setImgAd(imgAd);
								break;
							default:
								break;
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						
					}
				} catch (JSONException e) {
					LogTools.showLog("FlowNewsType", "开始解析文本！");
					try {
						// Reached when the element is not an object; if it cannot be read as a
						// string either, the block is still added as text with null text.
						String str = detailObj.getString(i);
						
						LogTools.showLog("FlowNewsType", "文本内容：" + str);
						fnt.setType(NEWS_TYPE_TXT);
						// Only the first two entries (index 0 and 1) are cleaned with removeNFlow;
						// every later text entry, such as index 2, goes through removeHtmlFlow.
						if (0 != i && 1 != i) {
							
							fnt.setText(StringTools.removeHtmlFlow(str));

						} else {
							fnt.setText(StringTools.removeNFlow(str));
						}
						
					} catch (JSONException e1) {
						e.printStackTrace();
					}
				}
				if (null != fnt) {
					flowNews.add(fnt);
				}
				
			}
			// Runs only for a non-empty array; an empty array returns an empty list and leaves
			// newsDetail untouched.
			newsDetail.setAdCount(adCount);
			// Only ever sets manyAd to true, for two or more counted ads; a single ad leaves any
			// earlier value in place.
			if (adCount > 1) {
				newsDetail.setManyAd(true);
			}
		}
		
		return flowNews;
		
	}
	/** 解析图片列表 */
	private static ArrayList<Imgs> parthImg(JSONArray imgObj) {
		// Requires "fm", "wd", "hg" and "url" on every picture. The first bad entry stops the loop
		// and returns the pictures parsed before it. Example: three entries with the second
		// lacking "hg" yields a list of one.
		ArrayList<Imgs> imgsArr = new ArrayList<Imgs>();
		LogTools.showLog("FlowNewsType", "进入图片解析方法 "+"条数 ： "+imgObj.length());
		try {
			for (int j = 0; j < imgObj.length(); j++) {
				JSONObject object = imgObj.getJSONObject(j);
				String fm = object.getString("fm");
				int wd = object.getInt("wd");
				int hg = object.getInt("hg");
				String url = object.getString("url");
				Imgs img = new Imgs(fm, wd, hg, url);
				
				// Only gif pictures need "surl"; a gif without it ends the loop like any other
				// missing key.
				if("gif".equals(fm)){
					
					String surl = object.getString("surl");
					img.setSurl(surl);
				}
				LogTools.showLog("FlowNewsType", "解析图片 ： url=" + url + " , 宽=" + wd +" , 高=" + hg + " , 类型=" + fm);
				imgsArr.add(img);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return imgsArr;
	}
	/** 解析音视频小说流对象  */
	private static Avb parthAvb(JSONObject avbObj, int type) {
		LogTools.showLog("FlowNewsType", "进入音视频小说解析方法。json=" + avbObj.toString());
		
		// The Avb is returned even when parsing fails, holding whatever was set before the
		// exception, in the order the keys are read below.
		Avb avb = new Avb();
		try {
			//解析图片
			if(avbObj.has("imgs")){
				JSONArray imgJSONArray = avbObj.getJSONArray("imgs");
				ArrayList<Imgs> imgs = parthImg(imgJSONArray);
				avb.setImgs(imgs);
			}
			// "second" and "originUrl" are both read before either is stored, so if either is
			// missing, neither is set and everything after is skipped.
			int second = avbObj.getInt("second");
			String originUrl = avbObj.getString("originUrl");
			avb.setOriginUrl(originUrl);
			avb.setSecond(second);
			
			String id= "";
			if(avbObj.has("adid")){
				id = String.valueOf(avbObj.getLong("adid"));
			}
			LogTools.showLog("FlowNewsType", "解析音频视频小说 ： second=" + second +" , originUrl=" + originUrl + " adid:" + id);
			avb.setAdid(id);
			// "param_type", "action" and "third_url" are required for every type that goes through
			// this method.
			int param_type = avbObj.getInt("param_type");
			avb.setParam_type(param_type);
			String action = avbObj.getString("action");
			String third_url = avbObj.getString("third_url");
			avb.setAction(action);
			avb.setThird_url(third_url);
			//解析APK
			if(type == NEWS_TYPE_AD_APP){
				LogTools.showLog("FlowNewsType", "开始解析apk！");
				String cppackage = avbObj.getString("cppackage");
				String cpclass = avbObj.getString("cpclass");
				String cpapk = avbObj.getString("cpapk");
				String cpmemo = avbObj.getString("cpmemo");
				String cpname = avbObj.getString("cpname");
				String cpversion = avbObj.getString("cpversion");
				String downCount = avbObj.getString("downCount");
				String pbig = avbObj.getString("pbig");
				String origin = avbObj.getString("origin");
				int vcode = avbObj.getInt("vcode");
				avb.setCppackage(cppackage);
				avb.setCpclass(cpclass);
				avb.setCpapk(cpapk);
				avb.setCpmemo(cpmemo);
				avb.setCpversion(cpversion);
				avb.setCpname(cpname);
				avb.setDownCount(downCount);
				avb.setPbig(pbig);
				avb.setOrigin(origin);
				avb.setvCode(vcode);
			}
			//小说
			if(type == 3){
				String outher = avbObj.getString("outher");
				String booktype = avbObj.getString("booktype");
				String label = avbObj.getString("label");
				String textcount = avbObj.getString("textcount");
				String copyrighter = avbObj.getString("Copyrighter");
				avb.setOuther(outher);
				avb.setType(booktype);
				avb.setLabel(label);
				avb.setTextcount(textcount);
				avb.setCopyrighter(copyrighter);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs after the catch as well, so a failed parse still logs the APK fields, which are
		// null unless the APK branch completed.
		LogTools.showLog("FlowNewsType", "avb : " + 
				"cpapk=" + avb.getCpapk() + ", " +
				"cpname=" + avb.getCpname() + ", " +
				"pbig=" + avb.getPbig() + ", " +
				"pkUrl=" + avb.getPkUrl());
		return avb;
	}
	
}
