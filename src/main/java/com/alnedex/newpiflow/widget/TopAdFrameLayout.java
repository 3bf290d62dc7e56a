/*
 * Turns a supplied view into the clickable top-ad banner. The constructor marks the news item as a
 * banner, sets the view's camera distance on newer SDKs and registers this object as the view's
 * click and long-click listener. Clicks are limited to one per second and open the ad currently
 * held by AdTopDataPool, not the constructor's newinfo. Action 1 opens WebActivity with the link
 * and action 0 opens NewsDetailActivity with the shared flow news list; any other action shows an
 * error toast.
 */
package com.alnedex.newpiflow.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.alnedex.hwread.dep.R;
import com.alnedex.newpiflow.NewsDetailActivity;
import com.alnedex.newpiflow.activity.WebActivity;
import com.alnedex.newpiflow.controller.AdTopDataPool;
import com.alnedex.newpiflow.model.DataPool;
import com.alnedex.newpiflow.tools.ToastTools;
import com.alnedex.se.BitmapUtils;
import com.alnedex.se.model.FlowNewsinfo;
import com.alnedex.se.tools.LogTools;

public class TopAdFrameLayout extends FrameLayout implements View.OnClickListener , View.OnLongClickListener{

	private LayoutInflater mInflater;
	private Context mContext;

	private View view;
	private FlowNewsinfo newinfo;
	private long showTime;
	private long clickMin;

	public TopAdFrameLayout(Context context) {
		super(context);
	}

	public TopAdFrameLayout(Context context,BitmapUtils bp,FlowNewsinfo newinfo , int theme , View view ) {
		super(context);
		this.mContext= context;
		this.newinfo = newinfo;
		if(bp == null){
			bp = new BitmapUtils(context);	
		}
		mInflater = LayoutInflater.from(context);
		this.view = view;
		newinfo.setBanner(1);
		// The camera distance is applied only above ICE_CREAM_SANDWICH.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			view.setCameraDistance(getResources().getDimensionPixelSize(R.dimen.camera_distance));
		}
		view.setOnClickListener(this);
		view.setOnLongClickListener(this);
	}

	public long getShowTime() {
		return showTime;
	}

	public void setShowTime(long showTime) {
		this.showTime = showTime;
	}


	/**
	 * Action 1 opens the link in WebActivity, action 0 opens the item in NewsDetailActivity, and
	 * any other value only shows a toast.
	 */
	private void clickByAction(FlowNewsinfo flowNewsinfo){
		if(1 == flowNewsinfo.getAction()){
			Intent intent = new Intent(mContext ,
					WebActivity.class);
			intent.putExtra("web_url", flowNewsinfo.getLinkUrl());
			intent.putExtra("type", flowNewsinfo.getType());
			intent.putExtra("id", flowNewsinfo.getId());
			intent.putExtra("page", 1);
			intent.putExtra("adid", flowNewsinfo.getId());
			/***标识*/
			intent.putExtra("KEY_ISADUPDATE", true);

			// Starting an activity from a context that is not an Activity requires
			// FLAG_ACTIVITY_NEW_TASK. CLEAR_TASK also clears that task first.
			if(!(mContext instanceof Activity)){
				LogTools.showLogA("调起WebActivity，context不是来及activity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			}

			mContext.startActivity(intent);
		}
		else if(flowNewsinfo.getAction() == 0){
			String id = flowNewsinfo.getId();
			Intent intent = new Intent(mContext, NewsDetailActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("title", flowNewsinfo.getTitle());
			intent.putExtra("time", flowNewsinfo.getTime());
			intent.putExtra("src", flowNewsinfo.getSrc());
			intent.putExtra("currentInfo", flowNewsinfo);
			intent.putExtra("from_where", NewsDetailActivity.FROM_ADTOP);
			// The detail screen receives the whole flow news list from DataPool along with the
			// clicked item.
			intent.putParcelableArrayListExtra("flowNews", DataPool.newInstance().getFlowNews());

			if(!(mContext instanceof Activity)){
				LogTools.showLogA("调起NewsDetailActivity，context不是来及activity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			}

			mContext.startActivity(intent);
		}else{
			ToastTools.showToast(mContext, R.string.detail_activity_type_err);
		}
	}

	@Override
	public void onClick(View v) {

		// clickMin starts at 0, so the first click passes. A second click 600 ms later is ignored,
		// and one 1000 ms later passes.
		if((System.currentTimeMillis()-clickMin)>=1000){
			clickMin=System.currentTimeMillis();
			AdTopDataPool adTopDataPool = AdTopDataPool.getInstance(mContext);
			// With no ad in the pool the click does nothing and the click is not reported.
			if(adTopDataPool.getAdTop()!=null){
				clickByAction(adTopDataPool.getAdTop().getNewsinfo());
				adTopDataPool.onAdTopClick();
			}

		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Returns false, so the long press is not consumed.
		return false;
	}
}
