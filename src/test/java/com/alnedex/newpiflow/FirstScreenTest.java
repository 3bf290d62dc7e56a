/*
 * Drives MainActivity through a first start and saves two screenshots: the welcome screen straight
 * after setup, then the feed after the box is ticked and agree is pressed. Between the two it
 * waits through MainActivityTest.settle in three stages: until the list holds a page, until a
 * card's picture is drawn, and until another 500 ms of looper time has passed, so that scrolls and
 * fades have ended before the second capture.
 */
package com.alnedex.newpiflow;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;

import com.alnedex.hwread.dep.R;
import com.alnedex.se.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command of the README: runs MainActivity against stubs/server the way a first start
 * goes and writes what the screen shows to target/welcome.png and, once agreed, target/feed.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FirstScreenTest extends ServerTestBase {

    @Test
    public void start() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controller.get();
        png(a, "welcome");
        a.findViewById(R.id.cb).performClick();
        a.findViewById(R.id.agree_btn).performClick();
        MainActivityTest.settle(a, () -> MainActivityTest.feed(a).getWindowSize() > 0);
        MainActivityTest.settle(a, () -> MainActivityTest.imageShown(MainActivityTest.feed(a)));
        // Half a second on the uptime clock, which settle advances in 100 ms steps, lets running
        // animations finish before the feed is captured.
        long settled = SystemClock.uptimeMillis() + 500;
        MainActivityTest.settle(a, () -> SystemClock.uptimeMillis() >= settled);
        png(a, "feed");
        controller.pause().stop().destroy();
    }

    private static void png(MainActivity a, String name) throws Exception {
        View screen = a.getWindow().getDecorView();
        // Draws the whole decor view into a bitmap of its laid-out size; FileOutputStream throws
        // if the target directory does not exist.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
