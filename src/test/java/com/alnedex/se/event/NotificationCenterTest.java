/*
 * Registers one observer on the shared NotificationCenterByBroadcast and checks that it hears a
 * direct postNotification, then a postBroadcast delivered through a registered receiver, and
 * nothing once it has been removed. The same Bundle is reused, and its id is overwritten before
 * each send. The expected list holding only two entries proves that the post after removal was not
 * heard.
 */
package com.alnedex.se.event;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.alnedex.se.NContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

@RunWith(RobolectricTestRunner.class)
public class NotificationCenterTest {

    @Test
    public void observersHearPostsAndBroadcastsUntilRemoved() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationCenterByBroadcast center = NContext.getInstance().getNotificationCenter();
        List<String> heard = new ArrayList<String>();
        // Records the "id" of each Bundle it receives, in the order received.
        Observer observer = (o, data) -> heard.add(((Bundle) data).getString("id"));
        center.addObserver(Event.CHANGE_NUM_COMM, observer);
        Bundle bundle = new Bundle();

        bundle.putString("id", "posted");
        center.postNotification(Event.CHANGE_NUM_COMM, bundle);
        NotificationCenterBroadcastReceiver.register(context, Event.BROADCAST_RECEIVER_MASTER_VIEW);
        bundle.putString("id", "broadcast");
        center.postBroadcast(context, Event.BROADCAST_RECEIVER_MASTER_VIEW, Event.CHANGE_NUM_COMM, bundle);
        // Runs the queued main-looper work so the broadcast is delivered before the receiver is
        // unregistered.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationCenterBroadcastReceiver.unregister(context, Event.BROADCAST_RECEIVER_MASTER_VIEW);
        center.removeObserver(Event.CHANGE_NUM_COMM, observer);
        // Sent after removal, with the id still "broadcast"; a third entry in heard would show the
        // observer was not removed.
        center.postNotification(Event.CHANGE_NUM_COMM, bundle);

        assertEquals(List.of("posted", "broadcast"), heard);
        NContext.release();
    }
}
