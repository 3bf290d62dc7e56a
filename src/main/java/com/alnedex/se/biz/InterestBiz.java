/*
 * Keeps the interest catalog, the user's custom interests and the gender in local key-value
 * storage through Tools.getInformain/setInformain, and syncs them with the server through
 * ConfigBiz and AccountBiz. getInterestCatalog reads a stored hash code. A value of -1 means no
 * downloaded catalog has been saved, so the catalog is built from bundled string resources; any
 * other value means it is built from the three stored gender lists. updateInterestCatalog fetches
 * a catalog and may download the images of its unknown-gender interests one by one through
 * NContext's handler, saving the lists and the hash only after that. Each update method keeps its
 * AsyncCallback in a field that marks a pending request; a call made while one is pending returns
 * false and starts no second request.
 */
package com.alnedex.se.biz;

import android.content.Context;

import com.alnedex.se.NContext;
import com.alnedex.se.R;
import com.alnedex.se.callback.AsyncCallback;
import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.callback.SimpleDownloadCallback;
import com.alnedex.se.config.Result;
import com.alnedex.se.model.Interest;
import com.alnedex.se.model.InterestByGender;
import com.alnedex.se.thirdparty.download.DownloadConfig;
import com.alnedex.se.thirdparty.download.DownloadListener;
import com.alnedex.se.thirdparty.download.DownloadManager;
import com.alnedex.se.thirdparty.download.DownloadTask;
import com.alnedex.se.thirdparty.download.DownloadTaskIDCreator;
import com.alnedex.se.tools.DirUtils;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 兴趣相关的业务类
 *
 */
public class InterestBiz {
	private Context mContext;
	private ConfigBiz mConfigBiz;
	private AccountBiz mAccountBiz;

	/**
	 * Non-null while a catalog update runs. Every completion path (success, failure, unchanged
	 * hash, end of the image downloads) sets it back to null.
	 */
	private AsyncCallback mUpdateInterestCatalogCallback;
	/**
	 * Unlike the other two busy fields, a call made while this request is pending swaps in its own
	 * callback, so only the latest caller hears the result.
	 */
	private AsyncCallback mUpdateCustomInterestCallback;
	private AsyncCallback mUpdateGenderCallback;

	/**
	 * Filled by initImage. Maps a catalog display name from the string resources to an image
	 * resource name such as interest_keji.
	 */
	private Map<String, String> mImageMap;
	/**
	 * Display name to a hex colour string such as "#7e8eeb", also filled by initImage.
	 */
	private Map<String, String> mColorMap;

	private final static String TAG = "InterestBiz";
	// 保存"#"分隔的定制兴趣
	private static final String INTEREST_CUSTOM = "INTEREST_CUSTOM";

	/**
	 * Keys for the three gender lists, stored in the form InterestByGender.listToString produces.
	 */
	private static final String INTEREST_CATALOG_MALE = "INTEREST_CATALOG_MALE";
	private static final String INTEREST_CATALOG_FEMALE = "INTEREST_CATALOG_FEMALE";
	private static final String INTEREST_CATALOG_UNKNOWN = "INTEREST_CATALOG_UNKNOWN";
	private static final String USER_INFO_GENDER = "USER_INFO_GENDER";
	/**
	 * Read with a default of -1, which means no downloaded catalog has been saved yet.
	 */
	private static final String INTEREST_HASH_CODE = "INTEREST_HASH_CODE";

	/**
	 * Bundled catalog texts in the form "name,flag#name,flag", loaded by initImage. Being static,
	 * they are shared by every instance and reloaded by each new instance's first initImage.
	 */
	private static String MALESTR;
	private static String FEMALESTR;
	private static String UNKNOWNSTR;

	public InterestBiz(Context context) {
		mConfigBiz = ConfigBiz.newInstance(context);
		mAccountBiz = AccountBiz.newInstance(context);
		mContext = context;
	}

	public InterestByGender getInterestCatalog() {
		return getHashCode() == -1 ? getInterestCatalogFromPreData()
				: getInterestCatalogFromDownloadData();
	}

