/*
 * A news-detail row that lists one related article by title. The constructor inflates the row,
 * shows the title and can hide the divider. click restyles the row, then opens the item by its
 * action code: 0 opens NewsDetailActivity with a FlowNewsinfo built from the recommend, and 1
 * opens the link in WebActivity with ad-report extras. changeThemeMode and changeReadUi choose day
 * or night colors, with a dimmer style for items already read. release detaches the title's
 * drawables before the view is dropped.
 */
package com.alnedex.newpiflow.widget.newsdetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.hwread.dep.R;
import com.alnedex.newpiflow.NewsDetailActivity;
import com.alnedex.newpiflow.activity.WebActivity;
import com.alnedex.newpiflow.tools.OtherUtils;
import com.alnedex.newpiflow.widget.PiScrollView;
import com.alnedex.se.model.FlowNewsinfo;
import com.alnedex.se.model.Recommend;
import com.alnedex.se.tools.DensityUtil;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.StringTools;

public class RecommendItemView extends RelativeLayout {
	
	private Recommend recommend;
	private TextView titleTv;
	private View line;
	private int newsInfoType;
	private View itemLy;
	
	/**
	 * isGone hides the divider line. With a null recommend the views are never looked up, so
	 * titleTv and line stay null.
	 */
	public RecommendItemView(Context context,boolean isGone,Recommend recommend,int type) {
		super(context);
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		itemLy = layoutInflater.inflate(R.layout.detail_recommend_item,
				this, true );
		this.recommend = recommend;
		this.newsInfoType = type;
		initView(context,isGone);
		
	}

	
	

	private void initView(Context context,boolean isGone){
		if (recommend!=null) {
			titleTv = (TextView) findViewById(R.id.recommend_title);
			titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(context, 14));
			titleTv.setText(recommend.getTitle());
			line = findViewById(R.id.recommend_line);
			if (isGone) {
				line.setVisibility(View.GONE);
			}
		}
		
	}
	public void click(int mode,int infoCurrentPosition) {
		
		if (recommend!=null) {
			// The style uses recommend.isRead() as it stands; this method never marks the item as
			// read.
			changeReadUi(mode);
			int action = recommend.getAction();
			int type = recommend.getType();
			// Action 0 opens the article in the app and action 1 opens its link; any other value
			// only restyles the row.
			if (action == 0) {
				// Copies the fields needed to show the article into a FlowNewsinfo, which is
				// passed as the currentInfo extra.
				FlowNewsinfo newsinfo = new FlowNewsinfo();
				newsinfo.setId(recommend.getId());
				newsinfo.setAction(recommend.getAction());
				newsinfo.setTitle(recommend.getTitle());
				newsinfo.setType(recommend.getType());
				newsinfo.setTm(recommend.getTm());
				newsinfo.setSrc(recommend.getSrc());
				newsinfo.setSnippet(recommend.getSnippet());
				newsinfo.setImgs(recommend.getImgs());
				newsinfo.setImgurl(recommend.getImgUrl());
				newsinfo.setShare(recommend.getShareNum());
				newsinfo.setFavorite(recommend.getFavNum());
				newsinfo.setDetailImgNum(recommend.getDetailImgsNum());
				
				Intent intent = new Intent(getContext(),NewsDetailActivity.class);
				intent.putExtra("from_where", NewsDetailActivity.FROM_RECOMMEND);
				intent.putExtra("currentInfo", newsinfo);
				getContext().startActivity(intent);
				
			}else if (action == 1) {
				String url = recommend.getLink();
				// An empty link makes the click do nothing beyond the restyle.
				if (!StringTools.isEmpty(url)) {
					
					Intent intent = new Intent(getContext(),WebActivity.class);
					intent.putExtra("web_url", url);
					intent.putExtra("first", 2);
					// The recommend id is sent as both id and adid, and pos carries the caller's
					// infoCurrentPosition.
					intent.putExtra("actionUpload", true); //广告
					intent.putExtra("type", newsInfoType);
					intent.putExtra("id", recommend.getId());
					intent.putExtra("page", 2);
					intent.putExtra("adid", recommend.getId());
					intent.putExtra("KEY_ISADUPDATE", true);
					intent.putExtra("pos", infoCurrentPosition);
					intent.putExtra("adtype", 3);
					getContext().startActivity(intent);
				}
			}
		}
		
	}

	public void changeThemeMode(int mode){
		// Modes other than the two theme constants leave the divider and background as they are,
		// but still reach changeReadUi.
		switch (mode) {
		case PiScrollView.THEME_WHITE://日间模式
			line.setBackgroundColor(Color.parseColor("#d9d9d9"));
			itemLy.setBackgroundResource(R.drawable.recom_item_btn_selector_day);
			break;
		case PiScrollView.THEME_BLACK://夜间模式
			line.setBackgroundColor(Color.parseColor("#4e4e4e"));
			itemLy.setBackgroundResource(R.drawable.recom_item_btn_selector_night);
			break;
		}
		changeReadUi(mode);
	}
	
	public void changeReadUi(int mode){
		Drawable drawable = null;
		// Mode 0 selects day colors and mode 1 night colors; within each, read items get the
		// dimmer icon and text, so a read item at night uses #5b5b5b.
		if (mode == 0) {
			if (recommend.isRead()) {
				drawable = getResources().getDrawable(R.drawable.little_circle_icon_day_read);
				titleTv.setTextColor(Color.parseColor("#999999"));
			}else {
				drawable = getResources().getDrawable(R.drawable.little_circle_icon_day);
				titleTv.setTextColor(Color.parseColor("#555555"));
			}
		}else if (mode == 1) {
			if (recommend.isRead()) {
				drawable = getResources().getDrawable(R.drawable.little_circle_icon_night_read);
				titleTv.setTextColor(Color.parseColor("#5b5b5b"));
			}else {
				drawable = getResources().getDrawable(R.drawable.little_circle_icon_night);
				titleTv.setTextColor(Color.parseColor("#888888"));
			}
		}
		
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		titleTv.setCompoundDrawables(drawable, null, null, null);
	}
	
	
	public void release() {
		// Each drawable's callback is cleared before the drawables are removed, so they no longer
		// refer back to the view; recyleViewGroup then handles the rest of the view tree.
		Drawable[] drawables = titleTv.getCompoundDrawables();
    	if (drawables!=null) {
			int length = drawables.length;
			for (int i = 0; i < length; i++) {
				Drawable drawable = drawables[i];
				if (drawable!=null) {
					LogTools.showLog("release", this+" drawable:"+i);
					drawable.setCallback(null);
				}
			}
		}
    	titleTv.setCompoundDrawables(null, null, null, null);
    	OtherUtils.recyleViewGroup(this);
	}
}
