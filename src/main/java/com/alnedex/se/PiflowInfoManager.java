package com.alnedex.se;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.alnedex.se.biz.AccountBiz;
import com.alnedex.se.biz.CollectionBiz;
import com.alnedex.se.biz.CommentBiz;
import com.alnedex.se.biz.ConfigBiz;
import com.alnedex.se.biz.FavBiz;
import com.alnedex.se.biz.FlowNewsBiz;
import com.alnedex.se.biz.InfoOperateBiz;
import com.alnedex.se.biz.UidBiz;
import com.alnedex.se.biz.UpdataBiz;
import com.alnedex.se.biz.UserFeedbackBiz;
import com.alnedex.se.biz.VersionBiz;
import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.config.Result;
import com.alnedex.se.http.VolleyHttp;
import com.alnedex.se.model.DetailDuration;
import com.alnedex.se.model.FlowNews;
import com.alnedex.se.model.FlowNewsDetail;
import com.alnedex.se.model.FlowNewsinfo;
import com.alnedex.se.model.Interest;
import com.alnedex.se.model.InterestByGender;
import com.alnedex.se.model.VersionData;
import com.alnedex.se.model.account.CollectionSaveInfo;
import com.alnedex.se.model.account.Comment;
import com.alnedex.se.model.account.DeleteInfo;
import com.alnedex.se.model.account.User;
import com.alnedex.se.model.up.FunctionData;
import com.alnedex.se.model.up.InOutPiflowScreenData;
import com.alnedex.se.model.up.ReturnComment;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.StringTools;

import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Facade over the Biz objects that back the news feed, config, reporting, favourites, account and
 * comments. Every Biz here is built from the Context given to the constructor.
 */
@SuppressWarnings("deprecation")
public class PiflowInfoManager {
	/**
	 * Page tag passed with function clicks and ad reports. clickFunction rejects a null page.
	 */
	public static enum PAGE {
		PAGE_A, PAGE_B
	}

	public static enum ACTION {
		/**
		 * 下载App动作
		 */
		ACTION_DOWNLOAD_APP,
		/**
		 * 安装App
		 */
		ACTION_INSTALL_APP,
		/**
		 * 打开App
		 */
		ACTION_OPEN_APP,
		/**
		 * 拨打电话
		 */
		ACTION_CALL,
		/**
		 * 打开WEB LINK
		 */
		ACTION_LINK,
		/**
		 * 下载完成
		 */
		ACTION_DOWNLOAD_APP_COMPLETE,
		/**
		 * 安装完成
		 */
		ACTION_INSTALL_APP_COMPLETE
	};

	public static enum ADTYPE {
		/**
		 * 列表顶部BannerAd
		 */
		ADTYPE_TOP_BANNER,
		/**
		 * 底部BannerAd
		 */
		ADTYPE_BOTTOM_BANNER,
		/**
		 * 单条软文广告ad
		 */
		ADTYPE_RECOMMEND,
		/**
		 * 轮播广告点击上报
		 */
		ADTYPE_BOTTOM_SCROLL_AD,
		/**
		 * 评论页底部广告
		 */
		ADTYPE_BOTTOM_ADS,
		/**
		 * 评论banner广告
		 */
		ADTYPE_COMMENT_BANNER,
		/**
		 * 默认
		 */
		ADTYPE_DEFAULT
	}

	private FlowNewsBiz newsBiz;
	private ConfigBiz configBiz;
	private UpdataBiz updataBiz;
	private FavBiz favBiz;
	private CollectionBiz collectionBiz;
	private VersionBiz versionBiz;
	private AccountBiz accountBiz;
	private InfoOperateBiz operateBiz;
	private CommentBiz commentBiz;
	private UserFeedbackBiz userFeedbackBiz;

	private Context mContext;

	/**
	 * configBiz must exist before collectionBiz.setConfigBiz is called. collectionBiz is the only
	 * Biz created without the context.
	 */
	public PiflowInfoManager(Context context) {
		mContext = context;
		newsBiz = FlowNewsBiz.newInstance(context);
		configBiz = ConfigBiz.newInstance(context);
		updataBiz = UpdataBiz.newInstance(context);
		favBiz = FavBiz.newInstance(context);
		collectionBiz = CollectionBiz.newInstance();
		collectionBiz.setConfigBiz(configBiz);
		versionBiz = VersionBiz.newInstance(context);
		accountBiz = AccountBiz.newInstance(mContext);
		operateBiz = InfoOperateBiz.newInstance(context);
		commentBiz = CommentBiz.newInstance(context);
		userFeedbackBiz = UserFeedbackBiz.newInstance(context);
	}

