/*
 * Builds the welcome consent screen from a layout, sizes its text by orientation and resolution,
 * and connects its buttons to the app-wide notification center. inflateView must run before
 * removeView: it creates the view, button and checkbox fields and registers the observer that
 * removeView unregisters. The agree button posts USER_CONTRACT_AGREED only when the network is
 * available, and cancel either finishes the hosting activity or sends the user to the home screen.
 * An incoming USER_CONTRACT_INTERNAL_AGREED notification ticks the checkbox, and the checkbox
 * listener then enables the agree button.
 */
package com.alnedex.newpiflow.uiLogic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.hwread.dep.R;
import com.alnedex.newpiflow.activity.UserContractActivity;
import com.alnedex.newpiflow.tools.TextViewTools;
import com.alnedex.newpiflow.tools.ToastTools;
import com.alnedex.se.NContext;
import com.alnedex.se.tools.BitmapTools;
import com.alnedex.se.tools.DeviceConfig;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.NetWorkUtil;
import com.alnedex.se.tools.VersionUtils;

import java.util.Observable;
import java.util.Observer;

public class WelcomeViewLogic {
	
	private static final String TAG = "WelcomeViewLogic"; 
	
	private Context mContext;
	private View mWelcomeView;
	private Button mAgreeButton;
	private Button mCancelButton;
	private CheckBox mCheckBox;
	
	/**
	 * Refreshes the screen size held by DeviceConfig first, because inflateView reads its width
	 * and height to choose the image, the text sizes and the title height.
	 */
	public WelcomeViewLogic(Context context) {
		this.mContext = context;
		DeviceConfig.reinstallScreenSize(mContext);
	}
	
	public void inflateView(ViewGroup parentView) {
		// Inflated with a null root, so the layout root's params are not resolved against
		// parentView; the view is attached only at the end of this method.
		mWelcomeView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.welcome, null);
		
		mAgreeButton = (Button) mWelcomeView.findViewById(R.id.agree_btn);
		mCancelButton = (Button) mWelcomeView.findViewById(R.id.cancle_btn);
		
		TextView check_text=(TextView)mWelcomeView.findViewById(R.id.welcome_check_text);
		TextView tv_welcome_huawei_policy=(TextView)mWelcomeView.findViewById(R.id.tv_welcome_huawei_policy);
		tv_welcome_huawei_policy.setOnClickListener(v -> mContext.startActivity(new Intent(mContext, UserContractActivity.class)));
		
		ImageView iv=(ImageView)mWelcomeView.findViewById(R.id.iv_welcome);
		
		// The background bitmap is loaded only in portrait (width less than height); in landscape
		// or on a square screen the image view keeps what the layout gives it.
		if (DeviceConfig.getDeviceWidth() < DeviceConfig.getDeviceHeight()) {
			iv.setImageBitmap(BitmapTools.readBitMap(mContext, R.drawable.welcome_bg));
		}
		TextViewTools.setButtonTextSizeByComplexUnitPx(mContext, mAgreeButton, 14);
		TextViewTools.setButtonTextSizeByComplexUnitPx(mContext, mCancelButton, 14);
		
		
		TextView tv = (TextView) mWelcomeView.findViewById(R.id.tv_welcome_title);
		// Large text applies when the shorter side is at least 1200 px, e.g. 1200x1920 portrait or
		// 1920x1200 landscape pass, while 1080x1920 fails; a square screen matches neither clause
		// and gets the small sizes.
		if ((DeviceConfig.getDeviceWidth() < DeviceConfig.getDeviceHeight() && DeviceConfig.getDeviceWidth() >= 1200) || 
				(DeviceConfig.getDeviceWidth() > DeviceConfig.getDeviceHeight() && DeviceConfig.getDeviceHeight() >= 1200)) {
			TextViewTools.setTextViewSizeByComplexUnitPx(mContext, tv, 19);
			TextViewTools.setTextViewSizeByComplexUnitPx(mContext, check_text, 15);
			TextViewTools.setTextViewSizeByComplexUnitPx(mContext, tv_welcome_huawei_policy, 13);
		}
		else {
			TextViewTools.setTextViewSizeByComplexUnitPx(mContext, tv, 14);
			TextViewTools.setTextViewSizeByComplexUnitPx(mContext, check_text, 11);
			TextViewTools.setTextViewSizeByComplexUnitPx(mContext, tv_welcome_huawei_policy, 11);
		}
		
