/*
 * Hosts the flow screen: onCreate inflates the pi_flow_new layout as the whole content view and
 * finds the scroll view inside it, and onDestroy saves that view's last page, empties it and
 * releases two shared data pools. The static isTop flag tracks whether an instance sits between
 * onResume and onPause. The options menu opens a dialog fragment with a fade. The back key needs
 * two presses within two seconds to finish. onCreate must have run before onDestroy, which reads
 * piScrollView.
 */
package com.alnedex.newpiflow;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.alnedex.hwread.dep.R;
import com.alnedex.newpiflow.activity.BaseActivity;
import com.alnedex.newpiflow.activity.debug.PiflowDialogFragment;
import com.alnedex.newpiflow.controller.AdTopDataPool;
import com.alnedex.newpiflow.model.DataPool;
import com.alnedex.newpiflow.tools.ToastTools;
import com.alnedex.newpiflow.widget.PiScrollView;
import com.alnedex.newpiflow.widget.PiflowView;
import com.alnedex.se.tools.LogTools;

import java.io.IOException;

public class MainActivity extends BaseActivity {
	public static final String WF_NEWS_BEAN = "wf_news_bean";
	
	/**
	 * Static, so it is shared by every instance; the last onResume or onPause call wins.
	 */
	public static boolean isTop = false;
	private PiflowView piflowView;
	private PiScrollView piScrollView ;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			
		}
		
		LogTools.showLog("piflow", "------MainActivity onCreate-------");
		
		super.onCreate(savedInstanceState);
		
		// Colour 0 is fully transparent, and the decor background is cleared, so only the inflated
		// view paints the screen.
		getWindow().setBackgroundDrawable(new ColorDrawable (0));
		getWindow().getDecorView().setBackgroundDrawable(null); 
		
		
		// The cast needs the layout's root element to be a PiflowView, or it throws
		// ClassCastException.
		piflowView = 	(PiflowView) getLayoutInflater().inflate(R.layout.pi_flow_new, null);
		setContentView(piflowView);
		
		// This lookup runs after setContentView so that it searches the inflated tree; onDestroy
		// depends on this field.
		piScrollView = (PiScrollView) findViewById(R.id.piscrollview);

		// Starting at 0 makes the first back press always show the toast.
		exitTime = 0;
	}

	@Override
	protected void initMembers() {
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void init() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A failed save is only logged, so the views are still cleared and the pools still
		// released.
		try {
			piScrollView.saveLastPage();
		} catch (IOException e) {
			LogTools.showLogB("savelast page error："+e);
		}
		piScrollView.removeAllViews();

		DataPool.newInstance().release();
		AdTopDataPool.getInstance(this).release();

	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

	public static int ANIM = 0;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogTools.showLog("piflow", "------onNewIntent-------");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isTop = true;
		LogTools.showLog("piflow", "------onResume-------");
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The fragment is shown under the tag "df"; the method then still returns the superclass
		// result, not true.
		case R.id.inputServer: {

			PiflowDialogFragment mdf = new PiflowDialogFragment();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			mdf.show(ft, "df");
		}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		isTop = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void releasePluginView() {

	}

	/**
	 * Time in milliseconds of the last back press that showed the exit toast.
	 */
	private long exitTime;

	public void onPiflowIn() {

	}

	public void onPiflowOut() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		// A second back press within two seconds finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// For example, a press at 10000 ms sets exitTime, a press at 11500 finishes, and a
			// press at 12500 would show the toast again. Back is consumed either way.
			if (System.currentTimeMillis() - exitTime > 2 * 1000) {
				ToastTools.showToast(MainActivity.this, R.string.exit_message);
				exitTime = System.currentTimeMillis();
				handled = true;
			} else {
				finish();
				handled = true;
			}
		} else {
			// Keys other than back get the default handling.
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

}
