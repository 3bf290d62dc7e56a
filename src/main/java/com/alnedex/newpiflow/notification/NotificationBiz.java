/*
 * Posts one status-bar notification for a FlowNewsinfo, and its tap target depends on the info's
 * action code. Code 0 opens NewsDetailActivity, carrying the info, a source marker and a theme
 * value. Code 1 opens WebActivity at the info's link. Any other code posts nothing. Every post
 * uses the same fixed ID, so a new notification replaces the one before it.
 */
package com.alnedex.newpiflow.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.alnedex.hwread.dep.R;
import com.alnedex.newpiflow.NewsDetailActivity;
import com.alnedex.newpiflow.activity.WebActivity;
import com.alnedex.newpiflow.widget.PiflowView;
import com.alnedex.se.model.FlowNewsinfo;
import com.alnedex.se.tools.Tools;

public class NotificationBiz {
	/**
	 * Passed to every notify call, so the app shows at most one of these notifications at a time.
	 */
	public static final int ID = 1;
	private NotificationManager mNotificationManager;
	private Notification mNotification;

	public void notify(Context context, FlowNewsinfo info) {
		mNotificationManager = (NotificationManager) context
				.getSystemService(context.NOTIFICATION_SERVICE);
		PendingIntent pi = null;
		mNotification = new Notification();

		mNotification.icon = R.drawable.icon;

		mNotification.tickerText = context.getResources().getString(
				com.alnedex.se.R.string.app_name);
		mNotification.when = System.currentTimeMillis();
		// FLAG_AUTO_CANCEL makes the notification disappear when the user taps it.
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		// Only codes 0 and 1 are handled; any other value leaves the manager untouched.
		switch (info.getAction()) {
		case 0:
			Intent in = new Intent(context, NewsDetailActivity.class);
			in.putExtra("from_where", NewsDetailActivity.FROM_NOTIFICATION);
			in.putExtra("mode", Tools.getInformain("theme", PiflowView.currentTheme,
					context));
			in.putExtra("currentInfo", info);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
			// extras with this info. FLAG_IMMUTABLE stops the receiving side from altering the
			// intent.
			pi = PendingIntent.getActivity(context, 0, in,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			mNotification.setLatestEventInfo(context, info.getTitle(), "", pi);
			mNotificationManager.notify(ID, mNotification);
			break;
		case 1:
			Intent intent=new Intent(context,WebActivity.class);
			intent.putExtra("web_url", info.getLinkUrl());
			pi= PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			mNotification.setLatestEventInfo(context, info.getTitle(), "", pi);
			mNotificationManager.notify(ID, mNotification);
			break;

		}
	}
}
