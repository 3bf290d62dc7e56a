/*
 * Long-press menu for one feed card; setDataItem must be called before it is shown, or every tap
 * only closes it. A tap closes the menu first, then dispatches on the tapped view. Collect goes to
 * CollectionDataPool and is synced to the server. Not interested sends a like value and broadcasts
 * the change to the feed. Report asks for a reason in an AlertDialog. Server calls use a lazily
 * made PiflowInfoManager and LogCallback, which logs failures under the tag "collection".
 */
package com.alnedex.newpiflow.widget.other;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alnedex.hwread.dep.R;
import com.alnedex.newpiflow.controller.CollectionDataPool;
import com.alnedex.newpiflow.model.PiDataItem;
import com.alnedex.newpiflow.tools.ToastTools;
import com.alnedex.newpiflow.widget.ItemView;
import com.alnedex.newpiflow.widget.PiScrollView;
import com.alnedex.se.PiflowInfoManager;
import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.config.Result;
import com.alnedex.se.model.FlowNewsinfo;
import com.alnedex.se.tools.ContextUtil;
import com.alnedex.se.tools.DensityUtil;
import com.alnedex.se.tools.LogTools;

/**
 * Long-press menu over a feed card: collect, not interested (or undo) and report.
 */
public class FirstCollectionPopupWindow extends PopupWindow implements View.OnClickListener {

	private Context mContext;
	private PiflowInfoManager mPiflowInfoManager;
	private ItemView currentItemView;
	private PiDataItem dataItem;
	private TextView apperTv;

	public FirstCollectionPopupWindow(Context context) {
		super(context);
		mContext = context;
		View contentView = LayoutInflater.from(context).inflate(R.layout.first_collection_popwindow, null);
		setContentView(contentView);
		// Fixed 120dp width, e.g. 360 px at density 3; the height follows the content.
		setWidth(DensityUtil.dip2px(context, 120));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A touch outside the menu closes it.
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0));
		contentView.findViewById(R.id.comm_more_setting_collect).setOnClickListener(this);
		contentView.findViewById(R.id.comm_more_setting_inform).setOnClickListener(this);
		apperTv = (TextView) contentView.findViewById(R.id.comm_more_setting_apper);
		apperTv.setOnClickListener(this);
	}

	public void setCurrentItemView(ItemView itemView) {
		currentItemView = itemView;
	}

	/**
	 * Also sets the third row's label: "cancel" when the card is already marked, otherwise the
	 * mark text.
	 */
	public void setDataItem(PiDataItem dataItem) {
		this.dataItem = dataItem;
		apperTv.setText(dataItem.isNoLick() ? R.string.first_cancel_hate : R.string.first_bottom_text);
	}

	/**
	 * Built on first use and reused for later requests from this menu.
	 */
	private PiflowInfoManager getInfoManager() {
		if (mPiflowInfoManager == null) {
			mPiflowInfoManager = new PiflowInfoManager(mContext);
		}
		return mPiflowInfoManager;
	}

	@Override
	public void onClick(View v) {
		// The menu closes on every tap, even when no card is set.
		dismiss();
		if (dataItem == null) {
			return;
		}
		FlowNewsinfo info = dataItem.getNewsinfo();
		switch (v.getId()) {
		case R.id.comm_more_setting_collect:
			collect(info);
			break;
		case R.id.comm_more_setting_apper:
			apper(info);
			break;
		case R.id.comm_more_setting_inform:
			inform(info);
			break;
		}
	}

	/**
	 * Adds the card to the favourites and sends them to the server right away.
	 */
	private void collect(FlowNewsinfo info) {
		CollectionDataPool pool = CollectionDataPool.getInstance(mContext);
		// A card already in the pool only gets the "collected" toast; the pool is not changed or
		// synced.
		if (pool.isCollect(info.getId())) {
			ToastTools.showToast(mContext, R.string.collected);
			return;
		}
		pool.collect(info);
		// Sends the whole pool to the server after the local add; only the success toast below
		// depends on the local step.
		pool.saveCollectionInfoOfNet(mContext);
		ToastTools.showToast(mContext, R.string.comm_collect_success);
	}

	/**
	 * Marks the card not interested, or undoes it. The feed toggles the mask and PiScrollView's
	 * apper ids when the CHANGE_UI_WHEN_APPER broadcast reaches it (PiWindowView.onApper).
	 */
	private void apper(FlowNewsinfo info) {
		// isApper is true when marking and false when undoing; the server gets -1 to mark and 0 to
		// clear.
		boolean isApper = !dataItem.isNoLick();
		getInfoManager().updateLike(info.getId(), info.getType(), isApper ? -1 : 0, new LogCallback("like"));
		Intent intent = new Intent(PiScrollView.CHANGE_UI_WHEN_APPER);
		intent.putExtra("id", info.getId());
		intent.putExtra("isApper", isApper);
		// The broadcast is sent right after the request is started, not when it succeeds, so the
		// feed changes even if the request fails.
		ContextUtil.sendBroadcast(mContext, intent);
	}

	/**
	 * Asks for a reason (1 ad, 2 indecent, 3 wrong content, 4 pseudoscience) and reports the card.
	 */
	private void inform(final FlowNewsinfo info) {
		String[] reasons = new String[] { mContext.getString(R.string.comm_inform_type_ad),
				mContext.getString(R.string.comm_inform_type_indecent),
				mContext.getString(R.string.comm_inform_type_content_error),
				mContext.getString(R.string.comm_inform_type_pseudoscience) };
		new AlertDialog.Builder(mContext).setTitle(R.string.inform)
				.setItems(reasons, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the list position 0 to 3, so +1 gives the reason code 1 to 4 in
						// the order of the reasons array.
						getInfoManager().updateInfoReport(info.getId(), info.getType(), which + 1,
								new LogCallback("report") {
									@Override
									public void onSuccess(Result result) {
										ToastTools.showToast(mContext, R.string.comm_inform_success);
									}

									@Override
									public void onFailure(String msg) {
										// super logs the failure with "report" before the toast.
										super.onFailure(msg);
										ToastTools.showToast(mContext, R.string.comm_inform_fails);
									}
								});
					}
				}).setNegativeButton(R.string.comm_inform_type_cancel, null).show();
	}

	/**
	 * Base callback that ignores progress and success and logs a failure with its label, e.g.
	 * "like failed: <msg>".
	 */
	private static class LogCallback implements DownloadCallback<Result> {
		private String what;

		LogCallback(String what) {
			this.what = what;
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onLoading(String speed, long size, int percent) {
		}

		@Override
		public void onSuccess(Result result) {
		}

		@Override
		public void onFailure(String msg) {
			LogTools.showLog("collection", what + " failed: " + msg);
		}
	}
}
