/*
 * Drives DetailScrollView with synthetic drags and scrollTo calls and counts the MoveUpCallBack
 * events it reports. Each test builds an 800-pixel-tall view around one child of a given minimum
 * height. The scroll range is therefore the content height minus 800. With the default 300, the
 * content fits and the view rests at its bottom from the start.
 */
package com.alnedex.newpiflow.widget.newsdetail;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DetailScrollViewTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private DetailScrollView scrollView;
    /**
     * Incremented only by the callback that build registers. JUnit creates a new instance for each
     * test, so the counts start at zero.
     */
    private int starts, moveUps, bottoms;

    /**
     * Replaces any earlier scroll view, so the reloadingTheBottom test can rebuild with taller
     * content. onScrollChange is ignored.
     */
    private void build(int contentHeight) {
        scrollView = new DetailScrollView(context, null);
        View content = new View(context);
        content.setMinimumHeight(contentHeight);
        scrollView.addView(content);
        scrollView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        scrollView.layout(0, 0, 480, 800);
        scrollView.setmMoveUpCallBack(new DetailScrollView.MoveUpCallBack() {
            @Override
            public void onMoveUpCallBack() {
                moveUps++;
            }

            @Override
            public void onStartMoveUpCallBack() {
                starts++;
            }

            @Override
            public void onScrollChange(boolean enableScroll) {
            }

            @Override
            public void onScrollBottom() {
                bottoms++;
            }
        });
    }

    /**
     * Presses at y 700, moves up in 10-pixel steps, then lifts, all with one down time so the
     * events form one gesture. For example, distance 40 moves to 690, 680, 670 and 660, then
     * releases at 660.
     */
    private void pullUp(int distance) {
        long t = SystemClock.uptimeMillis();
        int y = 700;
        touch(t, MotionEvent.ACTION_DOWN, y);
        for (int step = 10; step <= distance; step += 10) {
            touch(t, MotionEvent.ACTION_MOVE, y - step);
        }
        touch(t, MotionEvent.ACTION_UP, y - distance);
    }

    private void touch(long downTime, int action, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 240, y, 0);
        scrollView.dispatchTouchEvent(event);
        event.recycle();
    }

    @Before
    public void setUp() {
        build(300);
    }

    @Test
    public void overPullAtBottomReloadsOnlyAfterFailureAndPastTheDistance() {
        // Without setCanMoveUp(true), even a 300-pixel pull reports nothing.
        pullUp(300);
        assertEquals(0, starts);
        assertEquals(0, moveUps);

        scrollView.setCanMoveUp(true);
        // A 40-pixel pull reports a start but no move-up, because it stays short of the distance
        // that triggers a reload.
        pullUp(40);
        assertEquals(1, starts);
        assertEquals(0, moveUps);

        // A 300-pixel pull reports both a start and a move-up. After release, the child's
        // translation returns to 0.
        pullUp(300);
        assertEquals(2, starts);
        assertEquals(1, moveUps);
        assertEquals(0f, scrollView.getChildAt(0).getTranslationY(), 0f);
    }

    @Test
    public void reachingTheBottomCountsOnlyOnceContentIsShown() {
        // Content of 2000 gives a scroll range of 1200, so scrolling to 1200 reaches the bottom.
        // Before setContentShow(true), reaching it counts nothing.
        build(2000);
        scrollView.scrollTo(0, 1200);
        assertEquals(0, bottoms);

        scrollView.scrollTo(0, 0);
        scrollView.setContentShow(true);
        // 600 is halfway down and must not count. Only 1200 reports the bottom, and only once.
        scrollView.scrollTo(0, 600);
        assertEquals(0, bottoms);
        scrollView.scrollTo(0, 1200);
        assertEquals(1, bottoms);
    }
}
