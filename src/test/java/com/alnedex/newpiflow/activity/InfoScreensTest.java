/*
 * Robolectric tests that drive three small screens through real view clicks: the about page, the
 * user contract and the update tip. They check the texts shown, toasts, started intents,
 * notification observers and a file downloaded from the test server. Every activity is built with
 * buildActivity(...).setup(), so it has been created, started and resumed before any assertion
 * runs. Activities that the screens start are not launched automatically, so each test reads the
 * recorded Intent and builds the next activity from it.
 */
package com.alnedex.newpiflow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.hwread.dep.R;
import com.alnedex.newpiflow.service.DownloadService;
import com.alnedex.se.NContext;
import com.alnedex.se.ServerTestBase;
import com.alnedex.se.event.Event;
import com.alnedex.se.event.NotificationCenterBroadcastReceiver;
import com.alnedex.se.tools.BitmapCommonUtils;
import com.alnedex.se.tools.DeviceConfig;
import com.alnedex.se.tools.StringTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest extends ServerTestBase {

    /**
     * Casts whatever view has this id to TextView, so an id naming another widget fails with
     * ClassCastException and an unknown id fails with NullPointerException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id that Robolectric records for the drawable the ImageView was created
     * from, so a test can tell which picture a locale selected without comparing bitmaps.
     */
    private static int picture(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void aboutShowsTheVersionAndOpensHowToCloseWithTheLocalesPictures() {
        // Reset before the activity is built, so DeviceConfig's language is reset under the zh-rCN
        // qualifier before any screen reads it.
        DeviceConfig.resetLanguage(context);
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();

        assertEquals("Version V2.0.9", text(about, R.id.about_version));
        assertEquals(about.getString(R.string.app_name), text(about, R.id.tv_app_name));
        assertEquals(View.VISIBLE, about.findViewById(R.id.tv_app_instruction).getVisibility());
        View bottom = about.findViewById(R.id.about_us_bottom1);
        // Four taps on the bottom view must show no toast and the fifth must show the build
        // string, which pins the tap threshold at exactly five.
        for (int i = 0; i < 4; i++) {
            bottom.performClick();
        }
        assertNull(ShadowToast.getLatestToast());
        bottom.performClick();
        assertEquals("2.0.9.61.2.1-25", ShadowToast.getTextOfLatestToast());

        about.findViewById(R.id.about_us_howclose).performClick();
        // Returns the Intent recorded by the how-to-close click, which is then used to build the
        // next screen by hand.
        Intent howClose = shadowOf(about).getNextStartedActivity();
        AboutUsColseActivity pictures = Robolectric.buildActivity(AboutUsColseActivity.class, howClose).setup().get();
        assertEquals(R.drawable.how_close_b, picture(pictures, R.id.howCloseIvB));
        assertEquals(R.drawable.how_close_c, picture(pictures, R.id.howCloseIvC));
    }

    @Test
    public void contractAgreeTicksTheWelcomeBoxAndCloses() {
        // Registered for the whole test and always unregistered in finally, even when an assertion
        // fails, so later tests start without this receiver.
        NotificationCenterBroadcastReceiver.register(context, Event.BROADCAST_RECEIVER_MASTER_VIEW);
        // A one-element array lets the lambda observer increment a counter that is captured
        // effectively-final.
        int[] agreed = {0};
        NContext.getInstance().getNotificationCenter().addObserver("USER_CONTRACT_INTERNAL_AGREED", (o, d) -> agreed[0]++);
        try {
            // One instance is dismissed with close and a second with agree, so a count of exactly
            // 1 shows that only agreement sends the notification.
            UserContractActivity closed = Robolectric.buildActivity(UserContractActivity.class).setup().get();
            closed.findViewById(R.id.user_contract_close_btn).performClick();
            UserContractActivity contract = Robolectric.buildActivity(UserContractActivity.class).setup().get();
            contract.findViewById(R.id.user_contract_agree_btn).performClick();
            // Runs pending main-looper work so that any posted notification reaches the observer
            // before the count is checked.
            shadowOf(Looper.getMainLooper()).idle();

            assertTrue(closed.isFinishing());
            assertTrue(contract.isFinishing());
            assertEquals(1, agreed[0]);
        } finally {
            NotificationCenterBroadcastReceiver.unregister(context, Event.BROADCAST_RECEIVER_MASTER_VIEW);
        }
    }

    @Test
    public void updateTipDownloadsTheApkIntoTheAppCacheAndClosesWithoutContent() throws Exception {
        String apk = server.base() + "apk?name=newsflow-2.1.0.apk";
        Intent intent = new Intent(context, UpdateTipActivity.class).putExtra("content", "Faster pages")
                .putExtra("apkurl", apk).putExtra("id", "21");
        UpdateTipActivity tip = Robolectric.buildActivity(UpdateTipActivity.class, intent).setup().get();

        assertEquals("Faster pages", text(tip, R.id.version_dialog_message));
        assertTrue(text(tip, R.id.version_dialog_title).endsWith(":V2.0.9.61.2.1)"));
        tip.findViewById(R.id.version_dialog_negativeButton).performClick();
        assertTrue(tip.isFinishing());
        // The negative button both finishes the tip and starts DownloadService, and the test
        // asserts both effects.
        Intent download = shadowOf(tip).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        // An IntentService is not run by Robolectric on its own, so the intent is delivered
        // explicitly with start id 1.
        Robolectric.buildIntentService(DownloadService.class, download).create().startCommand(0, 1);
        File file = new File(BitmapCommonUtils.getDiskCacheDir(context, "appCache" + File.separator)
                + StringTools.getFileNameFromUrl(apk));
        // Polls until the file appears, because the download may finish off the test thread; the
        // test server's apk body is expected to be 8 bytes.
        until(file::exists);
        assertEquals(8, file.length());

        // With no extras at all, the tip must finish itself during setup.
        UpdateTipActivity empty = Robolectric.buildActivity(UpdateTipActivity.class).setup().get();
        assertTrue(empty.isFinishing());
    }
}