	/**
	 * Tears down the static Biz instances, including UidBiz, which this class never holds.
	 * Instances built earlier keep their old references. NContext.release calls this.
	 */
	public static void destroy() {

		UidBiz.destroy();
		FlowNewsBiz.destroy();
		ConfigBiz.destroy();
		UpdataBiz.destroy();
		CollectionBiz.destroy();
		FavBiz.destroy();
		VersionBiz.destroy();
		AccountBiz.destroy();
		InfoOperateBiz.destroy();
		CommentBiz.destroy();
		UserFeedbackBiz.destroy();
	}

	/**
	 * 获取集合列表
	 * 
	 * @param cb
	 *            获取集合列表
	 * @param pageNo
	 *            页码
	 * @param num
	 *            每页数量
	 */
	@Deprecated
	public void getFlows(DownloadCallback<FlowNews> cb, int pageNo, int num) {
		// pageNo must be in 1..30 or a RuntimeException is thrown. num is passed through
		// unchecked.
		if (pageNo < 1 || pageNo > 30) {
			throw new RuntimeException("num is too large!only between 1 to 30");
		}
		LogTools.showLog("getflows",
				"request time:" + System.currentTimeMillis() / 1000L);
		newsBiz.getNews(cb, pageNo, num, false);
	}

	/**
	 * 获取集合列表 带经纬度
	 * @param pageNo
	 * @param num
	 * @param lon 经度
	 * @param lat 纬度
	 * @param pro 省份
	 * @param street 街道地址
	 */
	public void getFlows(DownloadCallback<FlowNews> cb, int pageNo, int num,
			String lon, String lat, String pro, String street) {
		// Same 1..30 pageNo rule as the other getFlows overloads.
		if (pageNo < 1 || pageNo > 30) {
			throw new RuntimeException("num is too large!only between 1 to 30");
		}
		newsBiz.getNews(cb, pageNo, num, false, lon, lat, pro, street);
	}

	/**
	 * 
	 * @param cb
	 * @param pageNo
	 * @param num
	 * @param intrParams 新闻列表
	 *            请求参数，使用说明 1.大分类 2.大分类+“|”+子分类
	 */
	public void getFlows(DownloadCallback<FlowNews> cb, int pageNo, int num,
			String intrParams) {
		// Same 1..30 pageNo rule. intrParams is passed as given.
		if (pageNo < 1 || pageNo > 30) {
			throw new RuntimeException("num is too large!only between 1 to 30");
		}
		newsBiz.getNews(cb, pageNo, num, false, intrParams);
	}

	/**
	 * 获取集合列表
	 * 
	 * @param cb
	 *            获取集合列表
	 * @param pageNo
	 *            页码
	 * @param num
	 *            每页数量
	 */
	public void getFlowsJson(DownloadCallback<JSONObject> cb, int pageNo,
			int num) {
		// Same 1..30 pageNo rule as getFlows.
		if (pageNo < 1 || pageNo > 30) {
			throw new RuntimeException("num is too large!only between 1 to 30");
		}
		newsBiz.getNewsJson(cb, pageNo, num);
	}

	/**
	 * 获取info集合
	 * 
	 * @param inf
	 *            获取info集合
	 * @param id
	 *            id
	 */
	public void getFlowinfoDetail(DownloadCallback<FlowNewsDetail> inf,
            String id, int position, String intrTag) {
		// A null or empty id throws before any request is made.
		if (StringTools.isEmpty(id)) {
			throw new RuntimeException("id can't be null or ''");
		}
		newsBiz.getNewsDetail(inf, id, position, intrTag);
	}

	/**
	 * 获取所有配置项，如兴趣集合
	 * 
	 * @deprecated getConfig
	 * @param cb
	 *            获取所有兴趣集合
	 */
	@Deprecated
	public void getAllInterest(DownloadCallback<List<Interest>> cb) {
		configBiz.getInterests(cb);
	}

