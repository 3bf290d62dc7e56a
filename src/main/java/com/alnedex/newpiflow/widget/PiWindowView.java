/*
 * Builds and manages one page of the news flow inside a StrenchListview parent. setTTData turns
 * each PiDataItem into an ItemView, tags the view with its item, wires click and long-click
 * handlers and adds it to the parent. Measure and Layout then size and place each child at its
 * item's coordinates, shifted down by the page's top offset. The two detach methods take the views
 * back out of the parent, hand full-width type-5 banners to AdTopDataPool, and end in release,
 * which nulls mContext and mPiData. The static lastClick debounces item taps across every page,
 * and taps and long-clicks are ignored unless PiScrollView.isCanClick is set.
 */
package com.alnedex.newpiflow.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.hwread.dep.R;
import com.alnedex.newpiflow.NewsDetailActivity;
import com.alnedex.newpiflow.activity.WebActivity;
import com.alnedex.newpiflow.controller.AdTopDataPool;
import com.alnedex.newpiflow.model.DataPool;
import com.alnedex.newpiflow.model.PiData;
import com.alnedex.newpiflow.model.PiDataItem;
import com.alnedex.newpiflow.model.TopFlownewsInfo;
import com.alnedex.newpiflow.tools.TextViewTools;
import com.alnedex.newpiflow.tools.ToastTools;
import com.alnedex.newpiflow.widget.iv.PiImageView;
import com.alnedex.newpiflow.widget.other.FirstCollectionPopupWindow;
import com.alnedex.se.model.FlowNews;
import com.alnedex.se.tools.BitmapCommonUtils;
import com.alnedex.se.tools.BitmapTools;
import com.alnedex.se.tools.ContextUtil;
import com.alnedex.se.tools.DensityUtil;
import com.alnedex.se.tools.DeviceConfig;
import com.alnedex.se.tools.GetFileMD5;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.StringTools;
import com.alnedex.se.tools.Tools;
import com.android.volley.VolleyError;
import com.alnedex.se.volley.toolbox.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint("NewApi")
public class PiWindowView {

	/**
	 * Static, so the one-second tap debounce in ClickItemListener is shared by every page: a tap
	 * on one page blocks a tap on another for that second.
	 */
	public static long lastClick = 0;
	/**
	 * Per-page time of the last accepted long-click, used for the two-second gap in
	 * collectionLongClick.
	 */
	long clickLongTime =0;
	/**
	 * Sizes in dp; getView converts them with DensityUtil.dip2px and sets them as pixel sizes.
	 */
	private final float titleS = 15f;
	private final float srcS = 10f;
	private final float snapS = 11f;

	/**
	 * Set by Measure only when the page has at least one child; read by isContainMe as the page's
	 * span height.
	 */
	public int mWidth;
	public int mHeight;
	public PiData mPiData;
	/**
	 * Each entry's tag is its PiDataItem, and Layout, Measure and the detach methods cast that tag
	 * without a null check.
	 */
	public ArrayList<ItemView> mChilds;
	private Context mContext;
	private StrenchListview mParent;
	private LayoutInflater mInflater;
	private int mCameraDistance;
	private int theme;

	private FirstCollectionPopupWindow firstCollectionPopupWindow;
	private int paddingTop;
	private int currentTheme;
	private ImageLoader imageLoader;
	/**
	 * Background palette for night-theme text items, picked by count modulo its length. For
	 * example, count 17 gives index 17 % 15 = 2, which is "#e75858".
	 */
	private String[] bgcolors = new String[]{
			"#bbba5f", "#78b55f", "#e75858", "#7e8eeb", "#d98cb6",
			"#52919a", "#cd7c7c", "#ac78d0", "#7390c1", "#ac79c4",
			"#52919a", "#58c47b", "#8aad5e", "#4fbabe", "#c2975b"};
	/**
	 * Incremented once per getView call, so successive text items step through bgcolors.
	 */
	private int count;
	/**
	 * Created only for the item that shows the prompt and added to the parent next to it. It is
	 * nulled when tapped, so Layout and the detach methods skip it afterwards.
	 */
	private TextView iknowBtn;
	/**
	 * Consumed by the first full-width item in setTTData and then set to false, so at most one
	 * prompt appears per page.
	 */
	private boolean showPrompt;

