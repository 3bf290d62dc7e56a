/*
 * register and unregister pass the same stored context and the constant
 * Event.BROADCAST_RECEIVER_SECONDARY_VIEW to NotificationCenterBroadcastReceiver, so use one
 * EventLogic for both calls, with register first.
 */
package com.alnedex.newpiflow.uiLogic;

import android.content.Context;

import com.alnedex.se.event.Event;
import com.alnedex.se.event.NotificationCenterBroadcastReceiver;

/**
 * While the main views exist, events broadcast to the views nested in the main view
 * (Event.BROADCAST_RECEIVER_SECONDARY_VIEW) reach the notification center.
 */
public class EventLogic {

	private Context mContext;

	public EventLogic(Context context) {
		mContext = context;
	}

	public void register() {
		NotificationCenterBroadcastReceiver.register(mContext, Event.BROADCAST_RECEIVER_SECONDARY_VIEW);
	}

	public void unregister() {
		NotificationCenterBroadcastReceiver.unregister(mContext, Event.BROADCAST_RECEIVER_SECONDARY_VIEW);
	}
}
