/*
 * Shows the user's collected news as a list and lets them open an item or select several items and
 * delete them. onCreate checks that the intent carries a "theme", then init runs initViews,
 * initMembers and initData in that order; initData and the later handlers need the
 * CollectionDataPool and PiflowInfoManager that initMembers creates. Pages are fetched through
 * load() into the shared CollectionDataPool, and the adapter and empty, loading and footer views
 * are updated from its callbacks. Edit mode is entered by long-pressing an item or tapping the
 * delete button, and left by the action bar X, Back or deleting the last item. The Boolean view
 * tags on the two toolbar buttons hold their state between touch events.
 */
package com.alnedex.newpiflow.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.android.app.ActionBarEx;
import com.alnedex.hwread.dep.R;
import com.alnedex.newpiflow.NewsDetailActivity;
import com.alnedex.newpiflow.PiFlowAplication;
import com.alnedex.newpiflow.biz.CollectionSkinBiz;
import com.alnedex.newpiflow.controller.CollectionDataPool;
import com.alnedex.newpiflow.tools.Graphics;
import com.alnedex.newpiflow.tools.TextViewTools;
import com.alnedex.newpiflow.tools.ToastTools;
import com.alnedex.newpiflow.uiLogic.CollectionLoadingViewLogic;
import com.alnedex.newpiflow.widget.PiScrollView;
import com.alnedex.newpiflow.widget.ToolbarContainer;
import com.alnedex.newpiflow.widget.adapter.MyCollectionAdapter;
import com.alnedex.newpiflow.widget.newsdetail.BottomLoadingHintView;
import com.alnedex.newpiflow.widget.newsdetail.CollectIconGroup;
import com.alnedex.se.BitmapUtils;
import com.alnedex.se.NContext;
import com.alnedex.se.PiflowInfoManager;
import com.alnedex.se.model.FlowNewsinfo;
import com.alnedex.se.tools.DensityUtil;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.NetWorkUtil;
import com.alnedex.se.tools.StringTools;
import com.alnedex.se.tools.Tools;

import java.util.Observable;
import java.util.Observer;

/**
 * Registers itself as the list's click, long-click and scroll listener and as the adapter's
 * selection listener, so all list interaction comes back to the methods below.
 */
public class CollectionActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		MyCollectionAdapter.SelecterListener, AbsListView.OnScrollListener {

	/**
	 * Raw "theme" extra from the intent; -1 means it was missing and the activity finishes without
	 * initialising.
	 */
	private int theme;
	private ActionBar actionBar;
	private Context context;
	private PiflowInfoManager piflowInfoManager;
	private CollectionSkinBiz skinBiz;
	/**
	 * Guards load() so repeated scroll callbacks cannot start a second request while one is
	 * running; set on start and cleared in both the success and failure callbacks.
	 */
	private boolean isLoading;
	private CollectionDataPool collectionDataPool;
	/**
	 * Last item count read from the data pool; refreshed before each decision about the empty view
	 * or the delete button.
	 */
	private int collectCount;

	private View actionbarLayoutId;
	/**
	 * True only when the intent passed checkIntent; finish, onDestroy and onSaveInstanceState
	 * check it before touching fields that init would otherwise have left null.
	 */
	private boolean passCheck;
	private String titleStr;// 显示我的收藏字符串
	private String selectedStr; // 已选择
	private String selectedNoneStr; // 未选择
	private TextView titleTv;
	private TextView selectedNumTv;
	/**
	 * True while checkboxes are shown; it blocks load-more and makes Back and the delete button
	 * act on the selection.
	 */
	private boolean isEdit;
	private MyCollectionAdapter myCollectionAdapter;

	private ListView mListView;
	long firstTime;// 用来点击以后，一秒钟内不能再点击了
 

	private TextView deleteTv;
	private TextView selectTv;
	private ToolbarContainer toolbarContainer;

	/**
	 * True outside edit mode, when a tap opens the detail page; false in edit mode, when a tap
	 * toggles the row's checkbox.
	 */
	private boolean mItemCanClick;
	private CollectIconGroup collectIconGroup;
	/**
	 * Copy of theme that picks the look: 0 gives the day icons and colors, any other value the
	 * night ones.
	 */
	private int mode;

	private ImageView noneIv;
	private TextView noneTv;
	private ProgressBar pb;
	private View listviewBack;
	private RelativeLayout newsMyfavoriteMidLy;
	private CollectionLoadingViewLogic loadingViewLogic;
	/**
	 * Set by cancelEdit so that onScroll ignores exactly one callback, because cancelEdit already
	 * calls load itself.
	 */
	private boolean isJustCancelEdit;
	private BottomLoadingHintView mBottomLoadingHintView;
	/**
	 * Tracks whether the footer is attached, so it is never added twice and removal is only tried
	 * when it is present.
	 */
	private boolean isLoadMoreBtShowing;
	/**
	 * Because onItemLongClick returns false, the list can still deliver a click for the same
	 * touch; this flag makes onItemClick skip that click once, and onItemClick clears it at the
	 * end.
	 */
	boolean isLongClick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context must be set before checkIntent, which passes it to Tools.setInformain.
		context = this;
		overridePendingTransition(R.anim.activity_anim_zoom_in,
				R.anim.activity_anim_zoom_out);
		setContentView(R.layout.my_collection_list);
 