	/**
	 * 获取所有配置项，如兴趣集合
	 * 
	 * @param cb
	 *            获取所有兴趣集合
	 */
	public void getConfig(DownloadCallback<List<Interest>> cb) {
		configBiz.getInterests(cb);
	}

	/**
	 * 获取软件版本信息
	 * 
	 * @param cb
	 *            获取软件版本信息
	 */
	public void hasNewVersion(DownloadCallback<Boolean> cb) {
		configBiz.hasNewVersion(cb);
	}

	/**
	 * 获取特殊兴趣
	 * 
	 */
	public void getSprcailInterest(DownloadCallback<List<String>> cb) {
		configBiz.getSprcailInterest(cb);
	}

	/**
	 * 更新用户选择的兴趣信息
	 * 
	 * @param interests
	 *            选择的兴趣结合
	 * @param cb
	 *            兴趣更新返回结果
	 */
	public void updateInterest(Set<String> interests,
			DownloadCallback<Result> cb) {
		configBiz.updateInterest(interests, cb);
	}

	/**
	 * 
	 * 点击所有功能区域
	 * 
	 * @param page
	 * @param item
	 */
	public void clickFunction(PAGE page, String item) {
		// When function reporting is off, this returns first, so even invalid arguments are
		// ignored silently.
		if (!configBiz.isOnFunData()) {
			return;
		}
		if (StringTools.isEmpty(item) || page == null) {
			throw new RuntimeException("your click data has errors");
		}
		FunctionData data = new FunctionData();
		data.setItem(item);
		data.setPage(page);
		// Click time is taken here in epoch milliseconds, not supplied by the caller.
		data.setTm(System.currentTimeMillis());
		updataBiz.clickFun(data);
	}

	/**
	 * 景品ad统计上报
	 * 
	 * @param id
	 */
	public void clickAd(String id, PAGE page, ACTION action) {
		// This overload reports with a null adid.
		updataBiz.clickAd(id, null, page, action);
	}

	/**
	 * 景品ad统计上报
	 * 
	 * @param id
	 * @param adid
	 */
	public void clickAd(String id, String adid, PAGE page, ACTION action) {
		updataBiz.clickAd(id, adid, page, action);
	}

	/**
	 * 景品ad统计上报
	 * 
	 * @param id
	 * @param adid
	 * @param process
	 * @param tm
	 */
	public void clickAd(String id, String adid, PAGE page, ACTION action,
			int process, long tm, int applevel, int pos, ADTYPE adType) {
		updataBiz.clickAd(id, adid, page, action, process, tm, applevel, pos,
				adType);
	}

	/**
	 * 在详情中添加收藏
	 * 
	 * @deprecated saveFav
	 * @param inf
	 */
	@Deprecated
	public boolean saveFav(List<FlowNewsinfo> inf) {
		return favBiz.save(inf, mContext);
	}

	/**
	 * 添加收藏
	 * 
	 * @param inf
	 */
	public void saveFav(List<CollectionSaveInfo> inf,
			DownloadCallback<Result> cb) {
		favBiz.save(inf, cb);
	}

	/**
	 * 获取收藏列表
	 * 
	 * @deprecated getAllFav
	 */
	@Deprecated
	public List<FlowNewsinfo> getAllFav() {
		return favBiz.getAllFav(mContext);
	}

	/**
	 * 获取所有收藏
	 * 
	 * @param cb
	 *            收藏列表
	 */
	public void getAllFav(int pageNo, int num, DownloadCallback<FlowNews> cb) {
		favBiz.getAllFav(pageNo, num, cb);
	}

	/**
	 * 删除多条收藏记录
	 * 
	 * @deprecated deleteFav
	 * @param inf
	 */
	@Deprecated
	public void deleteFav(List<FlowNewsinfo> inf) {
		favBiz.delete(inf, mContext);
	}

	/**
	 * 删除所有收藏记录
	 * 
	 * @deprecated deleteAllFav
	 */
	@Deprecated
	public void deleteAllFav() {
		favBiz.deleteAll(mContext);
	}