	/**
	 * The parent must already have a context. Its camera distance and shared popup are read here
	 * once and reused for every child this page builds.
	 */
	public  PiWindowView(StrenchListview parent, ImageLoader imageLoader,
						 int currentTheme, boolean showPrompt) {
		this.imageLoader = imageLoader;
		mParent = parent;
		mContext = parent.getContext();
		mInflater = LayoutInflater.from(mContext);
		mChilds = new ArrayList<ItemView>();
		mCameraDistance = parent.getResources().getDimensionPixelSize(R.dimen.camera_distance);
		this.firstCollectionPopupWindow = parent.getFirstCollectionPopupWindow();
		this.currentTheme = currentTheme;
		this.showPrompt = showPrompt;
	}

	public void onDetacheFromWindow() {
		LogTools.showLogA("移除子view"+" mPiData:"+mPiData+" mChilds:"+mChilds.size());
		// A null mPiData means no data was set or release already ran, so there is nothing to
		// undo.
		if (mPiData == null || mChilds == null) {
		} else {
			for (View childView : mChilds){
				// Drops any hardware layer before the view leaves the parent. The same API > 14
				// guard is used wherever layer, pivot or camera calls appear.
				if (Build.VERSION.SDK_INT > 14) {
					childView.setLayerType(View.LAYER_TYPE_NONE, null);
				}
				final PiDataItem item = (PiDataItem) childView.getTag();
				// The image is cleared before either branch below, so a banner handed to the pool
				// also keeps no drawable.
				releaseItemBitmap(item);

				// A type-5 banner wider than half the screen, for example wider than 540 px on a
				// 1080 px device, is kept alive rather than torn down.
				if(item.getNewsinfo().getType()==5&&item.getBanner()==1&&item.width>DeviceConfig.getDeviceWidth()/2){
					LogTools.showLogB("移除时有置顶通栏：");
					mParent.removeView(childView);
					// The view keeps its tag and is stored with its height and news info, so it
					// can be reused through AdTopDataPool.
					TopFlownewsInfo flownewsInfo=new TopFlownewsInfo(childView,item.height,item.getNewsinfo());
					AdTopDataPool.getInstance(mContext).addAdTop(flownewsInfo);
				}else {
					mParent.removeView(childView);
					childView.setTag(null);
					childView.destroyDrawingCache();
					// Frees the bitmap in the parent's cache under the same URL and size key that
					// saveToDiskCache uses to read it.
					mParent.recycleBitmap(item.composeUrl(),item.ivWidth,item.ivHeight);
				}
			}
			if (iknowBtn != null) {
				mParent.removeView(iknowBtn);
			}
			// release must come last: it clears mChilds and nulls mPiData, which the loop above
			// still reads.
			release();
		}
	}

	/**
	 * Unhooks the drawable's callback so it no longer points at the image view, empties the view,
	 * and drops the item's link to it. If no image view is set, only the link is cleared.
	 */
	public void releaseItemBitmap(PiDataItem item){
		PiImageView imageView = item.getIv();
		if (null != imageView){
			Drawable drawable = imageView.getDrawable();
			if (null != drawable){
				drawable.setCallback(null);
				imageView.setImageDrawable(null);
			}
		}
		item.setIv(null);
	}

	/**
	 * Same removal as onDetacheFromWindow, but it keeps each item's image, tag and cached bitmap.
	 * It still ends in release, so the page cannot be laid out again.
	 */
	public void onDetacheFromWindowStayBitmap() {
		LogTools.showLogA("移除子view");
		if (mPiData == null) {
		} else {

			if (mChilds != null) {
				for (View childView : mChilds) {
					if (Build.VERSION.SDK_INT > 14) {
						childView.setLayerType(View.LAYER_TYPE_NONE, null);
					}
					PiDataItem item= (PiDataItem) childView.getTag();
					if(item.getNewsinfo().getType()==5&&item.getBanner()==1&&item.width>DeviceConfig.getDeviceWidth()/2){
						LogTools.showLogB("移除时有置顶通栏：");
						mParent.removeView(childView);
						TopFlownewsInfo flownewsInfo=new TopFlownewsInfo(childView,item.height,item.getNewsinfo());
						AdTopDataPool.getInstance(mContext).addAdTop(flownewsInfo);
					}else {
					mParent.removeView(childView);
					}
					if (iknowBtn != null) {
						mParent.removeView(iknowBtn);
					}
				}
			}
			release();
		}
	}


