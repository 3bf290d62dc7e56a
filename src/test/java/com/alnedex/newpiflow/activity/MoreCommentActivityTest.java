/*
 * Robolectric tests for the all-comments screen, opened through the same implicit intent the
 * detail page uses and fed by the test server. They check the header, paging by the more button
 * and by scrolling to the end, the empty, closed and night-theme states, writing, copying,
 * reporting and praising comments, and how the count returns to the article page on pause. Loading
 * is asynchronous, so most steps wait on a condition rather than idling once. Request bodies are
 * checked with post(endpoint, n), and server.posts(...).size() checks that a request was not sent.
 */
package com.alnedex.newpiflow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alnedex.hwread.dep.R;
import com.alnedex.newpiflow.NewsDetailActivity;
import com.alnedex.newpiflow.model.DataPool;
import com.alnedex.se.CommentManager;
import com.alnedex.se.PiflowInfoManager;
import com.alnedex.se.ServerTestBase;
import com.alnedex.se.model.FlowNews;
import com.alnedex.se.model.MustParam;
import com.alnedex.se.model.up.ReturnComment;
import com.alnedex.se.tools.Tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The all-comments screen as the detail toolbar starts it, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class MoreCommentActivityTest extends ServerTestBase {

    /**
     * Every test starts with the uid "7" stored through MustParam, before any screen is built.
     */
    @Before
    public void uid() {
        MustParam.newInstance(context).setUid("7");
    }

    /** As DetailLayout's comment-count button starts it. */
    private static Intent all(String id, int comm) {
        // The implicit action is what the first test resolves through the package manager. comm is
        // the comment count shown in the header, and mode and type are always 0 here.
        return new Intent("com_alnedex_hwread_morecomment_start").putExtra("id", id).putExtra("title", "Title")
                .putExtra("src", "Daily").putExtra("tm", "10:00").putExtra("type", 0).putExtra("comm", comm)
                .putExtra("mode", 0);
    }

    private static MoreCommentActivity open(Intent intent) {
        return Robolectric.buildActivity(MoreCommentActivity.class, intent).setup().get();
    }

    private static String text(android.app.Activity a, int id) {
        // Searches from the decor view so that both overloads share one lookup through a root
        // View.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Comments loaded: the adapter's rows (title row + comments), without the footer. */
    private static int rows(MoreCommentActivity a) {
        // Footer views are subtracted, so for example 11 means the title row plus ten comments.
        ListView list = (ListView) a.findViewById(R.id.comment_listview);
        return list.getCount() - list.getFooterViewsCount();
    }

    private ListView loaded(MoreCommentActivity a, int rows) throws Exception {
        // Waits for an exact row count rather than "at least", so an extra or missing page makes
        // the test time out.
        until(() -> rows(a) == rows);
        return (ListView) a.findViewById(R.id.comment_listview);
    }

    /** Runs the main looper, and its clock, until the condition holds. */
    private static void settle(Callable<Boolean> condition) throws Exception {
        // Unlike a plain idle, each round also advances the main looper's clock by 100 ms, so
        // delayed posts run too. The loop fails with "timed out" after ten seconds of wall time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void headerAndPagesByTheButtonAndScrollingToTheEnd() throws Exception {
        Intent intent = all("1001", 12);
        assertEquals(MoreCommentActivity.class.getName(),
                context.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        MoreCommentActivity a = open(intent);
        // Eleven rows means the title row plus the first page, and the first obtain_comment
        // request must ask for page 1.
        ListView list = loaded(a, 11);
        assertEquals("1", post("obtain_comment", 0).get("page"));
        assertEquals("Title", text(a, R.id.comm_title_tv));
        // Source and time are joined with two spaces.
        assertEquals("Daily  10:00", text(a, R.id.comm_src_time_tv));
        assertEquals("12" + a.getString(R.string.comm_num), text(a, R.id.comm_commnum_tv));
        assertFalse(a.findViewById(R.id.comment_more_page_hover).isShown());

        // The more button adds two rows (11 to 13) and asks for page 2.
        a.findViewById(R.id.load_more_comment_btn).performClick();
        loaded(a, 13);
        assertEquals("2", post("obtain_comment", 1).get("page"));

        // The list is scrolled to its last row and the idle scroll state is delivered by hand,
        // because Robolectric produces no real scroll callbacks; that must request page 3.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        a.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals("3", post("obtain_comment", 2).get("page"));
        assertFalse(a.findViewById(R.id.no_comment_layout).isShown());
    }

    @Test
    public void noCommentsClosedCommentsAndTheNightTheme() throws Exception {
        // Theme 1 is stored before the screen opens, so the screen builds with the night
        // background checked below.
        Tools.setInformain("theme", 1, context);
        MoreCommentActivity none = open(all("1003", 0));
        // A count of zero shows the no-comment layout, and the hover bar is visible in that state.
        until(() -> none.findViewById(R.id.no_comment_layout).isShown());
        assertTrue(none.findViewById(R.id.comment_more_page_hover).isShown());
        View root = ((ViewGroup) none.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(context.getColor(R.color.more_comment_bg_night), ((ColorDrawable) root.getBackground()).getColor());

        // iscomm = 1 replaces the write box with the can't-comment layout, and tapping it only
        // shows a toast.
        MoreCommentActivity closed = open(all("1007", 0).putExtra("iscomm", 1));
        assertTrue(closed.findViewById(R.id.can_not_comment_layout).isShown());
        assertFalse(closed.findViewById(R.id.more_comment_tv).isShown());
        closed.findViewById(R.id.more_comment_can_not_tv).performClick();
        assertEquals(context.getString(R.string.comm_enable_commenting), ShadowToast.getTextOfLatestToast());
        // Two screens were opened but only one fetch may be recorded, so the closed screen never
        // asks for comments. The sleep gives a late request time to arrive.
        Thread.sleep(200);
        assertEquals(1, server.posts("obtain_comment").size());
    }

    @Test
    public void writtenCommentTopsTheListAndTheCountGrows() throws Exception {
        MoreCommentActivity a = open(all("1001", 12));
        ListView list = loaded(a, 11);
        a.findViewById(R.id.more_comment_tv).performClick();
        // The comment dialog appears only after the looper's clock advances, so 500 ms are idled
        // before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.comment_edit)).setText("Good line");
        dialog.findViewById(R.id.comment_dialog_submit).performClick();
        // Submitting adds one row (11 to 12) and raises the header count from 12 to 13, and the
        // new comment sits at position 1, just under the title row.
        loaded(a, 12);
        assertEquals("Good line", post("update_comment", 0).get("content"));
        assertEquals("13" + a.getString(R.string.comm_num), text(a, R.id.comm_commnum_tv));
        assertEquals("Good line", text(list.getAdapter().getView(1, null, list), R.id.collapsible_msg));
    }

    @Test
    public void commentBoxOpenedJustBeforeLeavingIsNotShownAfterDestroy() throws Exception {
        // The controller is kept so the lifecycle can be driven to destroy while the dialog's
        // delayed show is still pending.
        ActivityController<MoreCommentActivity> c = Robolectric.buildActivity(MoreCommentActivity.class, all("1001", 12)).setup();
        c.get().findViewById(R.id.more_comment_tv).performClick();
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // After the clock moves past the delay, no dialog may exist, because it was scheduled
        // before destroy.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void tappedCommentCopiesReportsAndItsIconPraisesOnceOnline() throws Exception {
        MoreCommentActivity a = open(all("1001", 12));
        ListView list = loaded(a, 11);
        // Child 2 is position 2, the second comment, because the list has not scrolled and
        // position 0 is the title row.
        View row = list.getChildAt(2);
        list.performItemClick(row, 2, 2);
        PopupWindow menu = shadowOf((Application) context).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.comment_copy_tv).performClick();
        String content = text(row, R.id.collapsible_msg);
        ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(content, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(context.getString(R.string.comm_copy_success), ShadowToast.getTextOfLatestToast());
        // The second item click reopens the same popup, so the menu reference taken above is
        // reused for report.
        list.performItemClick(row, 2, 2);
        menu.getContentView().findViewById(R.id.comment_report_tv).performClick();
        // The reported comment's id is kept to check that the praise request targets the same row.
        String commId = post("update_comment_report", 0).get("commid");
        until(() -> context.getString(R.string.comm_inform_success).equals(ShadowToast.getTextOfLatestToast()));

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = cm.getActiveNetworkInfo();
        // With no active network, praising shows only the error toast, and the original network is
        // restored afterwards.
        shadowOf(cm).setActiveNetworkInfo(null);
        View dig = row.findViewById(R.id.dig_iv);
        dig.performClick();
        assertEquals(context.getString(R.string.dig_net_error), ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(mobile);
        String likes = text(row, R.id.praise_tv);
        // Two taps must give one request and a single +1; an empty praise text counts as 0.
        dig.performClick();
        dig.performClick();
        assertEquals(commId, post("update_praise", 0).get("commid"));
        assertEquals(String.valueOf((likes.isEmpty() ? 0 : Integer.parseInt(likes)) + 1), text(row, R.id.praise_tv));
        // Sleeps so that a second praise request would have time to be recorded before the size
        // check.
        Thread.sleep(200);
        assertEquals(1, server.posts("update_praise").size());
    }

    @Test
    public void onPauseTheCountGoesBackToTheArticleToolbarAndHotComments() throws Exception {
        // Clears the cached details so the detail page loads its data from the server again.
        DataPool.newInstance().getDetailsMap().clear();
        Answer<FlowNews> feed = new Answer<FlowNews>();
        new PiflowInfoManager(context).getFlows(feed, 30, 1);
        Intent card = new Intent(context, NewsDetailActivity.class).putExtra("from_where", 3)
                .putExtra("currentInfo", await(feed).value.getNewsinfos().get(0));
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, card).setup().get();
        TextView toolbar = (TextView) detail.findViewById(R.id.detail_favor_tv);
        // The article toolbar must first show the server's count of 12.
        settle(() -> toolbar.getText().toString().equals("12"));
        ((ScrollView) detail.findViewById(R.id.detail_scrollview)).scrollTo(0, 100000);
        settle(() -> detail.findViewById(R.id.all_comm_btn) != null);
        // The extra comment is sent and its request checked before the all-comments screen opens,
        // so that screen's count of 13 can come only from the server.
        CommentManager.getInstance(context).updateComment("1001", 0, "from elsewhere", new Answer<ReturnComment>());
        post("update_comment", 0);

        detail.findViewById(R.id.detail_favor_tv_layout).performClick();
        ActivityController<MoreCommentActivity> all = Robolectric.buildActivity(MoreCommentActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup();
        until(() -> text(all.get(), R.id.comm_commnum_tv).startsWith("13"));
        // Pausing the comments screen must push 13 back to the toolbar and into the all-comments
        // button text.
        all.pause();
        assertEquals("13", toolbar.getText().toString());
        assertEquals(context.getString(R.string.comment_check_all_comment_btn, 13), text(detail, R.id.all_comm_btn));
    }
}