		// In landscape the title height is 24.8% of the screen width, e.g. 1920 px wide gives
		// (int) 476.16 = 476 px.
		if (DeviceConfig.getDeviceWidth() > DeviceConfig.getDeviceHeight()) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(DeviceConfig.getDeviceWidth() * 0.248f));
			tv.setLayoutParams(params);
		}
		
		mAgreeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogTools.showLog("piflow", "----WelcomeView click mAgreeButton-----");
				if (mAgreeButton.isClickable()) {

					if (!NetWorkUtil.isNetworkAvailable(mContext)) {
						//网络异常(Network Error)
						ToastTools.showToast(mContext, R.string.network_exception);
					}
					else {
						// Posted with no payload; this class does not remove its own view here,
						// the observers of USER_CONTRACT_AGREED act on it.
						NContext.getInstance().getNotificationCenter().postNotification("USER_CONTRACT_AGREED", null);
					}
				}
			}
		});
		
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Product type 1 closes the hosting activity, which requires mContext to be an
				// Activity; any other type leaves the app running and brings up the home screen.
				if (VersionUtils.getProductTypeNumber() == 1) {
					((Activity)mContext).finish();
				}
				else {
					Intent intent = new Intent(Intent.ACTION_MAIN); 
					// NEW_TASK lets the home intent be started from any Context, not only an
					// activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					intent.addCategory(Intent.CATEGORY_HOME); 
					mContext.startActivity(intent); 
				}
			}
		});
		
		mCheckBox = (CheckBox)mWelcomeView.findViewById(R.id.cb);
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Keeps the agree button's enabled state and text color in step with the checkbox;
				// before the first change, the initial state comes from the layout, not from this
				// listener.
				if (isChecked) {
					mAgreeButton.setEnabled(true);
					mAgreeButton.setTextColor(mContext.getResources().getColor(R.color.welcome_btn_text_enable));
					LogTools.showLogR("mAgreeButton.color = 2131165510");
				}
				else {
					mAgreeButton.setEnabled(false);
					mAgreeButton.setTextColor(mContext.getResources().getColor(R.color.welcome_btn_text_disable));
					LogTools.showLogR("mAgreeButton.color = 2131165509");
				}
			}
		});
		
		LogTools.showLog("pf", "agreeBtn.isClickable()：" + mAgreeButton.isClickable() + " checkBox.isChecked():" + mCheckBox.isChecked());
		
		parentView.addView(mWelcomeView);
		
		// Each inflateView call registers this observer once; removeView is the matching call that
		// unregisters it.
		NContext.getInstance().getNotificationCenter().addObserver("USER_CONTRACT_INTERNAL_AGREED", mUserContractInternalAgreedObserver);
	}
	
	public void removeView(ViewGroup parentView) {
		
		parentView.removeView(mWelcomeView);
		
		NContext.getInstance().getNotificationCenter().removeObserver("USER_CONTRACT_INTERNAL_AGREED", mUserContractInternalAgreedObserver);
	}
	
	/**
	 * Created at construction, so it exists before inflateView registers it; update relies on
	 * inflateView having set mCheckBox, and checking the box fires the change listener that
	 * enables the agree button.
	 */
	private Observer mUserContractInternalAgreedObserver = new Observer() {
		
		@Override
		public void update(Observable observable, Object data) {
			mCheckBox.setChecked(true);
		}
	};
}