	/**
	 * Deletes depth-first: files directly, and directories only after their children. When
	 * listFiles returns null it is handled like an empty directory, a path that is neither a file
	 * nor a directory is left alone, and every delete result is ignored.
	 */
	public static void delete(File file) {

		if (file.isFile()) {
			file.delete();
			return;
		}

		if (file.isDirectory()) {
			File[] childFiles = file.listFiles();
			if (childFiles == null || childFiles.length == 0) {
				file.delete();
				return;
			}

			for (int i = 0; i < childFiles.length; i++) {
				delete(childFiles[i]);
			}
			file.delete();
		}

	}


	/**
	 * Must run before release, because it reads mPiData. It empties the bitmapCache directory,
	 * writes the flow JSON to flow.txt in the cache dir, stores its ctm under "saveCTM", and then
	 * writes each displayed item's bitmap to a file named by the MD5 of its URL.
	 */
	public void saveToDiskCache() {
		FlowNews lastNews = mPiData.getFlowNews();
		String cachePath = BitmapCommonUtils.getDiskCacheDir(mContext, "bitmapCache");
		File file = new File(cachePath);
		if(file.exists()) {
			// The old directory is removed first, so afterwards it holds only this page's images.
			delete(file);
		}
		try {
			StringTools.saveJsonStrToFile(lastNews.toString(), mContext.getCacheDir() + File.separator + "flow.txt");
			Tools.setInformain("saveCTM", lastNews.getCtm(), mContext);
		} catch (IOException e) {
			LogTools.showLogB("save last page error");
		}

		for (PiDataItem item : mPiData.items) {
			if (item.getIv() != null) {
				// Only bitmaps still in the parent's memory cache are written; an item whose
				// bitmap is missing is skipped.
				Bitmap bitmap = mParent.getBitmapFromCache(item.composeUrl(),item.ivWidth,item.ivHeight);
				if(bitmap != null) {
					try {
						BitmapTools.saveBitmap(BitmapCommonUtils.getDiskCacheDir(mContext, "bitmapCache" + File.separator + GetFileMD5.getMD5Str(item.composeUrl())), bitmap);
					} catch (IOException e) {
						LogTools.showLogB("save last page bitmap error");
					}
				}
			}
		}

	}

	public void Layout(int l, int t, int r, int b) {
		// The top offset is stored here and later read by getPaddingTop and isContainMe.
		paddingTop = t;

		for (View child : mChilds) {
			PiDataItem item = (PiDataItem) child.getTag();
			// Item coordinates are relative to the page. For example, x=0, y=300, width=540,
			// height=400 with t=2000 places the child at (0, 2300, 540, 2700).
			child.layout(item.x, item.y + t, item.x + item.width, item.y + t
					+ item.height);
			if (((ItemView) child).isShowPrompt() && iknowBtn != null) {
				// Puts the button 21 dp in from the item's right and bottom edges. It spans 85−21
				// = 64 dp by 51−21 = 30 dp, which matches its LayoutParams in initIknowBtn.
				iknowBtn.layout(item.x + item.width
								- DensityUtil.dip2px(mContext, 85),
						item.y + t + item.height
								- DensityUtil.dip2px(mContext, 51),
						item.x + item.width
								- DensityUtil.dip2px(mContext, 21),
						item.y + t + item.height
								- DensityUtil.dip2px(mContext, 21));
			}
		}
	}

	/**
	 * y is the scroll offset, and the visible window is [y, y + device height]. The result is true
	 * when either window edge lies inside [paddingTop, paddingTop + mHeight]. Example: paddingTop
	 * 2000, mHeight 1800, height 1920 and y=1000 put the bottom edge at 2920, inside the page, so
	 * true. A page lying strictly between both window edges returns false.
	 */
	public boolean isContainMe(int y) {
		int top = y;
		int bottom = y + DeviceConfig.getDeviceHeight();
		if ((top < getPaddingTop()) || (top > (getPaddingTop() + mHeight))) {
			if ((bottom < getPaddingTop()) || (bottom > (getPaddingTop() + mHeight))) {
				return false;
			}
		}
		return true;
	}

	public int getPaddingTop() {
		return paddingTop;
	}

	public void reloadImg() {
		for (ItemView view : mChilds) {
			view.loadBitmap();
		}
	}
	
