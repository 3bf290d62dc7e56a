/*
 * Loads the first comment page of article 1001 from the test server. It then praises comments in
 * two ways: the dig icon in MoreCommentAdapter rows, and the dig entry of CommOperatePoupWindow.
 * It checks what reaches the update_praise endpoint. Both ways share one CommentManager and the
 * same comments list, so a praise sent through one must be seen by the other. The second test
 * passes a hot list and checks which list each row reads and updates.
 */
package com.alnedex.newpiflow.widget.comment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.hwread.dep.R;
import com.alnedex.newpiflow.widget.adapter.MoreCommentAdapter;
import com.alnedex.se.CommentManager;
import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.model.account.Comment;
import com.alnedex.se.ServerTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** MoreCommentProvider's praise record, through the all-comments list and its comment menu. */
@RunWith(RobolectricTestRunner.class)
public class PraiseRecordTest extends ServerTestBase {

    private Activity activity;
    private CommentManager commentManager;
    /**
     * The setUp callback fills this list. The same list object is given to the adapter and the
     * menu, so like counts they change can be read here.
     */
    private final List<Comment> comments = new ArrayList<Comment>();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        commentManager = CommentManager.getInstance(activity);
        commentManager.getComments("1001", 1, 0, new DownloadCallback<List<Comment>>() {
            public void onStart() {}
            public void onLoading(String speed, long size, int progress) {}
            public void onSuccess(List<Comment> t) { comments.addAll(t); }
            public void onFailure(String msg) {}
        });
        // If no page arrives, await gives up silently after about five seconds, and the tests then
        // fail on get(0).
        await(() -> !comments.isEmpty());
    }

    /**
     * Checks done, sleeping 10 ms and draining the main looper between checks, for at most 500
     * rounds. It never throws on timeout, so the assertions that follow report the failure.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Collects the commid of every update_praise post in arrival order. Duplicates are kept, so a
     * comment praised twice appears twice.
     */
    private List<String> praised() {
        List<String> ids = new ArrayList<String>();
        for (Map<String, String> p : server.posts("update_praise")) {
            ids.add(p.get("commid"));
        }
        return ids;
    }

    @Test
    public void eachCommentIsPraisedOnce() throws Exception {
        ListView list = new ListView(activity);
        // No hot list is passed. The like check at the end ties row 1 to comments.get(0).
        MoreCommentAdapter adapter = new MoreCommentAdapter(activity, 0, null, comments,
                activity.getLayoutInflater(), commentManager, "1001", 0);
        int likes = comments.get(0).getLike();
        View dig = adapter.getView(1, null, list).findViewById(R.id.dig_iv);
        dig.performClick();
        // The second click on the same icon must neither post again nor raise the like count
        // again.
        dig.performClick();

        CommOperatePoupWindow menu = new CommOperatePoupWindow(activity, commentManager,
                activity.getLayoutInflater().inflate(R.layout.comment_operate_popup_layout, null),
                (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE), comments, "1001", 0);
        // Menu position 0 is the comment already praised from the list, so it must send nothing.
        // Position 1 has not been praised and must send one post.
        menu.setCurrentClickView(list);
        menu.setPosition(0);
        menu.getContentView().findViewById(R.id.comment_dig_tv).performClick();
        menu.setPosition(1);
        menu.getContentView().findViewById(R.id.comment_dig_tv).performClick();
        // After two posts arrive, the extra 200 ms and drain let any third post land, so it would
        // be counted below.
        await(() -> praised().size() >= 2);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        List<String> expected = new ArrayList<String>();
        expected.add(comments.get(0).getId());
        expected.add(comments.get(1).getId());
        List<String> sent = praised();
        // The posts run asynchronously and may arrive in any order. Sorting both lists compares
        // them without regard to order, while still counting duplicates.
        sent.sort(null);
        expected.sort(null);
        assertEquals(expected, sent);
        // Three praise actions on comment 0 (two icon clicks and one menu click) raise its like
        // count by exactly one.
        assertEquals(likes + 1, comments.get(0).getLike());
        // A row view built fresh, with no convertView, still shows comment_dig_yes. The praised
        // state is therefore kept outside the view.
        ImageView again = (ImageView) adapter.getView(1, null, list).findViewById(R.id.dig_iv);
        assertEquals(R.drawable.comment_dig_yes, shadowOf(again.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void hotRowsShowAndPraiseTheirOwnCommentsAboveTheNewest() throws Exception {
        ListView list = new ListView(activity);
        // Copies comments 2 and 3 into a separate list. They are the same Comment objects, held in
        // a different list.
        List<Comment> hot = new ArrayList<Comment>(comments.subList(2, 4));
        MoreCommentAdapter adapter = new MoreCommentAdapter(activity, 0, hot, comments,
                activity.getLayoutInflater(), commentManager, "1001", 0);
        // The last position still shows the last of the newest comments. The hot rows are added to
        // the count instead of taking the place of newest rows.
        View last = adapter.getView(adapter.getCount() - 1, null, list);
        assertEquals(comments.get(comments.size() - 1).getContent(),
                ((TextView) last.findViewById(R.id.collapsible_msg)).getText().toString());

        // With a hot list, row 1 holds hot.get(0), which has not been praised yet, so its icon
        // starts as comment_dig_no.
        ImageView dig = (ImageView) adapter.getView(1, null, list).findViewById(R.id.dig_iv);
        assertEquals(R.drawable.comment_dig_no, shadowOf(dig.getDrawable()).getCreatedFromResId());
        int newest = comments.get(0).getLike();
        int likes = hot.get(0).getLike();
        dig.performClick();
        // The click raises the like count of the hot comment and leaves comments.get(0) unchanged.
        // This shows row 1 is not mapped to the newest list.
        assertEquals(likes + 1, hot.get(0).getLike());
        assertEquals(newest, comments.get(0).getLike());
    }
}