	/**
	 * 获取定制的兴趣
	 * @return set定制兴趣
	 */
	public Set<String> getCustomInterest() {
		String info = Tools.getInformain(INTEREST_CUSTOM, null, mContext);
		Set<String> mList = null;
		if (info != null) {
			// The stored form is "a#b#". split drops the trailing empty piece, so this gives {a,
			// b}; an empty set, stored as "", gives {}. Returns null when nothing is stored.
			String[] list = info.split("#");
			int len = list.length;
			if (len != 0) {
				mList = new HashSet<String>();
				for (int i = 0; i < len; ++i) {
					// Skips empty pieces, e.g. the middle one in "a##b".
					if (!list[i].isEmpty()) {
						mList.add(list[i]);
					}
				}
			}
		}
		return mList;
	}

	/**
	 * 保存定制的兴趣
	 * @param set 定制兴趣
	 */
	public boolean saveCustomInterest(final Set<String> set,
			final DownloadCallback<Result> callback) {
		boolean needUpdate = true;
		// 先判断是否和当前值相同
		Set<String> oldSet = getCustomInterest();
		// set must not be null. When nothing is stored, oldSet is null and equals returns false,
		// so the first save always goes to the server. An identical set returns false and fires no
		// callback.
		if (set.equals(oldSet)) {
			LogTools.e(TAG, "exist the same custom interest");
			needUpdate = false;
		} else {
			mConfigBiz.updateInterest(set, new DownloadCallback<Result>() {
				@Override
				public void onStart() {
					if (callback != null) {
						callback.onStart();
					}
				}

				@Override
				public void onLoading(String speed, long size, int precent) {
					if (callback != null) {
						callback.onLoading(speed, size, precent);
					}
				}

				@Override
				public void onSuccess(Result t) {
					// The local copy is written only after the server accepts the change; on
					// failure the stored set stays as it was.
					saveCustomInterestToLocal(set);
					if (callback != null) {
						callback.onSuccess(t);
					}
				}

				@Override
				public void onFailure(String strMsg) {
					if (callback != null) {
						callback.onFailure(strMsg);
					}
				}
			});
		}
		return needUpdate;
	}

	/**
	 * 保存用户性别信息
	 * @param gender  用户性别
	 * @param callback
	 */
	public boolean saveGender(int gender, final AsyncCallback callback) {
		// Written locally before the server call, so getGender returns the new value even if the
		// server update fails or is skipped because one is already pending.
		Tools.setInformain(USER_INFO_GENDER, gender, mContext);
		return UpdateUserGender(gender, callback);
	}

    /**
     * 获取用户的性别信息
     * @return 用户性别信息，返回-1时未设置
     */
	public int getGender() {
		return Tools.getInformain(USER_INFO_GENDER, -1, mContext);
	}

	/**
	 * 更新兴趣目录
	 * @param callback
	 */
	public boolean updateInterestCatalog(final AsyncCallback callback) {
		// Defaults to also downloading interest images.
		return updateInterestCatalog(callback, true);
	}

	/**
	 * 更新兴趣目录
	 * @param callback
	 * @param needUpdateImage
	 *            是否更新图片
	 */
	public boolean updateInterestCatalog(final AsyncCallback callback,
			final boolean needUpdateImage) {
		boolean needUpdate = true;
		if (mUpdateInterestCatalogCallback != null) {
			needUpdate = false;
		} else {
			mUpdateInterestCatalogCallback = callback;
			// 更新从后台获取兴趣的数据，以及icon业务
			mConfigBiz.getInterestByUser(0,
					new DownloadCallback<InterestByGender>() {
						@Override
						public void onStart() {
						}

						@Override
						public void onLoading(String speed, long size,
								int precent) {
						}

						@Override
						public void onSuccess(InterestByGender t) {
							LogTools.e(TAG, "update interest catalog success");
							// Three cases. If images are wanted and the server hash equals the
							// stored one (e.g. both 1234), the update is reported as a failure and
							// nothing is saved. If images are wanted and there are unknown-gender
							// interests, the downloads run and saving happens at their end.
							// Otherwise the lists are saved at once. When needUpdateImage is
							// false, the hash is never compared and the catalog is always saved.
							if (needUpdateImage
									&& t.getHashCode() == getHashCode()) {
								LogTools
										.e(TAG,
												"interest catalog hash code has no change");
								onFailure(null);
							} else if (needUpdateImage && !t.getUnknownInterests().isEmpty()) {
								downloadInterestImage(t);
							} else {
								saveInterestCatalogFromDownloadData(t);
								mUpdateInterestCatalogCallback.onSuccess(null);
								mUpdateInterestCatalogCallback = null;
							}
						}

						@Override
						public void onFailure(String strMsg) {
							LogTools.e(TAG, "update interest catalog failed");
							// Also reached from the unchanged-hash case, where strMsg is null.
							mUpdateInterestCatalogCallback.onFailed(-1, null);
							mUpdateInterestCatalogCallback = null;
						}
					});
		}
		return needUpdate;
	}