	public void changeTheme(int theme){
		for (ItemView view : mChilds) {
			view.changeTheme(theme);
		}
	}

	@SuppressLint("NewApi")
	public void Measure(int parentWidth, int parentHeight) {
		// mWidth and mHeight are assigned inside the loop, so a page with no children keeps its
		// previous values.
		for (View child : mChilds) {
			mWidth = parentWidth;
			mHeight = parentHeight;
			PiDataItem itme = (PiDataItem) child.getTag();
			child.measure(
					View.MeasureSpec.makeMeasureSpec(itme.width,
							View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(itme.height,
							View.MeasureSpec.EXACTLY));

			// Centring the pivot makes the long-click popup's pivotY offset start from the item's
			// middle.
			if (Build.VERSION.SDK_INT > 14) {
				child.setPivotX(child.getMeasuredWidth() / 2);
				child.setPivotY(child.getMeasuredHeight() / 2);
			}
		}
	}

	public void setTTData(PiData data) {
		mPiData = data;
		// With null data nothing is built, and both detach methods later return without doing
		// anything.
		if (mPiData != null) {
			LogTools.showLog("lhc", "setTTData piData:" + data.items);
			Iterator<PiDataItem> iterator = mPiData.items.iterator();
			if (iterator.hasNext()) {
				// Runs once per page, before the first ItemView is built, and only when there is
				// at least one item.
				DeviceConfig.resetLanguage(mContext);
				for (final PiDataItem item : mPiData.items) {
					View view;
					if (item.width > DeviceConfig.getDeviceWidth() / 2) {

						// Only the first full-width item shows the new-user prompt, and it
						// owns iknowBtn.
						if (showPrompt) {
							view = new ItemView(mContext, item, imageLoader,
									currentTheme, true);
							initIknowBtn((ItemView) view);
							showPrompt = false;
						} else {
							view = new ItemView(mContext, item, imageLoader,
									currentTheme, false);
						}

					} else {
						view = new ItemView(mContext, item, imageLoader, currentTheme, false);
					}
					view.setTag(item);
					// Each listener holds its own item, so a tap opens the item it was built for.
					view.setOnClickListener(new ClickItemListener(item));
					collectionLongClick(item, (ItemView) view, mParent, this);
					if (Build.VERSION.SDK_INT > 14) {
						// Uses the camera distance read in the constructor for every child.
						view.setCameraDistance(mCameraDistance);
					}
					mChilds.add((ItemView) view);
					mParent.addView(view);
					// The button is added after its item so it sits above it. The parent check
					// keeps it from being added twice.
					if (iknowBtn != null && iknowBtn.getParent() == null) {
						mParent.addView(iknowBtn);
					}
				}
			}
		}
	}

	/**
	 * Builds a 64×30 dp white-text button. A tap tells its item to stop showing the prompt,
	 * removes the button and nulls the field.
	 */
	private void initIknowBtn(final ItemView itemView) { // 添加新手引导
		iknowBtn = new TextView(mContext);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				DensityUtil.dip2px(mContext, 64),
				DensityUtil.dip2px(mContext, 30));
		iknowBtn.setLayoutParams(lp);
		iknowBtn.setGravity(Gravity.CENTER);
		iknowBtn.setBackgroundResource(R.drawable.main_iknow_btn_bg);

		TextViewTools.setTextViewSizeByComplexUnitPx(mContext, iknowBtn, 14f);
		iknowBtn.setTextColor(Color.WHITE);
		iknowBtn.setText(R.string.main_iknow_btn);
		iknowBtn.setPadding(0, DensityUtil.dip2px(mContext, 5), 0, 0);
		iknowBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				itemView.disShowPrompt();
				mParent.removeView(iknowBtn);
				iknowBtn = null;
			}
		});
	}

	private void collectionLongClick(final PiDataItem dataItem, final ItemView itemView, final View mParent, final PiWindowView mView){
		itemView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
					// At most one popup per 2 seconds per page. Math.abs lets a clock that moved
					// backwards still pass once the gap is large. Returning true consumes the long
					// click, so its release does not also open the item.
					long lastClickTime = System.currentTimeMillis();
					// Example: long-clicks at 10000 ms and 11500 ms are 1500 ms apart, so the
					// second one is ignored.
					long timeD = Math.abs(lastClickTime - clickLongTime);
					if (PiScrollView.isCanClick && timeD > 2000) {
						clickLongTime = lastClickTime;
						LogTools.showLog("hui", itemView.getPivotY()+"-----"+itemView.getHeight()+"-------------itemView.getPivotY()-------- ");
						// The popup is lifted by the item's pivot, which is half its height after
						// Measure, plus 110 dp.
						int heightPivotY = (int) itemView.getPivotY() + DensityUtil.dip2px(mContext, 110);
						// keep the popup anchor inside the item
						if (heightPivotY > itemView.getHeight()- DensityUtil.dip2px(mContext, 20)) {
							heightPivotY = itemView.getHeight() - DensityUtil.dip2px(mContext, 20);
						}
            			// The x offset centres a 120 dp popup on the item. The negative y moves it
            			// up from the item's bottom edge. Example: height 600 px at density 3
            			// gives 300 + 330 = 630, which is clamped to 540, so the popup sits 60 px
            			// below the item's top.
            			firstCollectionPopupWindow.showAsDropDown(itemView, (itemView.getWidth()-DensityUtil.dip2px(mContext, 120))/2, -heightPivotY);
						// The popup is told which view and item it acts on only after it is shown.
						firstCollectionPopupWindow.setCurrentItemView(itemView);
						firstCollectionPopupWindow.setDataItem(dataItem);
						LogTools.showLog("hui", "-----"+itemView.getHeight()/2);
					}
				return true;
			}
		});
	}


	/**
	 * 查看json数据代码。
	 */
	private void debugLong(final PiDataItem dataItem, View itemView) {
		// Shows the item's raw news info in a dialog. It returns false, so the long-click is not
		// consumed.
		itemView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (PiScrollView.isCanClick) {
					LogTools.showLog("Newsinfo", "info:" + dataItem.getNewsinfo().toString());
					android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
					builder.setTitle(R.string.piwindow_json_test).setMessage(dataItem.getNewsinfo().toString());
					builder.create().show();
				}
				return false;
			}
		});
	}

	/**
	 * Action 1 opens WebActivity with the link and ad fields. Actions 0 and 2 open
	 * NewsDetailActivity with the item's fields, the saved theme and the whole flow list. Any
	 * other action shows an error toast.
	 */
	private void clickByAction(PiDataItem dataItem){
		try {
			if (1 == dataItem.getNewsinfo().getAction()) {
				Intent intent = new Intent(mContext, WebActivity.class);
				intent.putExtra("web_url", dataItem.getNewsinfo().getLinkUrl());
				intent.putExtra("ua", dataItem.getNewsinfo().getUa());
				intent.putExtra("rf", dataItem.getNewsinfo().getRf());
				intent.putExtra("bp", dataItem.getNewsinfo().getBp());
				intent.putExtra("opw", dataItem.getNewsinfo().getOpw());
				intent.putExtra("type", dataItem.getNewsinfo().getType());
				intent.putExtra("id", dataItem.getNewsinfo().getId());
				intent.putExtra("page", 1);
				// The web path sends the news info id as both "id" and "adid"; the detail path
				// sends dataItem.id instead.
				intent.putExtra("adid",dataItem.getNewsinfo().getId());
				intent.putExtra("KEY_ISADUPDATE",true);
				ContextUtil.startActivity(mContext, intent);
			} else if (0 == dataItem.getNewsinfo().getAction() ||
					2 == dataItem.getNewsinfo().getAction()) {
				String id = dataItem.id;
                Intent intent = new Intent(mContext, NewsDetailActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("title", dataItem.title);
                intent.putExtra("time", dataItem.time);
                intent.putExtra("src", dataItem.src);
                intent.putExtra("theme", Tools.getInformain("theme", PiScrollView.THEME_WHITE, mContext));
                intent.putExtra("currentInfo", dataItem.getNewsinfo());
                // The detail screen receives every flow item held in DataPool, not just the tapped
                // one.
                intent.putParcelableArrayListExtra("flowNews", DataPool.newInstance().getFlowNews());
				intent.putExtra("apper", dataItem.isNoLick());
                LogTools.showLog("zjj", "click news id:" + id + " title:" + dataItem.title + " time:" + dataItem.time + " src:" + dataItem.src);

                ContextUtil.startActivity(mContext, intent);
            } else{
                ToastTools.showToast(mContext, R.string.detail_activity_type_err);
            }
        }catch (Exception e){
            LogTools.showLog("zjj" , "piwindow clickByAction error:" + e.getMessage());
        }
	}
	/**
	 * Inflates a layout by viewType: 1 is an image card with a day or night layout, 2 is an image
	 * with text, and 0 is text only. Any other viewType returns null, though count still rises.
	 */
	private View getView(final PiDataItem dataItem, int currentTheme) {
		View itemView = null;
		PiImageView newsImage = null;
		String label = dataItem.getNewsinfo().getLable();
		String time = null;
		// An empty time, or one containing the day word, is replaced by the "hot" label, so the
		// text only shows times finer than a day.
		if (StringTools.isEmpty(dataItem.time)) {
			time = mContext.getResources().getString(R.string.lable_hot);
		} else if(dataItem.time.contains(mContext.getResources().getString(R.string.detail_day)))  {
			time = mContext.getResources().getString(R.string.lable_hot);
		}else {
			time = dataItem.time;
		}

		if (1 == dataItem.viewType) {

			if (currentTheme == PiScrollView.THEME_WHITE) {
				itemView = mInflater.inflate(R.layout.item_flow_img, mParent, false);
				newsImage = (PiImageView) itemView.findViewById(R.id.image);
				if (StringTools.isNotEmpty(label)) {
					// The label stub is inflated only for a non-empty label, and in this branch
					// only in the day theme.
					ViewStub labelView = (ViewStub) itemView.findViewById(R.id.vs_label);
					labelView.inflate();
					if (labelView != null) {
						TriangleTextView labelTxt = (TriangleTextView) itemView.findViewById(R.id.label_trtv);
						labelTxt.setText(label);
						TextViewTools.setTextViewSizeByComplexUnitPx(mContext, labelTxt, 11.5f);
					}
				}
			}else if (currentTheme == PiScrollView.THEME_BLACK) {
				itemView = mInflater.inflate(R.layout.item_flow_img_night, mParent, false);
				newsImage = (PiImageView) itemView.findViewById(R.id.image);
			}


			dataItem.setIv(newsImage);
			TouchView touchView = (TouchView) itemView.findViewById(R.id.tv_flow_img_text);
			TextView title = (TextView) itemView.findViewById(R.id.text_title);
			TextView src = (TextView) itemView.findViewById(R.id.tv_src);
			TextView timeText = (TextView) itemView.findViewById(R.id.tv_time);

			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(mContext, titleS));
			src.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(mContext, srcS));
			timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(mContext, srcS));

			int lengthString = dataItem.title.length();
			// Titles longer than 12 characters may wrap to two lines. A banner is forced back to
			// one line below.
			if (lengthString > 12) {
				title.setMaxLines(2);
			} else {
				title.setMaxLines(1);
			}

			title.setText(dataItem.title.trim());
			src.setText(dataItem.src);
			timeText.setText(time);
			// The image is fixed at ivWidth×ivHeight, the same size passed to imageLoader in
			// displayImgByflowmode.
			newsImage.setLayoutParams(new FrameLayout.LayoutParams(
					dataItem.ivWidth, dataItem.ivHeight));
			if (dataItem.getBanner() == 1) {
				title.setMaxLines(1);
			}
			displayByType(dataItem, itemView);
			displayImgByflowmode(dataItem, newsImage);


		} else if (2 == dataItem.viewType) {
			itemView = mInflater.inflate(R.layout.item_flow_img_text, mParent, false);

			String curTitle = dataItem.title;
			String curSrc = dataItem.src;

			if (StringTools.isNotEmpty(label)) {
				ViewStub labelView = (ViewStub) itemView.findViewById(R.id.vs_label);
				labelView.inflate();
				if (labelView != null) {
					TriangleTextView labelTxt = (TriangleTextView) itemView.findViewById(R.id.label_trtv);
					labelTxt.setText(label);
					TextViewTools.setTextViewSizeByComplexUnitPx(mContext, labelTxt, 11.5f);
				}
			}

			newsImage = (PiImageView) itemView.findViewById(R.id.image);
			TouchView touchView = (TouchView) itemView.findViewById(R.id.tv_flow_img_text);
			dataItem.setIv(newsImage);
			TextView title = (TextView) itemView.findViewById(R.id.text_title);
			TextView src = (TextView) itemView.findViewById(R.id.tv_src);
			TextView timeText = (TextView) itemView.findViewById(R.id.tv_time);
			ImageView likeIView = (ImageView) itemView.findViewById(R.id.iv_fav);

			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(mContext, titleS));
			// Source and time use srcS−1, which is 9 dp, in this layout.
			src.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(mContext, srcS-1));
			timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(mContext, srcS-1));

			title.setText(curTitle.trim());
			src.setText(curSrc);
			timeText.setText(time);
			newsImage.setLayoutParams(new RelativeLayout.LayoutParams(
					dataItem.ivWidth, dataItem.ivHeight));

			if (dataItem.getBanner() == 1) {
				title.setMaxLines(1);
			}
			displayByType(dataItem, itemView);
			displayImgByflowmode(dataItem, newsImage);

		} else if (0 == dataItem.viewType) {
			if (currentTheme == PiScrollView.THEME_WHITE) {
				itemView = mInflater.inflate(R.layout.item_flow_text_day, mParent, false);
				final TextView title = (TextView) itemView.findViewById(R.id.text_title);
				final TextView sinkSnip = (TextView) itemView.findViewById(R.id.sinktext_snap);
				final TextView timeText = (TextView) itemView.findViewById(R.id.tv_time);
				final TouchView touchView = (TouchView) itemView.findViewById(R.id.tv_flow_img_text);
				final TextView src = (TextView) itemView.findViewById(R.id.tv_src);
				ImageView likeIView = (ImageView) itemView.findViewById(R.id.iv_fav);

				title.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(mContext, titleS));
				sinkSnip.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(mContext,snapS));
				timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(mContext, srcS));
				src.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(mContext, srcS));
				int srcColor = Color.parseColor("#999999");
				int sinkSnipsColo = Color.parseColor("#666666");

				sinkSnip.setTextColor(sinkSnipsColo);
				title.setTextColor(Color.parseColor("#3f3f3f"));
				timeText.setTextColor(srcColor);
				src.setTextColor(srcColor);
				if (StringTools.isNotEmpty(dataItem.snippet)) {
					// The HTML snippet is shown as plain text. An empty snippet falls back to the
					// title.
					String sink = Html.fromHtml(dataItem.snippet.trim()).toString();
					sinkSnip.setText(sink);
				} else {
					sinkSnip.setText(dataItem.title);
				}
				title.setText(dataItem.title);
				timeText.setText(time);
				src.setText(dataItem.src);
			}else if (currentTheme == PiScrollView.THEME_BLACK) {
				itemView = mInflater.inflate(R.layout.item_flow_text, mParent, false);
				if (StringTools.isNotEmpty(label)) {
					ViewStub labelView = (ViewStub) itemView.findViewById(R.id.vs_label);
					labelView.inflate();
					if (labelView != null) {
						TriangleTextView labelTxt = (TriangleTextView) itemView.findViewById(R.id.label_trtv);
						labelTxt.setText(label);
						TextViewTools.setTextViewSizeByComplexUnitPx(mContext, labelTxt, 11.5f);
					}
				}
				final TextView title = (TextView) itemView.findViewById(R.id.text_title);
				final TextView timeText = (TextView) itemView.findViewById(R.id.tv_time);
				final TouchView tv = (TouchView) itemView.findViewById(R.id.tv_flow_img_text);
				final TextView src = (TextView) itemView.findViewById(R.id.tv_src);
              final TextView testPNum = (TextView) itemView.findViewById(R.id.tv_fav);
				ImageView likeIView = (ImageView) itemView.findViewById(R.id.iv_fav);

				title.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(mContext, titleS));
				src.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(mContext, srcS-1));
				timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(mContext, srcS-1));
				// Consecutive night text items get successive palette colours through count.
				tv.setBackgroundColor(Color.parseColor(bgcolors[count % bgcolors.length]));
				title.setText(dataItem.title);
				src.setText(dataItem.src);
				timeText.setText(time);
			}
		}
		// theme records the last theme used, and count advances once per built view.
		theme = currentTheme;
		count++;
		return itemView;
	}

	private void displayImgByflowmode(final PiDataItem dataItem, final PiImageView loadingIv) {
		// The image is requested at the item's display size, and the outcome is recorded with
		// setLoadBitmapOk.
		imageLoader.get(dataItem.composeUrl(), new ImageLoader.ImageListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				loadingIv.setLoadBitmapOk(false);
			}

			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				// A response without a bitmap is ignored and leaves the flag unchanged; only a
				// response carrying a bitmap sets it to true.
				if (response == null || response.getBitmap() == null) {
					return;
				}
				loadingIv.setImageBitmap(response.getBitmap());
				loadingIv.setLoadBitmapOk(true);
			}
		}, dataItem.ivWidth, dataItem.ivHeight);
	}


	/**
	 * Types 1, 2 and 3 inflate the video, voice or story stub. Any other type, including the
	 * banner type 5, inflates nothing.
	 */
	private void displayByType(PiDataItem dataItem, View itemView) {
		ViewStub viewStub = null;
		switch (dataItem.getNewsinfo().getType()) {
			case 1:

				viewStub = (ViewStub) itemView.findViewById(R.id.stub_video);
				break;
			case 2:
				viewStub = (ViewStub) itemView.findViewById(R.id.stub_voice);
				break;

			case 3:
				viewStub = (ViewStub) itemView.findViewById(R.id.stub_story);
				break;

			default:
				break;
		}
		if (viewStub != null) {
			viewStub.inflate();
		}
	}


	/**
	 * Returns the first activity for the intent whose package equals app, ignoring case, or null
	 * if none matches.
	 */
	public ResolveInfo checkApp(String app, Intent intent) {
		List<ResolveInfo> list = mContext.getPackageManager()
				.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);

		int N = list.size();

		ResolveInfo rinfo = null;

		for (int i = 0; i < N; i++) {
			if (list.get(i).activityInfo.packageName
					.equalsIgnoreCase(app)) {
				rinfo = list.get(i);
				break;
			}
		}
		return rinfo;
	}


	/**
	 * Must run at most once per data set, because it dereferences mPiData. Child views stay in the
	 * parent unless the caller removed them first.
	 */
	public void release() {
		mContext = null;
		mChilds.clear();
		mPiData.release();
		mPiData = null;
	}

	public void updateCurrentCTM() {
	}

	public void onCollect(String id, boolean isCollection, int favorCount, boolean isMain){
	}

	/**
	 * Updates the count on every child whose news id matches and shows it in tv_time with a
	 * suffix. The first matching child without tv_time ends the whole search.
	 */
	public void upCNum(String id,int cNum){
		if(mChilds != null){
			for(View v : mChilds){
				final PiDataItem dataItem= (PiDataItem) v.getTag();
				if(dataItem.getNewsinfo().getId().equals(id)){
					dataItem.getNewsinfo().setPnum(cNum);
					TextView mCNumTv = (TextView) v.findViewById(R.id.tv_time);
					if (mCNumTv!=null){
						mCNumTv.setText(cNum+ mContext.getResources().getString(R.string.p_num));
					}else {
						return;
					}
				}
			}
		}

	}

	/**
	 * Toggles the not-liked flag on each child whose news id matches, updating both the view and
	 * PiScrollView's shared list. Duplicate ids toggle once each.
	 */
	public void  onApper(String id,boolean isApper){
		if(mChilds != null){

			for (View v : mChilds) {
				final PiDataItem dataItem = (PiDataItem) v.getTag();
				if (dataItem.getNewsinfo().getId().equals(id)) {
					PiDataItem data = (PiDataItem) v.getTag();
					if (data.isNoLick()) {
						data.setNoLick(false);
						((ItemView) v).unLike(false);
						PiScrollView.delApper(id);
					} else {
						data.setNoLick(true);
						((ItemView) v).unLike(true);
						PiScrollView.addApper(id);
					}
				}
			}
		}
	}

	/**
	 * Opens the item unless under a second has passed since the last accepted tap on any page.
	 * Example: taps at 5000 ms and 5600 ms are 600 ms apart, so the second is dropped.
	 */
	private class ClickItemListener implements View.OnClickListener {

		private PiDataItem currentClickItem;

		public ClickItemListener(PiDataItem currentClickItem) {
			this.currentClickItem = currentClickItem;
		}

		@Override
		public void onClick(View v) {
			long lastClickTime = System.currentTimeMillis();
			long timeD = Math.abs(lastClickTime - lastClick);
			if (timeD > 1000 && PiScrollView.isCanClick) {
				clickByAction(currentClickItem);
				// The timestamp is taken after the activity start, so the debounce window runs
				// from when handling finished.
				lastClick = System.currentTimeMillis();
			}
		}
	}
}