	/**
	 * 删除收藏 可以删除多条收藏
	 * 
	 * @param deleteInfos
	 *            删除条目
	 * @param cb
	 *            删除结果
	 */
	public void deleteFav(List<DeleteInfo> deleteInfos,
			DownloadCallback<Result> cb) {
		// A null or empty list throws. At least one DeleteInfo is required.
		if (deleteInfos == null || deleteInfos.size() <= 0) {
			throw new RuntimeException("deleteInfos can not be null");
		}

		favBiz.deleteFav(deleteInfos, cb);
	}

	/**
	 * 更新异常信息
	 * 
	 * @param msg
	 */
	public void updateCrash(String msg) {
		// Crash messages are dropped while crash reporting is off in config.
		if (!configBiz.isOnCrash()) {
			return;
		}

		updataBiz.upCrash(msg);
	}

	/**
	 * 更新账号信息
	 * 
	 * @param openId
	 *            号码
	 * @param tokens
	 * @param type
	 *            类型 1QQ 2微信 3微博 4tt 5facebook
	 * @param cb
	 *            更新结果
	 */
	public void updateAccountMsg(String openId, String tokens, int type,
			User p, DownloadCallback<JSONObject> cb) {
		if (StringTools.isEmpty(openId)) {
			throw new RuntimeException("openId can not be null");
		}
		if (StringTools.isEmpty(tokens)) {
			throw new RuntimeException("tokens can not be null");
		}
		accountBiz.updateAccount(openId, tokens, type, p, cb);
	}

	/**
	 * 更新信息所阅读标志
	 * 
	 * @param infoid
	 *            信息id
	 * @param type
	 *            1表示已阅读
	 * @param imptype
	 *            是否在与用户至少交互一次时展现
	 */
	public void updateFlowRead(final String infoid, final int type,
			final int imptype) {

		// Read time is stamped in epoch milliseconds at the moment of the call.
		updataBiz.updateClickFlow(infoid, type, imptype, System
				.currentTimeMillis());

	}

	public void getInterestByUser(int gender,
			DownloadCallback<InterestByGender> cb) {

		configBiz.getInterestByUser(gender, cb);

	}

	/**
	 * 
	 * 添加评论
	 * 
	 * @param infoid
	 *            资讯id
	 * @param infoType
	 *            资讯栏目
	 * @param content
	 *            评论内容
	 * @param cb
	 *            评论反馈
	 */
	public void updateComment(String infoid, int infoType, String content,
			DownloadCallback<ReturnComment> cb) {
		if (StringTools.isEmpty(infoid)) {
			throw new RuntimeException("id can not be null");
		}

		commentBiz.updateComment(infoid, infoType, content, cb);
	}

	/**
	 * 评论点赞
	 * 
	 * @param infoid
	 *            资讯ID
	 * @param infoType
	 *            资讯栏目
	 * @param commId
	 *            评论ID
	 * @param cb
	 *            点赞反馈
	 */
	public void updatePraise(String infoid, int infoType, String commId,
			DownloadCallback<Result> cb) {
		if (StringTools.isEmpty(infoid)) {
			throw new RuntimeException("id can not be null");
		}

		if (StringTools.isEmpty(commId)) {
			throw new RuntimeException("commId can not be null");
		}

		commentBiz.updatePraise(infoid, infoType, commId, cb);
	}

	/**
	 * 评论举报
	 * 
	 * @param infoid
	 *            资讯ID
	 * @param infoType
	 *            资讯栏目
	 * @param commId
	 *            评论ID
	 * @param reason
	 *            举报原因
	 * @param cb
	 *            举报反馈
	 */
	public void updateReport(String infoid, int infoType, String commId,
			int reason, DownloadCallback<Result> cb) {
		if (StringTools.isEmpty(infoid)) {
			throw new RuntimeException("id can not be null");
		}

		if (StringTools.isEmpty(commId)) {
			throw new RuntimeException("commId can not be null");
		}

		// After the two id checks, the callback gets a new Result at once on the calling thread.
		// infoType and reason are not used here.
		cb.onSuccess(new Result());
	}
	
	
	/**
	 * 资讯举报
	 * 
	 * @param infoid
	 *            资讯ID
	 * @param infoType
	 *            资讯栏目
	 * @param reason
	 *            举报原因
	 * @param cb
	 *            举报反馈
	 */
	public void updateInfoReport(String infoid, int infoType, int reason,
			DownloadCallback<Result> cb) {
		if (StringTools.isEmpty(infoid)) {
			throw new RuntimeException("id can not be null");
		}

		operateBiz.updateInfoReport(infoid, infoType, reason, cb);
	}
	
