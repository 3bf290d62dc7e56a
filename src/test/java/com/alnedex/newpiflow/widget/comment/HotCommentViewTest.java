/*
 * Inflates HotCommentView in a bare Robolectric activity and gives it article 1001 through
 * setInfo. It waits until the hot comments fetched from the test server fill the third row. It
 * then pushes a new comment count through the static mChangeBtnCommNumInterface. Finally it checks
 * that the all-comments button shows that count and puts it, with the article id and title, in the
 * intent it starts.
 */
package com.alnedex.newpiflow.widget.comment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alnedex.hwread.dep.R;
import com.alnedex.se.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HotCommentViewTest extends ServerTestBase {

    @Test
    public void showsHotCommentsAndOpensAllComments() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HotCommentView view = (HotCommentView) activity.getLayoutInflater().inflate(R.layout.comment_hot_layout, null);
        view.setInfo("1001", "Title", "Source", "10:00", 12);
        View third = view.findViewById(R.id.hotcontent_layout_three);
        // The fetch completes off the main thread. The loop sleeps 10 ms and drains the main
        // looper up to 500 times (about five seconds), stopping as soon as the third row is
        // visible.
        for (int i = 0; i < 500 && third.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, third.getVisibility());
        // Exactly one post to obtain_comment_hot, so filling the three rows takes a single
        // request.
        assertEquals(1, server.posts("obtain_comment_hot").size());

        // The count 13 differs from the 12 passed to setInfo. The button text and the intent's
        // comm extra must therefore come from the updated count, not the first one.
        HotCommentView.mChangeBtnCommNumInterface.changeBtnCommNum(13);
        TextView all = (TextView) view.findViewById(R.id.all_comm_btn);
        assertEquals(activity.getString(R.string.comment_check_all_comment_btn, 13), all.getText().toString());
        all.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com_alnedex_hwread_morecomment_start", intent.getAction());
        assertEquals("1001", intent.getStringExtra("id"));
        assertEquals("Title", intent.getStringExtra("title"));
        assertEquals(13, intent.getIntExtra("comm", 0));
    }
}
