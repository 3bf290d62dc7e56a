/*
 * Inflates x_footer as its only child and exposes two controls. setState picks the icon and hint
 * for states 0 to 4, and the content's layout params either stretch it (bottom margin) or collapse
 * it (height). Each change is applied through setLayoutParams.
 */
package com.alnedex.newpiflow.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnedex.hwread.dep.R;

/**
 * Footer of XScrollView. States: 0 pull up to load more, 1 release to load, 2 loading, 3 load
 * error, 4 no network. The bottom margin of its content is how far the footer is stretched.
 */
public class XFooterView extends LinearLayout {

	private int mState = 0;

	private View mContentView;
	private TextView mHintView;
	private ProgressBar mProgressBar;
	private ImageView mArrowView;
	private ImageView mErrorView;

	public XFooterView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		mContentView = LayoutInflater.from(context).inflate(R.layout.x_footer, null);
		addView(mContentView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mHintView = (TextView) mContentView.findViewById(R.id.footer_hint_text);
		mProgressBar = (ProgressBar) mContentView.findViewById(R.id.footer_progressbar);
		mArrowView = (ImageView) mContentView.findViewById(R.id.footer_jiantou);
		mErrorView = (ImageView) mContentView.findViewById(R.id.bottom_net_tips_icon_error);
		// The footer always begins in state 0.
		setState(0);
	}

	public int getmState() {
		return mState;
	}

	public void setState(int state) {
		mState = state;
		// The arrow shows in states 0 and 1, the progress bar in 2, and the error icon in 3 and 4,
		// so exactly one indicator shows for those states. Any other value shows no indicator and
		// the default hint.
		mArrowView.setVisibility(state == 0 || state == 1 ? View.VISIBLE : View.GONE);
		// 箭头朝上: 上拉加载; 朝下: 松开加载
		mArrowView.setRotation(state == 1 ? 180 : 0);
		mProgressBar.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
		mErrorView.setVisibility(state == 3 || state == 4 ? View.VISIBLE : View.GONE);
		switch (state) {
		case 1:
			mHintView.setText(R.string.load_data_up);
			break;
		case 2:
			mHintView.setText(R.string.foot_loding_more);
			break;
		case 3:
			mHintView.setText(R.string.load_error);
			break;
		case 4:
			mHintView.setText(R.string.load_no_network);
			break;
		default:
			mHintView.setText(R.string.piscrollview_load_more);
			break;
		}
	}

	public int getBottomMargin() {
		return ((LinearLayout.LayoutParams) mContentView.getLayoutParams()).bottomMargin;
	}

	public void setBottomMargin(int height) {
		// Negative heights are clamped, so a drag past the rest position leaves the margin at 0.
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
		lp.bottomMargin = height;
		// Setting the params again requests a new layout; changing the field alone would not be
		// applied.
		mContentView.setLayoutParams(lp);
	}

	/**
	 * Collapses the content to no height; show gives it back its own height.
	 */
	public void hide() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
		lp.height = 0;
		mContentView.setLayoutParams(lp);
	}

	public void show() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
		// Restores the content's own height; hide and show never touch the bottom margin.
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		mContentView.setLayoutParams(lp);
	}
}
