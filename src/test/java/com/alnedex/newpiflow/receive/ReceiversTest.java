/*
 * Drives the app's broadcast receivers and widget declaration through Robolectric. A push
 * broadcast becomes a notification whose content intent opens either the article screen or a web
 * page, chosen by the action extra. An account-removal broadcast naming the stored account id
 * clears the login and posts a LOGOUT event. The launcher widget receiver must point at its
 * provider XML, whose initial layout must inflate as a widget. NContext is released after each
 * test so the shared event centre does not carry observers over.
 */
package com.alnedex.newpiflow.receive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Looper;

import com.alnedex.hwread.dep.R;
import com.alnedex.newpiflow.NewsDetailActivity;
import com.alnedex.newpiflow.WidgetForLauncher;
import com.alnedex.newpiflow.activity.WebActivity;
import com.alnedex.newpiflow.login.AccountMgr;
import com.alnedex.newpiflow.notification.NotificationBiz;
import com.alnedex.se.NContext;
import com.alnedex.se.event.Event;
import com.alnedex.se.model.FlowNewsinfo;
import com.alnedex.se.tools.Tools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void release() {
        NContext.release();
    }

    /**
     * Sends a push with every field filled, runs the main looper so the receiver handles it, and
     * returns the notification posted under NotificationBiz.ID.
     */
    private Notification push(int action) {
        app.sendBroadcast(new Intent(NotificationReceive.ACTION_PUSH_INFO).putExtra("id", "1001")
                .putExtra("action", action).putExtra("title", "Rain tomorrow").putExtra("type", 1)
                .putExtra("tm", 1700000000000L).putExtra("src", "Daily").putExtra("link", "http://127.0.0.1/rain"));
        // Broadcasts are delivered on the main looper, so nothing is handled until the looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(NotificationBiz.ID);
    }

    @Test
    public void pushPostsANotificationOpeningTheArticleOrTheLink() {
        Notification article = push(0);
        assertEquals("Rain tomorrow", shadowOf(article).getContentTitle());
        Intent open = shadowOf(article.contentIntent).getSavedIntent();
        assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
        // The article intent carries from_where 4 and, as a parcelable, the item rebuilt from the
        // push extras.
        assertEquals(4, open.getIntExtra("from_where", 0));
        assertEquals("1001", ((FlowNewsinfo) open.getParcelableExtra("currentInfo")).getId());

        // Action 1 switches the target to the web screen, passing the link extra as its URL.
        Intent link = shadowOf(push(1).contentIntent).getSavedIntent();
        assertEquals(WebActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("http://127.0.0.1/rain", link.getStringExtra("web_url"));
    }

    @Test
    public void removingTheHuaweiAccountLogsOut() {
        // Storing an account id makes AccountMgr report a logged-in account.
        Tools.setInformain("account_id", "u1", app);
        assertNotNull(AccountMgr.getInstance(app).getAccount());
        // A one-element array lets the lambda set a flag that the test reads afterwards.
        boolean[] loggedOut = {false};
        NContext.getInstance().getNotificationCenter().addObserver(Event.LOGOUT, (o, d) -> loggedOut[0] = true);

        // The userId matches the stored account id, so the receiver logs out.
        app.sendBroadcast(new Intent("com.huawei.hwid.ACTION_REMOVE_ACCOUNT").putExtra("userId", "u1"));
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(AccountMgr.getInstance(app).getAccount());
        assertTrue(loggedOut[0]);
    }

    @Test
    public void launcherWidgetIsDeclaredWithItsProviderXml() throws Exception {
        // Reads the provider resource id from the receiver's meta-data, which is only filled when
        // GET_META_DATA is requested.
        int info = app.getPackageManager().getReceiverInfo(new ComponentName(app, WidgetForLauncher.class),
                PackageManager.GET_META_DATA).metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        assertEquals(R.xml.waterwall_appwidget_info, info);
        XmlResourceParser xml = app.getResources().getXml(info);
        // Skips to the first start tag, passing the document start and anything before it.
        while (xml.next() != XmlPullParser.START_TAG) {
        }
        assertEquals("appwidget-provider", xml.getName());
        // initialLayout is read as a resource id in the android namespace, with 0 if it is absent.
        int layout = xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
        assertEquals(R.layout.waterwall_container, layout);

        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // Creating a widget with that layout must yield a view, so the layout has to inflate as a
        // widget.
        assertNotNull(shadowOf(widgets).getViewFor(shadowOf(widgets).createWidget(WidgetForLauncher.class, layout)));
    }
}
