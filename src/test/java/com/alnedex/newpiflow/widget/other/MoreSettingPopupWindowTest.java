/*
 * Drives the settings popup inside a Robolectric activity backed by the local NewsServer. It taps
 * the popup's rows and checks which screen each row starts, how the theme label follows the stored
 * theme value, and what the version row passes to UpdateTipActivity. setUp builds a fresh activity
 * and popup for every test and installs a listener that only counts theme-row taps. click() shows
 * the popup before each tap so its content view is attached, then takes the next started intent
 * recorded by the shadow activity.
 */
package com.alnedex.newpiflow.widget.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.alnedex.hwread.dep.R;
import com.alnedex.newpiflow.activity.AboutUsActivity;
import com.alnedex.newpiflow.activity.CollectionActivity;
import com.alnedex.newpiflow.activity.UpdateTipActivity;
import com.alnedex.se.PiflowInfoManager;
import com.alnedex.se.tools.Tools;
import com.alnedex.se.ServerTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreSettingPopupWindowTest extends ServerTestBase {

    private Activity activity;
    private MoreSettingPopupWindow popup;
    /**
     * Counts calls to clickThress, the only listener method any test checks; JUnit makes a new
     * test instance per method, so it starts at 0 each time.
     */
    private int themeClicks;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        popup = new MoreSettingPopupWindow(activity, new PiflowInfoManager(activity), true);
        popup.setItemOnClickListener(new MoreSettingPopupWindow.ItemOnClickListener() {
            public void clickUserLogin() {
            }

            public void clickThress() {
                themeClicks++;
            }

            public void clickTwo() {
            }

            public void clickOne() {
            }
        });
    }

    /**
     * Shows the popup on the decor view at 0,0 before every tap, even if it is already showing.
     * Returns null when the tap started no activity. Each started intent is handed out once, so
     * consecutive calls see only what the latest tap started.
     */
    private Intent click(int id) {
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
        popup.getContentView().findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void collectionAndAboutRowsOpenTheirScreens() {
        // The theme is stored before the tap so the test can see it carried into the
        // CollectionActivity intent as the "theme" extra; the -1 default in the assert would only
        // show up if the extra were missing.
        Tools.setInformain("theme", 1, activity);
        Intent collection = click(R.id.my_collection_ly);
        assertEquals(CollectionActivity.class.getName(), collection.getComponent().getClassName());
        assertEquals(1, collection.getIntExtra("theme", -1));

        Intent about = click(R.id.about_us_ly);
        assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
    }

    @Test
    public void themeRowTogglesThroughTheListenerAndLabelOffersTheOtherMode() {
        click(R.id.theme_setting_ly);
        assertEquals(1, themeClicks);

        TextView themeTv = (TextView) popup.getContentView().findViewById(R.id.theme_tv);
        // The label names the mode to switch to, not the current one: stored theme 1 shows
        // day_modle, theme 0 shows night_modle, and changeText must run after each store for the
        // label to follow it.
        Tools.setInformain("theme", 1, activity);
        popup.changeText();
        assertEquals(activity.getString(R.string.day_modle), themeTv.getText().toString());
        Tools.setInformain("theme", 0, activity);
        popup.changeText();
        assertEquals(activity.getString(R.string.night_modle), themeTv.getText().toString());
    }

    @Test
    public void versionRowOpensUpdateTipWithTheServersNewVersion() throws Exception {
        // The update dot is already visible straight after construction, before any tap.
        assertEquals(View.VISIBLE, popup.getContentView().findViewById(R.id.version_up_red_dot).getVisibility());
        click(R.id.version_up_ly);
        Intent update = null;
        // The version row's intent is started only after a network reply is delivered on the main
        // looper. The loop polls at most 100 times at 50 ms, about 5 s, idling the looper on each
        // pass.
        for (int i = 0; i < 100 && update == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            update = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(update);
        assertEquals(UpdateTipActivity.class.getName(), update.getComponent().getClassName());
        // The extras match the server's version data: id "21", the apk URL built on server.base(),
        // and the release text.
        assertEquals("21", update.getStringExtra("id"));
        assertEquals(server.base() + "apk?name=newsflow-2.1.0.apk", update.getStringExtra("apkurl"));
        assertEquals("新版本：阅读更流畅，评论可点赞。", update.getStringExtra("content"));
    }
}