	/**
	 * 更新定制兴趣
	 * @param callback
     */
	public boolean updateCustomInterest(final AsyncCallback callback) {
		boolean needUpdate = true;
		if (mUpdateCustomInterestCallback != null) {
			mUpdateCustomInterestCallback = callback;
			needUpdate = false;
		} else {
			mUpdateCustomInterestCallback = callback;
			// 获取最新的用户定制兴趣
			mConfigBiz.getSprcailInterest(new DownloadCallback<List<String>>() {
				@Override
				public void onStart() {

				}

				@Override
				public void onLoading(String speed, long size, int precent) {

				}

				@Override
				public void onSuccess(List<String> interestList) {
					// A null or empty server list leaves the stored custom set untouched but still
					// reports success.
					if (interestList != null && interestList.size() > 0) {
						int size = interestList.size();
						HashSet<String> interestSet = new HashSet<String>(
								size);
						for (int i = 0; i < size; i++) {
							interestSet.add(interestList.get(i));
						}
						saveCustomInterestToLocal(interestSet);
					}
					mUpdateCustomInterestCallback.onSuccess(null);
					mUpdateCustomInterestCallback = null;
				}

				@Override
				public void onFailure(String strMsg) {
					mUpdateCustomInterestCallback.onFailed(-1, null);
					mUpdateCustomInterestCallback = null;
				}
			});
		}

		return needUpdate;
	}

	/**
	 * 获取颜色
	 * @param interestName
	 * @return
	 */
	public String getColor(String interestName) {
		// Builds the maps on first use. Names outside the built-in set give null.
		if (mColorMap == null) {
			initImage();
		}
		return mColorMap.containsKey(interestName) ? mColorMap
				.get(interestName) : null;
	}

	/**
	 * Same busy-flag pattern as the catalog update. Here the callback is null-checked, so a null
	 * AsyncCallback is allowed.
	 */
	private boolean UpdateUserGender(int gender, final AsyncCallback callback) {
		boolean needUpdate = true;
		if (mUpdateGenderCallback != null) {
			needUpdate = false;
		} else {
			mUpdateGenderCallback = callback;
			mAccountBiz.updateGender(gender, new SimpleDownloadCallback<Integer>() {
				@Override
				public void onSuccess(Integer t) {
					if (mUpdateGenderCallback != null) {
						mUpdateGenderCallback.onSuccess(null);
					}
					mUpdateGenderCallback = null;
				}

				@Override
				public void onFailure(String strMsg) {
					if (mUpdateGenderCallback != null) {
						mUpdateGenderCallback
								.onFailed(
										-1,
										null);
					}
					mUpdateGenderCallback = null;
				}
			});
		}
		return needUpdate;
	}

	/**
	 * initImage must run first: strToList reads mImageMap, mColorMap and the static bundled
	 * strings.
	 */
	private InterestByGender getInterestCatalogFromPreData() {
		initImage();
		List<Interest> male, female, unknown;
		male = strToList(MALESTR);
		female = strToList(FEMALESTR);
		unknown = strToList(UNKNOWNSTR);
		InterestByGender interestByGender = new InterestByGender();
		interestByGender.setManInterests(male);
		interestByGender.setWomenInterests(female);
		interestByGender.setUnknownInterests(unknown);
		return interestByGender;
	}