		// When checkIntent fails it has already called finish, so none of the views, members or
		// data are set up and the activity is not added to the application's list.
		if (checkIntent()) {
			actionBar = getActionBar();

			if (actionBar != null) {
				try {
					// 设置不显示默认图标
					actionBar.setDisplayShowHomeEnabled(false);
					// 设置显示自定义标题
					actionBar.setDisplayShowCustomEnabled(true);
					LayoutInflater inflater = LayoutInflater.from(this);
					View title = inflater.inflate(
							R.layout.actionbar_custom_title, null);

					titleStr = getResources().getString(R.string.mycollection);

					ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
							ActionBar.LayoutParams.MATCH_PARENT,
							ActionBar.LayoutParams.MATCH_PARENT);

					actionBar.setCustomView(title, layout);
					titleTv = (TextView) title.findViewById(R.id.title);
					titleTv.setText(titleStr);
					titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							DensityUtil.dip2px(this, 14));
					actionbarLayoutId = title
							.findViewById(R.id.actionbarLayoutId);
					selectedNumTv = (TextView) title
							.findViewById(R.id.title_num);
					selectedNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							DensityUtil.dip2px(this, 10));
					selectedNumTv.setVisibility(View.GONE);

					// If a wallpaper bitmap is returned for this area, the action bar is made
					// transparent and the title and count badge switch to white text, with the
					// circle background behind the count.
					Rect rect = new Rect(0, 0, title.getWidth(),
							title.getHeight());
					Bitmap bp = Graphics.getWallpaper(this, rect);
					if (bp != null) {
						actionbarLayoutId.setBackgroundColor(getResources()
								.getColor(R.color.transparent));
						titleTv.setTextColor(getResources().getColor(
								R.color.white));
						selectedNumTv.setTextColor(getResources().getColor(
								R.color.white));
						selectedNumTv.setBackgroundResource(R.drawable.cicle_num);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			init();
			LogTools.showLog("collection", "              onCreate ");
			((PiFlowAplication) getApplication()).addActToList(this);
		}
	}

	private boolean checkIntent() {
		// A missing extra yields -1, which is the only value treated as "no theme"; any other int
		// becomes the mode.
		theme = getIntent().getIntExtra("theme", -1);
		if (theme == -1) {// 无传入theme
			this.finish();
		} else {
			passCheck = true;
			mode = theme;
			Tools.setInformain("theme", theme, context);
		}
		return passCheck;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the activity from showing an options menu.
		return false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Depends on initMembers having created piflowInfoManager.
		piflowInfoManager.onWindowFocusChanged(this, hasFocus);
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * loadingViewLogic is given the same event name in initViews, so the loading view's start-load
	 * event arrives here: it reloads when the network is up and otherwise shows the full-screen
	 * failure view again.
	 */
	private Observer firstLoadDataObserver = new Observer() {

		@Override
		public void update(Observable observable, Object data) {
			if (NetWorkUtil.isNetworkAvailable(CollectionActivity.this)) {
				load();
			} else {
				loadingViewLogic.showLoadingFailureFull();
			}
		}
	};

	@Override
	protected void initViews() {
		skinBiz = CollectionSkinBiz.getInstance(context);
		collectIconGroup = new CollectIconGroup(context);
		bitmapUtils = new BitmapUtils(this);

		newsMyfavoriteMidLy = (RelativeLayout) findViewById(R.id.news_myfavorite_mid_ly);

		// The footer row shows the load-more, loading and no-more-data states under the list; it
		// is 50dp high and swallows its own touches.
		mBottomLoadingHintView = new BottomLoadingHintView(this);
		mBottomLoadingHintView.setGravity(Gravity.CENTER);
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(
						this, 50));
		mBottomLoadingHintView.setLayoutParams(layoutParams);
		mBottomLoadingHintView.setClickable(false);
		mBottomLoadingHintView.setLongClickable(false);
		// 不可以点击 接收touch事件
		mBottomLoadingHintView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// return true, to consume the event
				return true;
			}
		});

		mListView = (ListView) findViewById(R.id.news_myfavorite_ListView);

		// The footer is added before setAdapter and removed right after it, so the list wraps its
		// adapter for footers; older Android versions require this before a footer can be added
		// later.
		showLoadMoreBt();

		mListView.setOnScrollListener(this);
		myCollectionAdapter = new MyCollectionAdapter(this, mode, bitmapUtils);
		myCollectionAdapter.setmSelecterListener(this);
		mListView.setAdapter(myCollectionAdapter);

		hideLoadMoreBt();

		listviewBack = findViewById(R.id.news_myfavorite_RelativeLayout);

		toolbarContainer = (ToolbarContainer) findViewById(R.id.news_myfavorite_toolbarContainer);

		noneIv = (ImageView) findViewById(R.id.news_myfavorite_none_iv);
		noneTv = (TextView) findViewById(R.id.news_myfavorite_none_tv);

		TextViewTools.setTextViewSizeByComplexUnitPx(this, noneTv, 14);

		deleteTv = (TextView) findViewById(R.id.news_myfavorite_delete_tv);
		TextViewTools.setTextViewSizeByComplexUnitPx(this, deleteTv, 9);

		// Tag true means the delete button is enabled; the touch listener reads it before
		// reacting.
		deleteTv.setTag(true);

		selectTv = (TextView) findViewById(R.id.news_myfavorite_select_tv);
		TextViewTools.setTextViewSizeByComplexUnitPx(this, selectTv, 9);

		selectTv.setVisibility(View.GONE);
		// Tag true means the button offers "select all"; false means every item is selected and it
		// offers "deselect all".
		selectTv.setTag(true);

		pb = (ProgressBar) findViewById(R.id.news_myfavorite_progressBar);

		loadingViewLogic = new CollectionLoadingViewLogic(this,
				R.layout.collection_loading_view);

		loadingViewLogic
				.setEventWhenStartLoad("COLLECTION_FIRST_START_LOAD_DATA");
		loadingViewLogic.inflateView(newsMyfavoriteMidLy);

		// This observer is removed in finish and in onDestroy.
		NContext.getInstance()
				.getNotificationCenter()
				.addObserver("COLLECTION_FIRST_START_LOAD_DATA",
						firstLoadDataObserver);

		// Applies the day or night look once, before any touch or selection code recolors the
		// toolbar buttons.
		changeCollectionMode();
		initToobarTouchListener();

	}

	private void initToobarTouchListener() {
		// One listener serves both toolbar buttons: ACTION_DOWN draws the pressed look, and
		// ACTION_UP or ACTION_CANCEL restores the normal look and performs the action. It returns
		// true only for ACTION_DOWN, so the view goes on to receive the matching up or cancel
		// event.
		View.OnTouchListener onTouchListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int viewId = v.getId();
				boolean result = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					switch (viewId) {
					case R.id.news_myfavorite_select_tv:
						// The pressed icon depends on what a release would do: select-all pressed
						// icons while the tag is true, the "all selected" pressed icons while it
						// is false.
						if ((Boolean) selectTv.getTag()) {
							
							if (mode == 0) {
								selectTv.setCompoundDrawables(null,
										collectIconGroup.getSelectDayPress(),
										null, null);
								selectTv.setTextColor(skinBiz.detail_toobar_tv_press_color_day);
							} else {
								selectTv.setCompoundDrawables(null,
										collectIconGroup.getSelectNightPress(),
										null, null);
								selectTv.setTextColor(skinBiz.detail_toobar_tv_press_color_night);
							}
						} else {

							if (mode == 0) {
								selectTv.setCompoundDrawables(
										null,
										collectIconGroup
												.getSelectOkDayPress(), null,
										null);

								selectTv.setTextColor(skinBiz
										.detail_toobar_favor_tv_color_day);

							} else {
								selectTv.setCompoundDrawables(
										null,
										collectIconGroup
												.getSelectOkNightPress(), null,
										null);

								selectTv.setTextColor(skinBiz
										.detail_toobar_favor_tv_color_night);

							}
						}

						break;
					case R.id.news_myfavorite_delete_tv:
						if ((Boolean)deleteTv.getTag()) {
							if (mode == 0) {
								deleteTv.setCompoundDrawables(null,
										collectIconGroup.getDeleteDayPress(), null, null);
								deleteTv.setTextColor(skinBiz.detail_toobar_tv_press_color_day);
							} else {
								deleteTv.setCompoundDrawables(null,
										collectIconGroup.getDeleteNightPress(), null,
										null);
								deleteTv.setTextColor(skinBiz.detail_toobar_tv_press_color_night);
							}
							// A press on an enabled delete button outside edit mode enters edit
							// mode at once. Trace: startEdit clears the selection,
							// changeUiBySelect sees 0 selected and disables delete (tag false), so
							// the ACTION_UP of the same tap skips the dialog branch.
							if(!isEdit) {
								//进入编辑模式
								startEdit(1);
								changeUiBySelect();
							}
						}
						
					default:
						break;
					}
					result = true;
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					switch (viewId) {
					case R.id.news_myfavorite_select_tv:
							// a cancelled touch only drops the pressed look
							if (event.getAction() == MotionEvent.ACTION_CANCEL) {
								if ((Boolean) selectTv.getTag()) {
									allSelect();
								} else {
									allNotSelect();
								}
								break;
							}
							// Releasing the button flips its tag and label first; clickSelectTv
							// then selects all items unless all are already selected, in which
							// case it clears them, and changeUiBySelect updates the title, count
							// and delete state.
							if (((Boolean)selectTv.getTag())) {
								selectTv.setText(R.string.collection_all_deselect);
								selectTv.setTag(false);
								
								
								if (mode == 0) {
									selectTv.setCompoundDrawables(null,
											collectIconGroup.getSelectOkDay(), null,
											null);
									selectTv.setTextColor(skinBiz
											.detail_toobar_favor_tv_color_day);
								} else {
									selectTv.setCompoundDrawables(null,
											collectIconGroup.getSelectOkNight(), null,
											null);
									selectTv.setTextColor(skinBiz
											.detail_toobar_favor_tv_color_night);
								}

							} else {
								selectTv.setText(R.string.collection_all_select);
								selectTv.setTag(true);
								if (mode == 0) {
									selectTv.setCompoundDrawables(null,
											collectIconGroup.getSelectDay(), null,
											null);
									selectTv.setTextColor(skinBiz
											.detail_toobar_tv_color_day);
								} else {
									selectTv.setCompoundDrawables(null,
											collectIconGroup.getSelectNight(), null,
											null);
									selectTv.setTextColor(skinBiz
											.detail_toobar_tv_color_night);
								}

							}
							clickSelectTv();
							changeUiBySelect();
						break;
					case R.id.news_myfavorite_delete_tv:
						// The dialog opens only on a real ACTION_UP in edit mode while delete is
						// enabled, which changeUiBySelect allows only with at least one item
						// selected.
						if ((Boolean)deleteTv.getTag()) {
							if (mode == 0) {
								deleteTv.setCompoundDrawables(null,
										collectIconGroup.getDeleteDay(), null, null);
								deleteTv.setTextColor(skinBiz.detail_toobar_tv_color_day);
							} else {
								deleteTv.setCompoundDrawables(null,
										collectIconGroup.getDeleteNight(), null,
										null);
								deleteTv.setTextColor(skinBiz.detail_toobar_tv_color_night);
							}
							if(isEdit && event.getAction() == MotionEvent.ACTION_UP) {
								showDeleteDialog(collectionDataPool.selCount());
							}
						}
						break;
					default:
						break;
					}
				}

				return result;
			}
		};

		deleteTv.setOnTouchListener(onTouchListener);
		selectTv.setOnTouchListener(onTouchListener);
	}

	private void changeCollectionMode() {

		// Mode 1 gets a black background and the night divider and icons; any other mode gets the
		// light ones.
		if (1 == mode) {// 夜间模式
			listviewBack.setBackgroundColor(Color.BLACK);
			mListView.setDivider(getResources().getDrawable(
					R.drawable.collection_listview_diviline_black));
			noneIv.setImageResource(R.drawable.icon_collection_none_night);
			noneTv.setTextColor(Color.parseColor("#8a8a8a"));
			selectTv.setTextColor(skinBiz.detail_toobar_tv_color_night);
			selectTv.setCompoundDrawables(null,
					collectIconGroup.getSelectNight(), null, null);

		} else {
			listviewBack.setBackgroundColor(Color.parseColor("#f7f7f7"));
			mListView.setDivider(getResources().getDrawable(
					R.drawable.collection_listview_diviline_withe));
			noneIv.setImageResource(R.drawable.icon_collection_none_day);
			noneTv.setTextColor(Color.parseColor("#000000"));
			selectTv.setTextColor(skinBiz.detail_toobar_tv_color_day);
			selectTv.setCompoundDrawables(null, collectIconGroup.getSelectDay(),
					null, null);

		}

		// The toolbar line and background colors come from skinBiz for both modes.
		toolbarContainer.setLineColor(skinBiz
				.detail_bottom_toobar_line_color_res);
		toolbarContainer.setBackgroundColor(skinBiz
				.detail_bottom_toobar_bg_color_res);

	}

	private BitmapUtils bitmapUtils;

	@Override
	protected void initData() {
		mItemCanClick = true;
		// Called before any load, with network or without.
		collectionDataPool.saveCollectionInfoOfNet(this);
		// With network the full loading view is shown and a page is requested; offline the cached
		// count decides between the empty view and an enabled delete button, and the failure view
		// is shown on top.
		if (NetWorkUtil.isNetworkAvailable(this)) {
			// 进提示图
			loadingViewLogic.showLoading();
			load();
		} else {
			collectCount = collectionDataPool.getCount();
			if (collectCount == 0) {
				// 不可以删除
				canNotClickDeleteTv();
				showNoneCollectView();
			} else {
				disShowNoneCollectView();
				canClickDeleteTv();
			}

			pb.setVisibility(View.GONE);
			loadingViewLogic.showLoadingFailureFull();
		}

		// The item listeners are attached only here, after the data pool exists, so a tap cannot
		// reach the pool before it is set up.
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
	}

	private void showNoneCollectView() {
		noneIv.setVisibility(View.VISIBLE);
		noneTv.setVisibility(View.VISIBLE);
	}

	private void disShowNoneCollectView() {
		noneIv.setVisibility(View.GONE);
		noneTv.setVisibility(View.GONE);

	}

	@Override
	protected void initMembers() {
		piflowInfoManager = new PiflowInfoManager(this);
		piflowInfoManager.onCreate(this);

		// Shared pool that holds the items, the selection and the edit flag; the adapter and the
		// detail page read from it.
		collectionDataPool = CollectionDataPool.getInstance(this);
		collectionDataPool.setmChangeModeCallBack(new CollectionDataPool.ChangeModeCallBack() {

			@Override
			public void changeMode() {
			}
		});

	}

	@Override
	protected void init() {
		// Order matters: initMembers creates the pool and info manager that initData and later
		// callbacks use.
		initViews();
		initMembers();
		initData();
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * from is not read. The method turns on checkboxes, clears any earlier selection so edit mode
	 * starts with nothing selected, and disables item navigation.
	 */
	private void startEdit(int from) {
		isEdit = true;
		collectionDataPool.setEdit(isEdit);
		// 确定按钮组合框显示
		selectTv.setVisibility(View.VISIBLE);
		mItemCanClick = false;
		myCollectionAdapter.showCheck(true);

		collectionDataPool.deSelectAll();
		myCollectionAdapter.notifyDataSetChanged();

		// ActionBar显示左边X
		if (actionBar != null) {
			try {
				// The action bar start icon becomes the close control that leaves edit mode; the
				// end icon is hidden.
				ActionBarEx.setStartIcon(actionBar, true, null,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// 退出编辑模式
								cancelEdit();
							}
						});
				ActionBarEx.setEndIcon(actionBar, false, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Load-more stays off in edit mode because the footer is removed and onScroll checks
		// isEdit.
		hideLoadMoreBt();
	}

	private void cancelEdit() {

		try {
			isEdit = false;
			collectionDataPool.setEdit(isEdit);
			// notifyDataSetChanged below triggers a scroll callback; this flag makes onScroll
			// ignore it, since load() is called at the end anyway.
			isJustCancelEdit = true;
			if (titleTv != null) titleTv.setText(titleStr);
			selectTv.setVisibility(View.GONE);
			// Resets the select button to its "select all" state for the next edit session.
			allSelect();
			if (selectedNumTv != null) selectedNumTv.setVisibility(View.GONE);
			myCollectionAdapter.showCheck(false);

			mItemCanClick = true;
			collectionDataPool.deSelectAll();
			myCollectionAdapter.notifyDataSetChanged();

			if (actionBar != null) {
				try {
					ActionBarEx.setStartIcon(actionBar, false, null, null);
					ActionBarEx.setEndIcon(actionBar, false, null, null);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			// With no items left, delete stays disabled even outside edit mode.
			if (collectionDataPool.getCount() == 0) {
				// 不可以删除
				canNotClickDeleteTv();
			} else {
				canClickDeleteTv();
			}

			showLoadMoreBt();
			// 重新加载
			load();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//保证所在activity只有一个
		if(System.currentTimeMillis() - firstTime > 1000) {
			if (!isLongClick) {
				if (mItemCanClick) {
						firstTime = System.currentTimeMillis();
						FlowNewsinfo flowNewsinfo = null;
						try {
							// A null item or an out-of-range index ends the click without opening
							// anything, and clears the long-click flag on the way out.
							flowNewsinfo = collectionDataPool.getItem(position);
							if(flowNewsinfo == null) {
								isLongClick = false;
								return;
							}
						} catch (ArrayIndexOutOfBoundsException e) {
							LogTools.e("CollectionActivity", e.getMessage());
							isLongClick = false;
							return;
						}
						String newsId = flowNewsinfo.getId();
						Intent intent = new Intent(CollectionActivity.this,
								NewsDetailActivity.class);
						// 标记为从收藏页面跳转
						intent.putExtra("from_where", NewsDetailActivity.FROM_COLLECTION);
						// The pool receives the chosen item and the list the detail page will use,
						// before the page is started.
						collectionDataPool.setCurrentInfo(flowNewsinfo);
						collectionDataPool.setDetailCollectionFlowNewsinfos();
						intent.putExtra("currentInfo", flowNewsinfo);
						intent.putExtra("apper", PiScrollView.isApper(newsId));
						startActivity(intent);

						// Cached so onResume and later callbacks compare against the count at the
						// time the detail page was opened.
						collectCount = collectionDataPool.getCount();
				} else {
					// In edit mode the row's own checkbox and the pool's selection are flipped
					// together, then onSelect updates the toolbar.
					CheckBox cb = (CheckBox) view
							.findViewById(R.id.news_myfavorite_checkedbox);
					if (cb.isChecked()) {
						collectionDataPool.deSelect(position);
						cb.setChecked(false);
					} else {
						collectionDataPool.select(position);
						cb.setChecked(true);
					}
					onSelect("");
				}
			}
		}
		isLongClick = false;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// Positions at or beyond the item count belong to the footer row, so long-pressing it does
		// nothing.
		if (position < collectionDataPool.getCount()) {
			isLongClick  = true;
			// A long press outside edit mode enters edit mode with only this item selected; during
			// edit mode it only sets the flag so the click that follows is skipped.
			if (mItemCanClick) {

				startEdit(1);
				collectionDataPool.select(position);
				myCollectionAdapter.showCheck(true);
				myCollectionAdapter.notifyDataSetChanged();
				// With one item in the list, selecting it selects everything, so the button
				// switches to "deselect all".
				if (collectionDataPool.getCount() == 1) {
					allNotSelect();
				}
				changeUiBySelect();
			}
		}
		return false;
	}

	@Override
	public void onSelect(String id) {

		// Keeps the select button in step with the selection: all selected shows "deselect all";
		// otherwise a button still showing "deselect all" goes back to "select all".
		if (collectionDataPool.isAllSelect()) {
			allNotSelect();

		} else {
			if (!(Boolean) selectTv.getTag()) {
				allSelect();
			}

		}
		changeUiBySelect();

	}

	/**
	 * Only restyles the button to its "select all" state with tag true; it does not change the
	 * pool's selection.
	 */
	private void allSelect() {
		selectTv.setText(R.string.collection_all_select);
		selectTv.setTag(true);
		if (mode == 0) {
			selectTv.setTextColor(skinBiz.detail_toobar_tv_color_day);
			selectTv.setCompoundDrawables(null, collectIconGroup.getSelectDay(),
					null, null);
		} else {
			selectTv.setTextColor(skinBiz.detail_toobar_tv_color_night);
			selectTv.setCompoundDrawables(null,
					collectIconGroup.getSelectNight(), null, null);
		}
	}

	/**
	 * Only restyles the button to its "deselect all" state with tag false; the pool's selection is
	 * left as it is.
	 */
	private void allNotSelect() {
		selectTv.setText(R.string.collection_all_deselect);
		selectTv.setTag(false);
		if (mode == 0) {
			selectTv.setTextColor(skinBiz.detail_toobar_favor_tv_color_day);
			selectTv.setCompoundDrawables(null,
					collectIconGroup.getSelectOkDay(), null, null);
		} else {
			selectTv.setTextColor(skinBiz.detail_toobar_favor_tv_color_night);
			selectTv.setCompoundDrawables(null,
					collectIconGroup.getSelectOkNight(), null, null);
		}

	}

	private void changeUiBySelect() {

		try {
			// With a selection the title reads "selected" next to a count badge; with none the
			// title reads "none selected", the badge hides and delete is disabled. The strings are
			// loaded on first use and kept.
			if (collectionDataPool.selCount() > 0) {

				if (StringTools.isEmpty(selectedStr)) {
					selectedStr = getResources().getString(
							R.string.collection_selected);
				}
				titleTv.setText(selectedStr);

				selectedNumTv.setVisibility(View.VISIBLE);
				selectedNumTv.setText("" + collectionDataPool.selCount());

				int upAndDown = DensityUtil.dip2px(context, 1);
				int leftAndRight;
				// Counts of two or more digits get narrower side padding so the badge keeps its
				// size: 9 selected gives 5dp each side, 12 selected gives 2dp.
				if ((collectionDataPool.selCount() / 10) >= 1) {
					leftAndRight = DensityUtil.dip2px(context, 2);
				} else {
					leftAndRight = DensityUtil.dip2px(context, 5);
				}
				selectedNumTv.setPadding(leftAndRight, upAndDown, leftAndRight,
						upAndDown);
				// Re-enables delete only when it is currently disabled, so the icon is not reset
				// on every selection change.
				if (!(Boolean) deleteTv.getTag()) {
					canClickDeleteTv();
				}

			} else {
				if (StringTools.isEmpty(selectedNoneStr)) {
					selectedNoneStr = getResources().getString(
							R.string.collection_selected_none);
				}
				titleTv.setText(selectedNoneStr);
				selectedNumTv.setVisibility(View.GONE);
				canNotClickDeleteTv();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void clickSelectTv() {
		// Does nothing on an empty list; otherwise flips between all selected and none selected
		// and redraws the rows.
		if (collectionDataPool.getCount() > 0) {
			if (!collectionDataPool.isAllSelect()) {
				collectionDataPool.selectAll();
			} else {
				collectionDataPool.deSelectAll();
			}
			myCollectionAdapter.notifyDataSetChanged();
		}
	}

	private void canClickDeleteTv() {
		// Tag true is what the touch listener checks before showing a pressed look or opening the
		// dialog.
		deleteTv.setTag(true);
		if (mode == 0) {

			deleteTv.setCompoundDrawables(null,
					collectIconGroup.getDeleteDay(), null, null);
			deleteTv.setTextColor(skinBiz.detail_toobar_tv_color_day);

		} else {

			deleteTv.setCompoundDrawables(null,
					collectIconGroup.getDeleteNight(), null, null);
			deleteTv.setTextColor(skinBiz.detail_toobar_tv_color_night);

		}
	}

	private void canNotClickDeleteTv() {
		// While the tag is false the touch listener ignores presses on delete, apart from the
		// pressed and normal looks.
		deleteTv.setTag(false);
		if (mode == 0) {
			deleteTv.setCompoundDrawables(null,
					collectIconGroup.getDeleteDisDay(), null, null);
			deleteTv.setTextColor(skinBiz
					.detail_bottom_toobar_tv_disable_color_res);
		} else {

			deleteTv.setCompoundDrawables(null,
					collectIconGroup.getDeleteDisNight(), null, null);
			deleteTv.setTextColor(Color.parseColor("#393939"));
		}

	}

	/**
	 * 删除对话框展示
	 */
	private void showDeleteDialog(int count) {
		// The message is the prefix string, the count, then the suffix string; for 3 items it is
		// prefix + "3" + suffix.
		String msg = getResources().getString(R.string.collection_del_msg)
				+ count
				+ getResources().getString(R.string.collection_del_msg_end);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.collection_del).setMessage(msg)
				.setPositiveButton(R.string.collection_del,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Deletion runs only when something is selected. On success an
								// emptied list leaves edit mode and shows the empty view;
								// otherwise only the title and count are refreshed.
								if (collectionDataPool.getSelCount() > 0) {
									collectionDataPool
											.delSelect(new CollectionDataPool.DelDataCallBack() {

												@Override
												public void onSuccess() {

													if (collectionDataPool
															.getCount() == 0) {
														cancelEdit();
														showNoneCollectView();
													} else {
														changeUiBySelect();
													}
													myCollectionAdapter
															.notifyDataSetChanged();
													ToastTools.showToast(
															context,
															getResources()
																	.getString(
																			R.string.collection_del_success));
												}
											});
								}
							}
						})
				.setNegativeButton(R.string.collection_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (dialog != null) {
									dialog.dismiss();
								}

							}
						});

		AlertDialog dialog = builder.create();
		dialog.show();
		// The positive button can only be recolored after show(), once the dialog has created it.
		dialog.getButton(Dialog.BUTTON_POSITIVE).setTextColor(Color.RED);

	}

	@Override
	protected void onDestroy() {
		LogTools.showLog("collection", "                    release         passCheck " + passCheck);
		// Also removed here for a destroy without finish, such as a configuration change.
		NContext.getInstance().getNotificationCenter()
				.removeObserver("COLLECTION_FIRST_START_LOAD_DATA", firstLoadDataObserver);
		// finish already released the adapter; a destroy without finish stops its request queue here.
		if (passCheck && !isFinishing()) {
			// Without passCheck the adapter was never created.
			myCollectionAdapter.recycleAllBitmap();
		}
		super.onDestroy();

	}

	@Override
	protected void onResume() {
		// 处理数据集的变动
		if (collectionDataPool.isChanged()) {
			collectCount = collectionDataPool.getCount();
			if (collectCount == 0) {
				canNotClickDeleteTv();
				showNoneCollectView();

				hideLoadMoreBt();

			}
			myCollectionAdapter.notifyDataSetChanged();
			collectionDataPool.setChanged(false);
		}
		super.onResume();

	}

	/**
	 * Cleared when a page comes back with fewer than 10 items; onScroll then stops requesting
	 * more.
	 */
	private boolean isCanLoadMore = true;

	private void load() {

		if (!isLoading) {
			// Offline, no request is sent: the progress bar hides and the footer returns to its
			// default state so it can be tried again.
			if (!NetWorkUtil.isNetworkAvailable(this)) {
				pb.setVisibility(View.GONE);
				mBottomLoadingHintView.setDefaultState();

			} else {
				isLoading = true;

				collectCount = collectionDataPool.getCount();
				// An empty list gets the full-screen loading view and no footer; a list with items
				// keeps its content and shows a spinner in the footer instead.
				if (collectCount == 0) {
					disShowNoneCollectView();
					// 不可以删除
					canNotClickDeleteTv();

					loadingViewLogic.showLoading();
					hideLoadMoreBt();
				} else {

					loadingViewLogic.hideLoading();
					showLoadMoreBt();
					mBottomLoadingHintView.setLoadingState();
				}
				collectionDataPool.loadData(new CollectionDataPool.LoadDataCallBack() {

					@Override
					public void onSuccess(int length) {
						disShowNoneCollectView();
						// A page with fewer than 10 items is taken as the last: 7 items are shown
						// and the footer reads "no more data", and 0 items skip the redraw. A full
						// page of 10 or more only redraws, leaving load-more on.
						if (length < 10) {
							if (length > 0) {
								myCollectionAdapter.notifyDataSetChanged();
							}
							if (!isEdit) {
								showLoadMoreBt();
							}
							noMoreDataBt();
							isCanLoadMore = false;
						} else {
							myCollectionAdapter.notifyDataSetChanged();
						}

						// After any page the empty view, footer and delete button follow the
						// pool's total count, not the page length.
						collectCount = collectionDataPool.getCount();
						if (collectCount == 0) {
							canNotClickDeleteTv();
							showNoneCollectView();
							hideLoadMoreBt();
						} else {
							disShowNoneCollectView();
							canClickDeleteTv();
						}

						pb.setVisibility(View.GONE);
						isLoading = false;
						loadingViewLogic.hideLoading();

					}

					@Override
					public void onStart() {
						// Sets isLoading again when the pool reports the start, and shows the
						// progress bar only while the list is still empty.
						isLoading = true;
						collectCount = collectionDataPool.getCount();
						if (collectCount == 0) {
							pb.setVisibility(View.VISIBLE);
							disShowNoneCollectView();
							canNotClickDeleteTv();
						}

					}

					@Override
					public void onLoading() {
						isLoading = true;
					}

					@Override
					public void onFailure() {
						collectCount = collectionDataPool.getCount();
						// A failure on an empty list shows the full-screen failure view; with
						// items already shown, only the footer resets so load-more can be tried
						// again.
						if (collectCount == 0) {
							canNotClickDeleteTv();
							showNoneCollectView();

							hideLoadMoreBt();

							loadingViewLogic.showLoadingFailureFull();
						} else {
							disShowNoneCollectView();
							canClickDeleteTv();

							loadingViewLogic.hideLoading();
							loadMoreFailure();
						}
						pb.setVisibility(View.GONE);
						isLoading = false;
						LogTools.showLog("collection", "onFailure           ");

					}
				});
			}

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back during edit mode leaves edit mode and keeps the activity open.
		if (keyCode == KeyEvent.KEYCODE_BACK && isEdit) {

			cancelEdit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		LogTools.showLog("collection", "              finish ");
		// Cleanup only runs when init ran: the observer is removed, the bitmap cache cleared, the
		// pool asked to sync deletions and released, and the adapter's bitmaps recycled.
		if (passCheck) {
			NContext.getInstance()
					.getNotificationCenter()
					.removeObserver("COLLECTION_FIRST_START_LOAD_DATA",
							firstLoadDataObserver);
			bitmapUtils.clearCache();
			collectionDataPool.delOfNet(this);
			collectionDataPool.release();
			myCollectionAdapter.recycleAllBitmap();
		}

		super.finish();
		// Called after super.finish so the zoom animation is used for the exit.
		overridePendingTransition(R.anim.activity_anim_zoom_in,
				R.anim.activity_anim_zoom_out);

		((PiFlowAplication) getApplication()).removeAct(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {

	}

	/**
	 * 当屏幕改变 或者滑动的时候触发此监听
	 */
	@Override
	public void onScroll(AbsListView view, int first, int visibleItem,
			int totalItem) {
		LogTools.showLog("collection", "mListView.getChildCount() : " + mListView.getChildCount());
		// Ignores the single callback caused by cancelEdit's redraw, because cancelEdit already
		// started a load.
		if (isJustCancelEdit) {
			isJustCancelEdit = false;
		} else {
			// Needs at least two children so that the last child is a real row below the first,
			// and load-more runs only outside edit mode while more pages may exist.
			if (mListView != null && mListView.getChildCount() >= 2) {// 当listView有两个子view的时候才去判断
				if (!isEdit && isCanLoadMore) {// 不是编辑模式 并且可以加载更多的时候
					// 最后一个可见子item
					int lastItemVisible = first + visibleItem;
					// first + visibleItem equals totalItem when the last adapter row, footer
					// included, is on screen; for example first 5 and 6 visible with 11 total.
					if (lastItemVisible == totalItem) {
						// 取出最后一个可见视图
						View lastItemView = mListView.getChildAt(mListView
								.getChildCount() - 1);

						// 可见高度的底等于listView的底 并且可见的是最后一个Item 才能触发加载更多
						if (mListView.getBottom() == lastItemView.getBottom()) {
							load();
						}
					}
				}
			}
		}

	}

	public void hideLoadMoreBt() {
		// Removing the footer can throw; the exception is ignored, and the flag is already cleared
		// so a later showLoadMoreBt adds it again.
		if (isLoadMoreBtShowing) {
			isLoadMoreBtShowing = false;

			try {
				mListView.removeFooterView(mBottomLoadingHintView);
			} catch (Exception e) {
			}
		}
	}

	public void showLoadMoreBt() {
		if (!isLoadMoreBtShowing) {
			isLoadMoreBtShowing = true;
			mListView.addFooterView(mBottomLoadingHintView);
		}
	}

	/**
	 * 加载更多的时候失败
	 */
	public void loadMoreFailure() {
		// The footer is reset only while it is attached.
		if (isLoadMoreBtShowing) {
			mBottomLoadingHintView.setDefaultState();
		}
	}

	/**
	 * 没有更多的时候
	 */
	public void noMoreDataBt() {
		// The footer state is set even when the footer is detached, so it reads "no more data" if
		// it is attached later.
		mBottomLoadingHintView.setNoMoreData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if(passCheck) {
			// Marks the pool as changed so the next onResume recounts the items and redraws the
			// list.
			collectionDataPool.setChanged(true);
			LogTools.showLog("collection", "          onSaveInstanceState ");
		}
		super.onSaveInstanceState(outState);

	}

}
