/*
 * Demo activity that ties PiflowInfoManager to its lifecycle and shows a single button. A click
 * requests interests for gender 0 and logs the unknown interests on success.
 */
package com.alnedex.se;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.model.InterestByGender;
import com.alnedex.se.tools.LogTools;

public class MainActivity extends Activity {

	private PiflowInfoManager piflowInfoManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The manager is built and given the activity before super.onCreate, and its onCreate
		// passes the activity to CollectionBiz.
		piflowInfoManager = new PiflowInfoManager(this);
		piflowInfoManager.onCreate(this);
		super.onCreate(savedInstanceState);
		final Button btn = new Button(this);
		btn.setText("touch me");

		FrameLayout mainLayout = new FrameLayout(MainActivity.this);

		mainLayout.addView(btn);
		setContentView(mainLayout);

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				piflowInfoManager.getInterestByUser(0,
						new DownloadCallback<InterestByGender>() {

							@Override
							public void onSuccess(InterestByGender t) {
								LogTools.showLogB("t.size:"+t.getUnknownInterests());
							}

							@Override
							public void onStart() {

							}

							@Override
							public void onLoading(String speed, long size, int percent) {

							}

							// Start, progress and failure are ignored, so only a successful result
							// leaves a trace.
							@Override
							public void onFailure(String error) {

							}
						});
			}
		});

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Forwarded after the framework handles the change, and CollectionBiz gets the activity
		// whether focus was gained or lost.
		piflowInfoManager.onWindowFocusChanged(this, hasFocus);

	}
}
