/*
 * A footer that inflates its own spinner, error icon and hint text and switches among three looks:
 * loading, failed with retry, and no more data. It starts in the loading look. Each setter sets
 * all three children, so only the last call decides what shows.
 */
package com.alnedex.newpiflow.widget.newsdetail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnedex.hwread.dep.R;

/**
 * Bottom hint of a list or page: loading (spinner), default (load failed, pull up to retry) or
 * no more data.
 */
public class BottomLoadingHintView extends LinearLayout {

	private ProgressBar mProgressBar;
	private ImageView mErrorIcon;
	private TextView mHintText;

	public BottomLoadingHintView(Context context) {
		super(context);
		init(context);
	}

	public BottomLoadingHintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Inflates into this view, so the children exist right after this line and can be looked
		// up here.
		LayoutInflater.from(context).inflate(R.layout.bottom_loading_hint, this);
		mProgressBar = (ProgressBar) findViewById(R.id.bottom_loading_pb);
		mErrorIcon = (ImageView) findViewById(R.id.bottom_icon_error);
		mHintText = (TextView) findViewById(R.id.bottom_load_hint_text);
		setLoadingState();
	}

	public void setPbDrawable(Drawable drawable) {
		// Replaces the spinner's animation; release later detaches whatever drawable is set at
		// that time.
		mProgressBar.setIndeterminateDrawable(drawable);
	}

	/**
	 * 正在加载
	 */
	public void setLoadingState() {
		mProgressBar.setVisibility(View.VISIBLE);
		mErrorIcon.setVisibility(View.GONE);
		mHintText.setText(R.string.foot_loding_more);
	}

	/**
	 * 加载失败，上拉重试
	 */
	public void setDefaultState() {
		mProgressBar.setVisibility(View.GONE);
		mErrorIcon.setVisibility(View.VISIBLE);
		mHintText.setText(R.string.load_data_faild_try_again);
	}

	public void setNoMoreData() {
		mProgressBar.setVisibility(View.GONE);
		mErrorIcon.setVisibility(View.GONE);
		mHintText.setText(R.string.comm_no_more_data);
	}

	/**
	 * Stops the spinner and lets go of its drawable.
	 */
	public void release() {
		mProgressBar.setVisibility(View.GONE);
		Drawable drawable = mProgressBar.getIndeterminateDrawable();
		if (drawable != null) {
			// Clearing the callback keeps the drawable from calling back into the progress bar to
			// request redraws.
			drawable.setCallback(null);
		}
	}
}
