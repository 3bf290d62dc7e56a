/*
 * Robolectric tests for the photo viewer, opened with one test-server image URL per colour for
 * article 1006 and a starting index. They check the one-based page label, swiping, saving the
 * shown image with storage removed and mounted and then a second time, saving after recreation
 * with a page listener, and closing on a tap. Images load asynchronously, so loaded() advances the
 * main looper's clock until every page the pager currently holds has a drawable.
 */
package com.alnedex.newpiflow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alnedex.hwread.dep.R;
import com.alnedex.newpiflow.widget.newsdetail.PhotoViewPager;
import com.alnedex.newpiflow.widget.photoview.PhotoView;
import com.alnedex.se.ServerTestBase;
import com.alnedex.se.tools.BitmapCommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The photo viewer as a tapped detail image opens it, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class PhotoShowActivityTest extends ServerTestBase {

    private PhotoShowActivity open(int index, String... colours) {
        return Robolectric.buildActivity(PhotoShowActivity.class, intent(index, colours)).setup().get();
    }

    private Intent intent(int index, String... colours) {
        // Builds one URL per colour in argument order, so the page index matches the colour's
        // position.
        ArrayList<String> urls = new ArrayList<String>();
        for (String c : colours) {
            urls.add(server.base() + "img?id=1006&c=" + c);
        }
        return new Intent(context, PhotoShowActivity.class).putExtra("id", "1006").putExtra("index", index)
                .putStringArrayListExtra("imgUrls", urls);
    }

    /** Waits until every page the pager holds shows its image; returns the first page's PhotoView. */
    private static PhotoView loaded(PhotoShowActivity a) throws Exception {
        PhotoViewPager pager = (PhotoViewPager) a.findViewById(R.id.news_detail_imgs_ViewPager);
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Starts false when the pager has no children yet, so an empty pager keeps the loop
            // waiting instead of passing.
            boolean all = pager.getChildCount() > 0;
            for (int i = 0; i < pager.getChildCount(); i++) {
                all &= ((PhotoView) pager.getChildAt(i).findViewById(R.id.photo_show_newsDetailImageView)).getDrawable() != null;
            }
            if (all) {
                return (PhotoView) pager.getChildAt(0).findViewById(R.id.photo_show_newsDetailImageView);
            }
            // Ten seconds of wall time, advancing the looper's clock by 100 ms each round so that
            // delayed work also runs.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void swipesThroughTheImagesAndSavesTheShownOneOnce() throws Exception {
        PhotoShowActivity a = open(1, "ff0000", "00ff00", "0000ff");
        TextView index = (TextView) a.findViewById(R.id.photo_show_index_tv);
        // Index 1 of three shows "2 of 3", so the label counts from one.
        assertEquals("2 of 3", index.getText().toString());
        PhotoViewPager pager = (PhotoViewPager) a.findViewById(R.id.news_detail_imgs_ViewPager);
        // The label changes without idling, so the page change updates it at once.
        pager.setCurrentItem(2);
        assertEquals("3 of 3", index.getText().toString());
        loaded(a);

        View save = a.findViewById(R.id.photo_show_down_iv);
        // With storage removed, saving only shows the sdcard error toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        save.performClick();
        assertEquals(a.getString(R.string.photoshowactivity_sdcard_error), toast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The file name the test expects for the shown page, inside the "download" disk cache
        // directory.
        File saved = new File(BitmapCommonUtils.getDiskCacheDir(context, "download"), "10062.jpg");
        save.performClick();
        assertEquals(a.getString(R.string.photoshowactivity_save_ok), toast());
        assertTrue(saved.length() > 0);
        // Saving the same image again gives the already-saved toast instead of a second success.
        save.performClick();
        assertEquals(a.getString(R.string.photoshowactivity_had_saved), toast());
    }

    @Test
    public void aRecreatedViewerSavesAndTellsPageListeners() throws Exception {
        ActivityController<PhotoShowActivity> controller = Robolectric.buildActivity(PhotoShowActivity.class,
                intent(0, "ff0000", "00ff00")).setup();
        // The page listener is set on the recreated instance only, and saving must still work
        // after recreation.
        PhotoShowActivity a = controller.recreate().get();
        loaded(a);
        List<Integer> pages = new ArrayList<Integer>();
        a.setOnPageChange(pages::add);
        ((PhotoViewPager) a.findViewById(R.id.news_detail_imgs_ViewPager)).setCurrentItem(1);
        // Exactly one callback with page 1, so the listener reports each new page once.
        assertEquals(Arrays.asList(1), pages);
        loaded(a);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        a.findViewById(R.id.photo_show_down_iv).performClick();
        assertEquals(a.getString(R.string.photoshowactivity_save_ok), toast());
    }

    @Test
    public void aTapClosesASingleImage() throws Exception {
        PhotoShowActivity a = open(0, "ff8800");
        PhotoView photo = loaded(a);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make one tap.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0);
        photo.dispatchTouchEvent(down);
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        // The tap does not finish the viewer at once; only after 500 ms of looper time is it
        // finishing.
        assertFalse(a.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(a.isFinishing());
    }
}
