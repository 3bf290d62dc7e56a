/*
 * Keeps one registered receiver per receiver id in a static map, so register can skip ids it
 * already has and unregister can find the receiver again. Each receiver listens for the action
 * prefix followed by its id. onReceive hands the event name and data Bundle to the notification
 * center of NContext.
 */
package com.alnedex.se.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.SparseArray;

import com.alnedex.se.NContext;

/**
 * Receives the broadcasts of NotificationCenterByBroadcast.postBroadcast addressed to one
 * receiver id and posts them on the notification center. Registered at run time, one per id.
 */
public class NotificationCenterBroadcastReceiver extends BroadcastReceiver {

    /**
     * Holds the receivers so that unregister can pass the same object back to the context.
     */
    private static final SparseArray<NotificationCenterBroadcastReceiver> sReceivers =
            new SparseArray<NotificationCenterBroadcastReceiver>();

    public static synchronized void register(Context context, int receiverId) {
        // A second register for the same id does nothing.
        if (sReceivers.get(receiverId) != null) {
            return;
        }
        NotificationCenterBroadcastReceiver receiver = new NotificationCenterBroadcastReceiver();
        // For example, id 3 listens for ACTION_PREFIX followed by "3".
        IntentFilter filter = new IntentFilter(NotificationCenterByBroadcast.ACTION_PREFIX + receiverId);
        Context app = context.getApplicationContext();
        // From API 33 on, a runtime receiver can carry an export flag; RECEIVER_NOT_EXPORTED stops
        // other apps from reaching it.
        if (Build.VERSION.SDK_INT >= 33) {
            app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            app.registerReceiver(receiver, filter);
        }
        sReceivers.put(receiverId, receiver);
    }

    public static synchronized void unregister(Context context, int receiverId) {
        NotificationCenterBroadcastReceiver receiver = sReceivers.get(receiverId);
        if (receiver != null) {
            // The id is removed from the map before unregistering, and an id that was never
            // registered does nothing.
            sReceivers.remove(receiverId);
            context.getApplicationContext().unregisterReceiver(receiver);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String event = intent.getStringExtra(NotificationCenterByBroadcast.EXTRA_EVENT);
        // Broadcasts without an event name are dropped; the data Bundle may be null.
        if (event != null) {
            NContext.getInstance().getNotificationCenter().postNotification(event,
                    intent.getBundleExtra(NotificationCenterByBroadcast.EXTRA_DATA));
        }
    }
}