	/**
	 * 资讯顶 踩
	 * 
	 * @param infoid
	 *            资讯ID
	 * @param infoType
	 *            资讯栏目
	 * @param like
	 *            顶 踩 (-1 踩, 1，顶，0,无)
	 * @param cb
	 *            反馈
	 */
	public void updateLike(String infoid, int infoType, int like, DownloadCallback<Result> cb) {
		// Unlike the other info calls, infoid is not checked here.
		operateBiz.updateInfoLike(infoid, infoType, like, cb);
	}

	/**
	 * 获取热门评论
	 * 
	 * @param infoid
	 *            资讯ID
	 * @param infoType
	 *            资讯栏目
	 * @param cb
	 *            评论列表返回
	 */
	public void getHotComments(String infoid, int infoType,
			DownloadCallback<List<Comment>> cb) {
		// Hot comments are always page 1 with the hot flag set.
		commentBiz.getComment(infoid, 1, infoType, cb, true);
	}

	/**
	 * 获取评论
	 * 
	 * @param infoid
	 *            资讯ID
	 * @param pageNo
	 *            评论页码
	 * @param infoType
	 *            资讯类型
	 * @param cb
	 *            评论列表反馈
	 */
	public void getComments(String infoid, int pageNo, int infoType,
			DownloadCallback<List<Comment>> cb) {

		commentBiz.getComment(infoid, pageNo, infoType, cb, false);
	}

	public void onCreate(Activity act) {
		// Must be called from the activity's onCreate so collectionBiz sees the activity.
		collectionBiz.activityOnstart(act);
	}

	public void onWindowFocusChanged(Activity act, boolean hasFoucs) {
		// Only the activity is forwarded. hasFoucs is not passed on.
		collectionBiz.activityOnFocusChanged(act);
	}

	/**
	 * 保存上报信息，释放资源
	 */
	public void onDestroy() {
		// Open time is reported before release() runs, while updataBiz is still usable.
		updataBiz.upActOpenTime();
		release();
	}

	/**
	 * 版本检测
	 * 
	 * @param cb
	 * 
	 */
	public void checkNewVersionData(DownloadCallback<VersionData> cb) {
		versionBiz.checkVersion(cb);
	}

	/**
	 * 用户反馈
	 * 
	 * @param msg
	 * @param contant
	 * 
	 */
	public void updateUserFeedback(String msg, String contant,
			DownloadCallback<String> cb) {
		userFeedbackBiz.userFeedback(msg, contant, cb);
	}

	/**
	 * @param durations
	 */
	public void updateDetailDuration(List<DetailDuration> durations) {
		if (durations == null || durations.size() <= 0) {
			throw new RuntimeException("detailDurations can not be null");
		}
		updataBiz.updateDetailDuration(durations);
	}

	/**
	 * Releases the news, config, updata, fav and collection Biz only. The others remain until
	 * destroy().
	 */
	public void release() {
		newsBiz.release();
		configBiz.release();
		updataBiz.release();
		favBiz.release();
		collectionBiz.release();
	}

	/**
	 * 进出piflow详情上报
	 * 
	 * @param type
	 *            //1 出 2进
	 * @param tm
	 */
	public void updateIntoPiflowScreenFun(int type, long tm) {
		// type 1 means leaving and 2 entering, per the doc above. tm is taken from the caller as
		// given.
		InOutPiflowScreenData data = new InOutPiflowScreenData();
		data.setType(type);
		data.setTm(tm);

		updataBiz.inOutPiflowScreenFun(data);
	}

	/**
	 * host检测， 域名落地
	 * 
	 * @param cb
	 *            返回的数据
	 */
	public boolean checkHost(DownloadCallback<Bundle> cb) {
		return configBiz.checkHost(cb);
	}

	/**
	 * 服务端兴趣分类的哈希值
	 * 
	 * @return
	 */
	public int getInterestCatalogHashCodeOnServer() {
		return configBiz.getIntrestHash();
	}

	public void cancelAllRequest() {
		// Cancels everything on the VolleyHttp returned for mContext, not only requests from this
		// manager.
		VolleyHttp.newInstance(mContext).cancelAll();
	}
}