	/**
	 * Reads the lists written by saveInterestCatalogFromDownloadData. A key that was never written
	 * reads as an empty string.
	 */
	private InterestByGender getInterestCatalogFromDownloadData() {
		String male = Tools.getInformain(INTEREST_CATALOG_MALE, "", mContext);
		String female = Tools.getInformain(INTEREST_CATALOG_FEMALE, "",
				mContext);
		String unknown = Tools.getInformain(INTEREST_CATALOG_UNKNOWN, "",
				mContext);

		List<Interest> maleM = InterestByGender.stringToList(male);
		List<Interest> femaleM = InterestByGender.stringToList(female);
		List<Interest> unknownM = InterestByGender.stringToList(unknown);
		InterestByGender interestByGender = new InterestByGender();
		interestByGender.setManInterests(maleM);
		interestByGender.setWomenInterests(femaleM);
		interestByGender.setUnknownInterests(unknownM);
		return interestByGender;
	}

	private void saveInterestCatalogFromDownloadData(
			InterestByGender interestByGender) {
		// The hash is saved last because a non-minus-one hash switches getInterestCatalog to the
		// stored lists. Writing the lists first means that switch happens only after they exist.
		int hashCode = interestByGender.getHashCode();
		LogTools.d(TAG, "save downloaded interest catalog, hash code = "
				+ hashCode);
		String maleStr, femaleStr, unknownStr;
		maleStr = InterestByGender.listToString(interestByGender
				.getManInterests());
		femaleStr = InterestByGender.listToString(interestByGender
				.getWomenInterests());
		unknownStr = InterestByGender.listToString(interestByGender
				.getUnknownInterests());

		// A null list string leaves the earlier stored value for that gender in place.
		if (maleStr != null) {
			Tools.setInformain(INTEREST_CATALOG_MALE, maleStr, mContext);
		}
		if (femaleStr != null) {
			Tools.setInformain(INTEREST_CATALOG_FEMALE, femaleStr, mContext);
		}
		if (unknownStr != null) {
			Tools.setInformain(INTEREST_CATALOG_UNKNOWN, unknownStr, mContext);
		}
		// 需要在最后更新hash值
		saveHashCode(hashCode);
	}

	/**
	 * Writes each element followed by '#', e.g. {a, b} becomes "a#b#" in HashSet iteration order,
	 * and an empty set becomes "". getCustomInterest reverses this.
	 */
	private void saveCustomInterestToLocal(Set<String> set) {
		Iterator<String> iterator = set.iterator();
		final StringBuffer sb = new StringBuffer();
		while (iterator.hasNext()) {
			String str = iterator.next();
			sb.append(str).append("#");
		}
		Tools.setInformain(INTEREST_CUSTOM, sb.toString(), mContext);
	}
	
	private void downloadInterestImage(final InterestByGender t) {
		LogTools.d(TAG, "start download image");
		// The runnable's constructor runs here, on the calling thread, and sets up the shared
		// DownloadManager. The download itself starts when the handler runs the posted task.
		NContext.getInstance().getHandler().postDelayed(new DownloadImageRunnable(t), 0L);
	}

	public int getHashCode() {
		int hashCode = Tools.getInformain(INTEREST_HASH_CODE, -1, mContext);
		LogTools.e(TAG, "getHashCode = " + hashCode);
		return hashCode;
	}

	private void saveHashCode(int hashCode) {
		Tools.setInformain(INTEREST_HASH_CODE, hashCode, mContext);
	}

	/**
	 * Each '#' piece is "name,flag". The flag is parsed as an int for the selected state, e.g.
	 * "X,1#Y,0" gives X selected 1 and Y selected 0. Path and colour come from the maps keyed by
	 * name, and pathType is set to 0.
	 */
	private List<Interest> strToList(String predata) {
		List<Interest> list = new ArrayList<Interest>();
		String[] pieces = predata.split("#");
		for (int i = 0; i < pieces.length; i++) {
			String[] info = pieces[i].split(",");
			Interest interest = new Interest();
			interest.setName(info[0]);
			// 名字和关键字一样，直接通过get，获得图片的资源名
			interest.setPath(mImageMap.get(info[0]));
			interest.setPathType(0);
			interest.setSelected(Integer.valueOf(info[1]));
			interest.setColor(mColorMap.get(info[0]));
			list.add(interest);
		}
		return list;
	}

