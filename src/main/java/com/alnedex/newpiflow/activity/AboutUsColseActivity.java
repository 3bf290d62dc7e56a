/*
 * Shows how-close instructions as two images. Their drawables are picked in onCreate from the OS
 * locale, and entry and finish use the same zoom transitions as the about screen.
 */
package com.alnedex.newpiflow.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.alnedex.hwread.dep.R;
import com.alnedex.se.tools.DeviceConfig;

public class AboutUsColseActivity extends BaseActivity{
	private ImageView howCloseIvB;
	private ImageView howCloseIvC;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.activity_anim_zoom_in,
				R.anim.activity_anim_zoom_out);
		setContentView(R.layout.about_us_howclose);
		howCloseIvB = (ImageView)findViewById(R.id.howCloseIvB);
		howCloseIvC = (ImageView) findViewById(R.id.howCloseIvC);
		// The locale comes from getOsLocaleLanguage here, not from the DeviceConfig.country field
		// the about screen checks.
		String country = DeviceConfig.getOsLocaleLanguage(this);
		if ("zh_CN".equals(country)) {
			howCloseIvB.setImageResource(R.drawable.how_close_b);
			howCloseIvC.setImageResource(R.drawable.how_close_c);
		} else if ("zh_TW".equals(country)) {
			howCloseIvB.setImageResource(R.drawable.how_close_b_tw);
			howCloseIvC.setImageResource(R.drawable.how_close_c_tw);
		} else if ("zh_HK".equals(country)) {
			howCloseIvB.setImageResource(R.drawable.how_close_b_tw);
			howCloseIvC.setImageResource(R.drawable.how_close_c_tw);
		} else{
			howCloseIvB.setImageResource(R.drawable.how_close_b_en);
			howCloseIvC.setImageResource(R.drawable.how_close_c_en);
		}
	}

	/**
	 * These hooks are unused because all setup is in onCreate.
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
		overridePendingTransition(R.anim.activity_anim_zoom_in,
				R.anim.activity_anim_zoom_out);
	}

}
