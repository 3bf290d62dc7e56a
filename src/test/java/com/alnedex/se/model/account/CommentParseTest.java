/*
 * Comment.parse and ReturnComment.parse read numeric ids as strings and URL-decode the user name
 * and head URL. Comment requires uhurl, while ReturnComment treats nick and headurl as optional.
 */
package com.alnedex.se.model.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alnedex.se.model.up.ReturnComment;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommentParseTest {

    @Test
    public void commentDecodesUserNameAndHeadUrl() throws Exception {
        Comment comment = Comment.parse(new JSONObject().put("id", 12345678901L).put("like", 3).put("tm", 1000L)
                .put("uname", "Li%20Lei%E6%9D%8E").put("content", "nice").put("uhurl", "http%3A%2F%2Fh%2Fa.png"));

        // A long id beyond the int range survives exactly as its decimal string.
        assertEquals("12345678901", comment.getId());
        // Percent-escapes are decoded, including a three-byte UTF-8 sequence that becomes one
        // character.
        assertEquals("Li Lei\u674e", comment.getuName());
        assertEquals("http://h/a.png", comment.getuHurl());
        assertEquals(3, comment.getLike());
    }

    @Test(expected = JSONException.class)
    public void commentWithoutHeadUrlThrows() throws Exception {
        // Every key but uhurl is present, so the missing head URL alone must make parsing throw.
        Comment.parse(new JSONObject().put("id", 1).put("like", 0).put("tm", 0).put("uname", "a").put("content", "c"));
    }

    @Test
    public void returnCommentDecodesOptionalNickAndHeadUrl() throws Exception {
        ReturnComment full = ReturnComment.parse(new JSONObject().put("code", 200).put("id", 7)
                .put("nick", "%E5%B0%8F").put("headurl", "http%3A%2F%2Fh%2Fb.png"));
        assertEquals("7", full.getCommId());
        assertEquals("\u5c0f", full.getNickName());
        assertEquals("http://h/b.png", full.getHeadurl());

        ReturnComment bare = ReturnComment.parse(new JSONObject().put("code", 200).put("id", 8));
        // Without nick, the nickname is null rather than an empty string.
        assertNull(bare.getNickName());
    }
}