	/**
	 * Guarded by mImageMap, so the maps and static strings load once per instance.
	 */
	private void initImage() {
		if (mImageMap == null) {
			MALESTR = mContext.getString(R.string.interest_catalog_predata_male);
			FEMALESTR = mContext.getString(R.string.interest_catalog_predata_female);
			UNKNOWNSTR = mContext.getString(R.string.interest_catalog_predata_unknown);

			mImageMap = new HashMap<String, String>();
			mImageMap.put(mContext.getString(R.string.interest_catalog_name_caijing), "interest_caijing");
			mImageMap.put(mContext.getString(R.string.interest_catalog_name_jiankang), "interest_jiankang");
			mImageMap.put(mContext.getString(R.string.interest_catalog_name_junshi), "interest_junshi");
			mImageMap.put(mContext.getString(R.string.interest_catalog_name_keji), "interest_keji");
			mImageMap.put(mContext.getString(R.string.interest_catalog_name_lvyou), "interest_lvyou");
			mImageMap.put(mContext.getString(R.string.interest_catalog_name_meitu), "interest_meitu");
			mImageMap.put(mContext.getString(R.string.interest_catalog_name_nvxing), "interest_nvxing");
			mImageMap.put(mContext.getString(R.string.interest_catalog_name_qiche), "interest_qiche");
			mImageMap.put(mContext.getString(R.string.interest_catalog_name_shishang), "interest_shishang");
			mImageMap.put(mContext.getString(R.string.interest_catalog_name_shishi), "interest_shishi");
			mImageMap.put(mContext.getString(R.string.interest_catalog_name_tiyu), "interest_tiyu");
			mImageMap.put(mContext.getString(R.string.interest_catalog_name_wenhua), "interest_wenhua");
			mImageMap.put(mContext.getString(R.string.interest_catalog_name_yule), "interest_yule");
			mImageMap.put(mContext.getString(R.string.interest_catalog_name_gaoxiao), "interest_gaoxiao");
			mImageMap.put(mContext.getString(R.string.interest_catalog_name_meishi), "interest_meishi");

			mColorMap = new HashMap<String, String>();
			mColorMap.put(mContext.getString(R.string.interest_catalog_name_caijing), "#bbba5f");
			mColorMap.put(mContext.getString(R.string.interest_catalog_name_jiankang), "#78b55f");
			mColorMap.put(mContext.getString(R.string.interest_catalog_name_junshi), "#e75858");
			mColorMap.put(mContext.getString(R.string.interest_catalog_name_keji), "#7e8eeb");
			mColorMap.put(mContext.getString(R.string.interest_catalog_name_lvyou), "#52919a");
			mColorMap.put(mContext.getString(R.string.interest_catalog_name_meitu), "#cd7c7c");
			mColorMap.put(mContext.getString(R.string.interest_catalog_name_nvxing), "#ac78d0");
			mColorMap.put(mContext.getString(R.string.interest_catalog_name_qiche), "#7390c1");
			mColorMap.put(mContext.getString(R.string.interest_catalog_name_shishang), "#ac79c4");
			mColorMap.put(mContext.getString(R.string.interest_catalog_name_shishi), "#52919a");
			mColorMap.put(mContext.getString(R.string.interest_catalog_name_tiyu), "#58c47b");
			mColorMap.put(mContext.getString(R.string.interest_catalog_name_wenhua), "#8aad5e");
			mColorMap.put(mContext.getString(R.string.interest_catalog_name_yule), "#c2975b");
			mColorMap.put(mContext.getString(R.string.interest_catalog_name_gaoxiao), "#d98cb6");
			mColorMap.put(mContext.getString(R.string.interest_catalog_name_meishi), "#4fbabe");
		}
	}

