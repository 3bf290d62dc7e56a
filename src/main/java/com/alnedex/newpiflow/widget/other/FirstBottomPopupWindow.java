/*
 * Small popup anchored over the feed for one card. Its hate button toggles the visibility of the
 * card's noLick image, so that image's visibility is the only not-interested state it reads or
 * changes. Either button closes the popup through PiflowView.
 */
package com.alnedex.newpiflow.widget.other;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alnedex.hwread.dep.R;
import com.alnedex.newpiflow.widget.PiflowView;

/**
 * Bottom sheet over the feed for one card's "not interested" mark: the hate button shows or
 * hides the card's noLick image, cancel only closes. Both close through the PiflowView.
 */
public class FirstBottomPopupWindow extends PopupWindow implements View.OnClickListener {

	private PiflowView mPiflowView;
	private ImageView mNoLick;

	public FirstBottomPopupWindow(Context context, PiflowView piflowView, ImageView noLick) {
		super(context);
		mPiflowView = piflowView;
		mNoLick = noLick;
		View contentView = LayoutInflater.from(context).inflate(R.layout.first_bottom_popwindow, null);
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable, so the popup takes key input while it is shown.
		setFocusable(true);
		// Transparent background drawable instead of none; the layout's own background is what
		// shows.
		setBackgroundDrawable(new ColorDrawable(0));
		TextView hateTv = (TextView) contentView.findViewById(R.id.hate_button_tv);
		// The label is fixed when the popup is built, so a popup reused after a toggle would show
		// stale text.
		hateTv.setText(noLick.getVisibility() == View.VISIBLE ? R.string.first_cancel_hate : R.string.first_bottom_text);
		hateTv.setOnClickListener(this);
		contentView.findViewById(R.id.first_cancel_button_tv).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.hate_button_tv) {
			// VISIBLE becomes GONE and any other state becomes VISIBLE, so an INVISIBLE image is
			// shown.
			mNoLick.setVisibility(mNoLick.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		}
		// Reached for both buttons; closing is left to PiflowView, which holds this popup.
		mPiflowView.dismissBottomPopWindow();
	}
}
