/*
 * Shows the about screen. It fills a short version label, sizes the screen's text views, builds a
 * custom action bar title and wires two tap handlers. The how-close button opens
 * AboutUsColseActivity, and five quick taps on the bottom label toast the full version string.
 * getVersion computes that string once in onCreate and stores it in mVersionName, which both the
 * label and the toast read. Opening and finishing both play the same zoom animation pair.
 */
package com.alnedex.newpiflow.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alnedex.hwread.dep.BuildConfig;
import com.alnedex.hwread.dep.R;
import com.alnedex.newpiflow.tools.Graphics;
import com.alnedex.newpiflow.tools.TextViewTools;
import com.alnedex.newpiflow.tools.ToastTools;
import com.alnedex.se.tools.DensityUtil;
import com.alnedex.se.tools.DeviceConfig;
import com.alnedex.se.tools.StringTools;
import com.alnedex.se.tools.VersionUtils;

import java.lang.reflect.Field;

public class AboutUsActivity extends BaseActivity{
	private ActionBar mActionBar;
	private TextView mTvTitle;
	private Button how_close;
	private View view;
	private TextView about_us_Version;
	private TextView tv_app_instruction;
	private String mVersionName = "";
	/**
	 * Times of the last five taps on the bottom label, with the oldest at index 0. The array
	 * starts as zeros, so fewer than five taps never pass the 800 ms test.
	 */
	private long[] mHits;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.activity_anim_zoom_in,
				R.anim.activity_anim_zoom_out);
		setContentView(R.layout.about_us);
		how_close = (Button) findViewById(R.id.about_us_howclose);
		
		
		mVersionName = getVersion();
		// The header shows only the first five characters of the full string. Example: "1.2.3-45"
		// becomes "1.2.3".
		String version = mVersionName.substring(0 ,5);
		((TextView)findViewById(R.id.about_version)).setText(getResources().getString(R.string.about_us_version) + "V" + version);
		TextViewTools.setTextViewSizeByComplexUnitPx(this , ((TextView)findViewById(R.id.about_version)) , 9);
		mActionBar = getActionBar();
		if(mActionBar != null){
			// Any exception here is printed and skips the rest of the action bar setup, while the
			// rest of onCreate still runs.
			try{
				mActionBar.setDisplayShowHomeEnabled(false);
				mActionBar.setDisplayShowCustomEnabled(true);
				mActionBar.setTitle(R.string.about_us);
				View actionBarView = LayoutInflater.from(this).inflate(R.layout.default_actionbar, null);
				mActionBar.setCustomView(actionBarView);
				mTvTitle = (TextView)actionBarView.findViewById(R.id.titleTv);
				view = actionBarView.findViewById(R.id.actionbarLayoutId);
				mTvTitle.setText(R.string.about_us);
				mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(this, 14));
				// The rectangle takes the bar view's current size for the wallpaper lookup. When
				// no bitmap comes back, the how-close button is hidden instead of restyling the
				// bar.
				Rect bitmapRect = new Rect(0, 0, view.getWidth(), view.getHeight());
				Bitmap bitmap = Graphics.getWallpaper(this, bitmapRect);
				if (bitmap != null) {
					// 去除透明度
					view.setBackgroundColor(getResources().getColor(R.color.transparent));
					mTvTitle.setTextColor(getResources().getColor(R.color.white));
				} else {
					how_close.setVisibility(View.INVISIBLE);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
				
		}
		TextViewTools.setTextViewSizeByComplexUnitPx(this , (TextView)findViewById(R.id.tv_app_name)  , 34);
		TextViewTools.setTextViewSizeByComplexUnitPx(this , (TextView)findViewById(R.id.tv_app_explain) , 14);
		TextViewTools.setTextViewSizeByComplexUnitPx(this , (TextView)findViewById(R.id.tv_app_instruction) , 14);
		TextViewTools.setTextViewSizeByComplexUnitPx(this , (TextView)findViewById(R.id.about_us_bottom1) , 12);
		TextViewTools.setTextViewSizeByComplexUnitPx(this , (TextView)findViewById(R.id.about_us_bottom2) , 9);
		TextViewTools.setTextViewSizeByComplexUnitPx(this , how_close , 11.3f);
		int productId = VersionUtils.getProductTypeNumber() ;
        // Product type 1 always hides the how-close button, whatever the wallpaper branch did.
        if(productId == 1){
        	how_close.setVisibility(View.INVISIBLE);
        }
        how_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutUsActivity.this, AboutUsColseActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				AboutUsActivity.this.startActivity(intent);
			}
		});
        tv_app_instruction = (TextView) findViewById(R.id.tv_app_instruction);
        // Only the three Chinese locales show the instruction text. Others use INVISIBLE, which
        // keeps its layout space.
        if("zh_CN".equals(DeviceConfig.country)){
        	tv_app_instruction.setVisibility(View.VISIBLE);
        }else if("zh_TW".equals(DeviceConfig.country)){
        	tv_app_instruction.setVisibility(View.VISIBLE);
        }else if("zh_HK".equals(DeviceConfig.country)){
      		tv_app_instruction.setVisibility(View.VISIBLE);
        }else{
        	tv_app_instruction.setVisibility(View.INVISIBLE);
        }
        about_us_Version = (TextView) findViewById(R.id.about_us_bottom1);
        // Five taps within 800 ms show the full version name
        mHits = new long[5];
        about_us_Version.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shifting left drops the oldest time and frees the last slot for this tap.
				// Example: taps at 1000, 1150, 1300, 1450 and 1600 ms leave mHits[0] = 1000, which
				// is at least 1600 - 800 = 800, so the toast shows.
				System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
				mHits[mHits.length - 1] = System.currentTimeMillis();
				if (mHits[0] >= (System.currentTimeMillis() - 800L)) {
					ToastTools.showToast(AboutUsActivity.this, mVersionName);
				}
			}
		});
        
	}
	/**
	 * The BaseActivity hooks stay empty, since all setup runs directly in onCreate.
	 */
	@Override
	protected void initViews() {
		
	}
	@Override
	protected void initData() {
		
	}
	@Override
	protected void initMembers() {
		
	}
	@Override
	protected void init() {
		
	}
	@Override
	public void finish() {
		super.finish();
		// Set after super.finish so the closing transition uses the same zoom pair as the opening
		// one.
		overridePendingTransition(R.anim.activity_anim_zoom_in,R.anim.activity_anim_zoom_out);
	}
	
	
	// 得到版本号
	private String getVersion() {
		String strResult = "";
		try {
			PackageInfo packInfo = getPackageManager().getPackageInfo(getApplication().getPackageName(), 0);
			strResult = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// 获取编译号
		try {
			// BUILD_NUMBER is read by reflection, so a BuildConfig without that field leaves just
			// the version name, and any failure is swallowed. The "-" suffix is added only for a
			// non-empty value.
			Field buildNumField = BuildConfig.class.getDeclaredField("BUILD_NUMBER");
			String build = (String) buildNumField.get(BuildConfig.class);
			if (StringTools.isNotEmpty(build)) {
				strResult += "-" + build;
			}
		} catch (Exception e) {
		}
		return strResult;
	}
}