	/**
	 * Downloads the images of the unknown-gender interests one at a time. Each run queues the task
	 * at mIndex, and the success or failure listener calls continueDownload, which either posts
	 * this runnable again for the next index or ends the catalog update.
	 */
	class DownloadImageRunnable implements Runnable {
		int mIndex = 0;
		List<Interest> mList;
		DownloadManager mDownloadMgr;
		boolean mHasError = false;
		InterestByGender mInterestByGender;

		public DownloadImageRunnable(InterestByGender interestByGender) {
			mInterestByGender = interestByGender;
			mList = new ArrayList<Interest>();
			// Copies the unknown-gender list. Each interest's path is used as the download URL in
			// run.
			mList.addAll(interestByGender.getUnknownInterests());

			DownloadConfig.Builder builder = new DownloadConfig.Builder(mContext);
			String path = DirUtils.getInterestImageDir(mContext);
			builder.setDownloadSavePath(path);
			// Allows up to three threads, though this runnable queues only one task at a time.
			builder.setMaxDownloadThread(3);
			builder.setDownloadTaskIDCreator(new IDCreate());
			mDownloadMgr = DownloadManager.getInstance();
			mDownloadMgr.init(builder.build());
		}

		@Override
		public void run() {
			DownloadTask downloadTask = new DownloadTask();
			// mIndex is in range on the first run because downloadInterestImage is called only
			// when the unknown list is non-empty.
			downloadTask.setUrl(mList.get(mIndex).getPath());
			downloadTask.setName(mList.get(mIndex).getName());
			mDownloadMgr.addDownloadTask(downloadTask,
					new DownloadListener() {

						@Override
						public void onDownloadUpdated(
								DownloadTask downloadTask, long finishedSize,
								long speed) {

						}

						@Override
						public void onDownloadSuccessed(
								DownloadTask downloadTask) {
							LogTools.e(TAG, "download interest image success, name = "+ downloadTask.getName()+", url = "+downloadTask.getUrl());
							continueDownload(false);
						}

						@Override
						public void onDownloadStart(DownloadTask downloadTask) {

						}

						@Override
						public void onDownloadResumed(DownloadTask downloadTask) {

						}

						@Override
						public void onDownloadRetry(DownloadTask downloadTask) {

						}

						@Override
						public void onDownloadPaused(DownloadTask downloadTask) {

						}

						@Override
						public void onDownloadFailed(DownloadTask downloadTask) {
							// mList.get(mIndex) still names the failed task here, because
							// continueDownload has not advanced the index yet.
							LogTools.e(TAG, "download interest image failed, name = "+ mList.get(mIndex).getName()+", url = "+downloadTask.getUrl());
							continueDownload(true);
						}

						@Override
						public void onDownloadCanceled(DownloadTask downloadTask) {

						}
					});

		}

		/**
		 * Example with three images: the first two successes move mIndex to 1 and 2 and repost;
		 * the third makes it 3, so the catalog and hash are saved and onSuccess fires. The first
		 * failure ends everything at once: later images are skipped, nothing is saved, and the old
		 * hash stays, so a later update with the same catalog is not treated as unchanged.
		 */
		private void continueDownload(boolean hasError) {
			++mIndex;
			if (hasError || mIndex >= mList.size()) {
				if (hasError) {
					// On failure nothing is saved.
					mUpdateInterestCatalogCallback.onFailed(-1, null);
				} else {
					saveInterestCatalogFromDownloadData(mInterestByGender);
					mUpdateInterestCatalogCallback.onSuccess(null);
				}
				mUpdateInterestCatalogCallback = null;
				mInterestByGender = null;
				mList = null;
			}else {
				NContext.getInstance().getHandler().postDelayed(this, 0L);
			}
		}

		/**
		 * Uses each task's own id as its download id.
		 */
		public class IDCreate implements DownloadTaskIDCreator {

			@Override
			public String createId(DownloadTask downloadTask) {
				return downloadTask.getId();
			}
		}
	}

	/**
	 * Needs initImage to have run on this instance, through getColor or the bundled-catalog path,
	 * to fill mImageMap.
	 */
	public String getImagePathName(String name) {
        return mImageMap.get(name);
    }


}
