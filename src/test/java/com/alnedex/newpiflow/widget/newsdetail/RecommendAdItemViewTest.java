/*
 * Builds a RecommendAdItemView on the application context and calls click(0). It checks that the
 * click starts DownloadService with the app's download address in the hardAdUrl extra.
 */
package com.alnedex.newpiflow.widget.newsdetail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.alnedex.newpiflow.service.DownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecommendAdItemViewTest {

    @Test
    public void clickDownloadsTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        new RecommendAdItemView(app, "1005", "Reader", "http://localhost/apk?name=reader.apk",
                "com.example.reader.MainActivity", "com.example.reader", "9005").click(0);
        // Robolectric records started services instead of running them. The next one is therefore
        // the intent built by click.
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals("http://localhost/apk?name=reader.apk", download.getStringExtra("hardAdUrl"));
    }
}
