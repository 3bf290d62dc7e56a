/*
 * Exercises CommentManager and PiflowInfoManager.getHotComments against NewsServer, all on article
 * 1001. The tests list pages of comments, post one under an account nick, praise, report, and
 * cover the failure for an unknown article and the exception for an empty id. Each asynchronous
 * call is given an Answer, and ServerTestBase.await idles the main looper until onSuccess or
 * onFailure has run.
 */
package com.alnedex.se;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alnedex.se.config.Result;
import com.alnedex.se.model.MustParam;
import com.alnedex.se.model.account.Comment;
import com.alnedex.se.model.account.User;
import com.alnedex.se.model.up.ReturnComment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommentCallsTest extends ServerTestBase {

    private CommentManager comments;

    @Before
    public void managers() {
        // Puts uid "7" on MustParam before CommentManager.getInstance runs; ServerTestBase
        // releases the SDK singletons after every test, so each test starts from this state.
        MustParam.newInstance(context).setUid("7");
        comments = CommentManager.getInstance(context);
    }

    /**
     * Lists one page of article 1001's comments with the third argument 0. Pages start at 1, and
     * in the posting test they hold 10 each, so 13 comments fill page 1 and leave 3 on page 2.
     */
    private List<Comment> page(int page) throws Exception {
        Answer<List<Comment>> answer = new Answer<List<Comment>>();
        comments.getComments("1001", page, 0, answer);
        return await(answer).value;
    }

    @Test
    public void hotCommentsAreTheMostLiked() throws Exception {
        Answer<List<Comment>> answer = new Answer<List<Comment>>();

        new PiflowInfoManager(context).getHotComments("1001", 0, answer);

        List<Comment> hot = await(answer).value;
        // The server's hot list for 1001 has 5 entries, and the first is 小王 with 31 likes and 12
        // replies.
        assertEquals(5, hot.size());
        assertEquals("小王", hot.get(0).getuName());
        assertEquals(31, hot.get(0).getLike());
        assertEquals(12, hot.get(0).getCommnum());
    }

    @Test
    public void postedCommentIsListedFirstUnderTheAccountsNick() throws Exception {
        Answer<JSONObject> account = new Answer<JSONObject>();
        // The account update has to come back with code 200 before posting, so the new comment is
        // recorded under the nick 小明. The avatar URL points at the server's img endpoint.
        comments.updateAccountMsg("openid-1", "token-1", 2, new User("小明", server.base() + "img?id=h&c=336699", 0), account);
        assertEquals(200, await(account).value.getInt("code"));

        Answer<ReturnComment> posted = new Answer<ReturnComment>();
        comments.updateComment("1001", 0, "说得好", posted);

        ReturnComment mine = await(posted).value;
        assertEquals("小明", mine.getNickName());
        List<Comment> first = page(1);
        assertEquals(10, first.size());
        // After the post, page 1 is full at 10 entries with the new comment first, matched by its
        // id and text.
        assertEquals(mine.getCommId(), first.get(0).getId());
        assertEquals("说得好", first.get(0).getContent());
        assertEquals(3, page(2).size());
    }

    @Test
    public void praiseAddsALike() throws Exception {
        Comment target = page(1).get(0);
        Answer<Result> praise = new Answer<Result>();

        comments.updatePraise("1001", 0, target.getId(), praise);

        assertNull(await(praise).failure);
        // The like count is read back from a fresh page 1 listing, so the check covers what the
        // server kept and not only its reply. This relies on the praised comment staying first.
        assertEquals(target.getLike() + 1, page(1).get(0).getLike());
    }

    @Test
    public void reportIsRecordedByTheServer() throws Exception {
        Answer<Result> report = new Answer<Result>();

        comments.updateReport("1001", 0, "3", 2, report);

        assertEquals(200, await(report).value.getCode());
        // post() returns the params the server recorded for the first update_comment_report
        // request, so the comment id and the report type 2 are both checked as the strings that
        // arrived.
        assertEquals("3", post("update_comment_report", 0).get("commid"));
        assertEquals("2", post("update_comment_report", 0).get("report"));
    }

    @Test
    public void commentsOfAnUnknownArticleFail() throws Exception {
        Answer<List<Comment>> answer = new Answer<List<Comment>>();

        comments.getComments("9999", 1, 0, answer);

        // Unknown article 9999 ends in onFailure with a message containing 404.
        assertTrue(await(answer).failure.contains("404"));
    }

    @Test(expected = RuntimeException.class)
    public void commentOnAnEmptyIdThrows() {
        // An empty article id throws at the call itself, before any request is made or the Answer
        // is called.
        comments.updateComment("", 0, "说得好", new Answer<ReturnComment>());
    }
}
