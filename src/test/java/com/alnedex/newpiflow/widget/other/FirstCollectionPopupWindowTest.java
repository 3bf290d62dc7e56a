/*
 * Builds a FirstCollectionPopupWindow for a news item with id 1003 and type 1, then clicks its
 * collect, not-interested and report entries. It checks the local CollectionDataPool, the
 * broadcast to the feed, and the posts reaching the test server's update_collect_data,
 * update_info_operate and update_info_report endpoints.
 */
package com.alnedex.newpiflow.widget.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.alnedex.hwread.dep.R;
import com.alnedex.newpiflow.controller.CollectionDataPool;
import com.alnedex.newpiflow.model.PiDataItem;
import com.alnedex.newpiflow.widget.PiScrollView;
import com.alnedex.se.model.FlowNewsinfo;
import com.alnedex.se.ServerTestBase;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FirstCollectionPopupWindowTest extends ServerTestBase {

    private Activity activity;
    private FirstCollectionPopupWindow popup;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FlowNewsinfo info = new FlowNewsinfo();
        info.setId("1003");
        info.setType(1);
        popup = new FirstCollectionPopupWindow(activity);
        popup.setDataItem(new PiDataItem(info));
    }

    /**
     * Polls up to 100 times at 50 ms, about five seconds, until the endpoint has a post. It then
     * drains the main looper once more so that callbacks queued by then have run. It returns every
     * post, possibly none, in which case the caller's get(0) throws.
     */
    private List<Map<String, String>> await(String endpoint) throws InterruptedException {
        for (int i = 0; i < 100 && server.posts(endpoint).isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return server.posts(endpoint);
    }

    @Test
    public void collectSendsTheCardToTheFavouritesAndNotInterestedTellsTheFeed() throws Exception {
        popup.getContentView().findViewById(R.id.comm_more_setting_collect).performClick();
        // Collecting marks the item in the local pool as soon as the click returns, before the
        // server reply is awaited.
        assertTrue(CollectionDataPool.getInstance(activity).isCollect("1003"));
        // The info field is a JSON array whose first object carries the card id.
        assertEquals("1003", new JSONArray(await("update_collect_data").get(0).get("info")).getJSONObject(0).getString("id"));

        final Intent[] told = new Intent[1];
        // The receiver is registered before the click so the broadcast is caught. The one-element
        // array holds the intent because the anonymous class can only capture a final variable.
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told[0] = intent;
            }
        }, new IntentFilter(PiScrollView.CHANGE_UI_WHEN_APPER));
        popup.getContentView().findViewById(R.id.comm_more_setting_apper).performClick();
        Map<String, String> like = await("update_info_operate").get(0);
        // told[0] is read after await's final drain, so a broadcast queued on the main looper has
        // been delivered by then.
        assertEquals("1003", told[0].getStringExtra("id"));
        assertTrue(told[0].getBooleanExtra("isApper", false));
        // Not interested sends like "-1" to update_info_operate.
        assertEquals("-1", like.get("like"));
    }

    @Test
    public void reportSendsTheChosenReason() throws Exception {
        popup.getContentView().findViewById(R.id.comm_more_setting_inform).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Picks the reason at index 2 of the report dialog. The post below must carry report "3".
        shadowOf(dialog).clickOnItem(2);
        Map<String, String> report = await("update_info_report").get(0);
        assertEquals("1003", report.get("id"));
        assertEquals("3", report.get("report"));
    }
}
