/*
 * Base for the app's plain activities. On create it copies a non-empty "uid" intent extra into
 * MustParam, and it declares four setup hooks that subclasses must implement but that nothing here
 * calls.
 */
package com.alnedex.newpiflow.activity;

import android.app.Activity;
import android.os.Bundle;

import com.alnedex.se.model.MustParam;
import com.alnedex.se.tools.StringTools;

public abstract class BaseActivity extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String mNewUid = getIntent().getStringExtra("uid");
		if(StringTools.isNotEmpty(mNewUid)){
			MustParam.newInstance(this ).setUid(mNewUid);
		}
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
