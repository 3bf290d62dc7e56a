/*
 * FragmentActivity counterpart of BaseActivity. It copies a non-empty "uid" extra into MustParam
 * on create and declares the same four uncalled setup hooks.
 */
package com.alnedex.newpiflow.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;

import com.alnedex.se.model.MustParam;
import com.alnedex.se.tools.StringTools;

public abstract class BaseFragmentActivity extends FragmentActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String mNewUid = getIntent().getStringExtra("uid");
		if(StringTools.isNotEmpty(mNewUid)){
			MustParam.newInstance(this ).setUid(mNewUid);
		}
	}
	/**
	 * Returning false keeps the options menu panel from opening for every subclass.
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		return false;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	protected abstract void initViews();
	
	protected abstract void initData();
	
	protected abstract void initMembers();
	
	protected abstract void init();
}
