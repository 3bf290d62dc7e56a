/*
 * Opens CommentDialog in a bare activity, types text and submits it. It checks the toast, the
 * update_comment requests, the Bundle posted to CHANGE_UI_AGTER_COMM observers, and whether the
 * dialog stays open. The observer is added to the shared NContext notification center before each
 * test and removed after it. The first test also reads page 1 back to confirm the server stored
 * the comment.
 */
package com.alnedex.newpiflow.widget.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.alnedex.hwread.dep.R;
import com.alnedex.se.CommentManager;
import com.alnedex.se.NContext;
import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.model.account.Comment;
import com.alnedex.se.ServerTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CommentDialogTest extends ServerTestBase {

    private Activity activity;
    private CommentDialog dialog;
    private final List<Bundle> posted = new ArrayList<Bundle>();
    /**
     * Each notification's data is cast to Bundle and kept in posted, in arrival order.
     */
    private final Observer observer = (o, data) -> posted.add((Bundle) data);

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        NContext.getInstance().getNotificationCenter().addObserver("CHANGE_UI_AGTER_COMM", observer);
    }

    @After
    public void tearDown() {
        // The notification center is reached through a static getInstance. An observer left behind
        // would keep adding to an earlier test's list.
        NContext.getInstance().getNotificationCenter().removeObserver("CHANGE_UI_AGTER_COMM", observer);
    }

    /**
     * Builds and shows a new dialog each call, fills the edit field and clicks submit. The dialog
     * is kept in the field so a test can inspect it or submit again.
     */
    private void send(String articleId, String text) {
        dialog = new CommentDialog.Builder(activity, articleId, CommentManager.getInstance(activity)).create();
        dialog.show();
        ((EditText) dialog.findViewById(R.id.comment_edit)).setText(text);
        dialog.findViewById(R.id.comment_dialog_submit).performClick();
    }

    /**
     * Checks done, sleeping 10 ms and draining the main looper between checks, for at most 500
     * rounds. It never throws on timeout.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void sentCommentReachesTheServerAndTheScreens() throws Exception {
        // Input that is only spaces is refused with the comm_no_input toast.
        send("1001", "   ");
        assertEquals(activity.getString(R.string.comm_no_input), ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(R.id.comment_edit)).setText(" Well written ");
        dialog.findViewById(R.id.comment_dialog_submit).performClick();
        await(() -> !posted.isEmpty());

        // Exactly one request, so the blank submit sent nothing to the server.
        assertEquals(1, server.posts("update_comment").size());
        Bundle b = posted.get(0);
        assertEquals("1001", b.getString("id"));
        assertEquals("Well written", b.getString("content"));
        assertTrue(b.getString("name").length() > 0);
        assertTrue(b.getString("headurl").startsWith(server.base()));
        // A successful send closes the dialog.
        assertFalse(dialog.isShowing());

        final List<Comment> page = new ArrayList<Comment>();
        CommentManager.getInstance(activity).getComments("1001", 1, 0, new DownloadCallback<List<Comment>>() {
            public void onStart() {}
            public void onLoading(String speed, long size, int progress) {}
            public void onSuccess(List<Comment> t) { page.addAll(t); }
            public void onFailure(String msg) {}
        });
        await(() -> !page.isEmpty());
        // The commid in the Bundle matches the first comment on page 1, so the new comment heads
        // the list.
        assertEquals(b.getString("commid"), page.get(0).getId());
        assertEquals("Well written", page.get(0).getContent());
    }

    @Test
    public void refusedCommentKeepsTheDialogOpen() throws Exception {
        // The server refuses comments on an article id it does not know.
        send("no-such-article", "Hello");
        // Waits until exactly one request has been made and two toasts have been shown. The latest
        // toast must be comm_submit_fail.
        await(() -> server.posts("update_comment").size() == 1 && ShadowToast.shownToastCount() == 2);

        assertEquals(activity.getString(R.string.comm_submit_fail), ShadowToast.getTextOfLatestToast());
        // No notification is posted for a refused comment. The dialog stays open with submit
        // enabled again, so the same text can be resent.
        assertTrue(posted.isEmpty());
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.comment_dialog_submit).isEnabled());
    }
}
