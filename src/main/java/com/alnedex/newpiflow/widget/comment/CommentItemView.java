/*
 * Fills one comment row from a Comment: nick, time, text and praise count, each child looked up by
 * id on every call.
 */
package com.alnedex.newpiflow.widget.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.hwread.dep.R;
import com.alnedex.se.model.account.Comment;
import com.alnedex.se.tools.StringTools;

/**
 * One comment row, the root of comment_item_layout. setComment shows the comment's nick, time,
 * text and praise count; the comment list then applies its theme, praise state and avatar.
 */
public class CommentItemView extends LinearLayout {

    public CommentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Expects the children of the row's layout to be in place. An empty nick falls back to a fixed
     * string, and a praise count of 0 leaves the praise field empty; e.g. like 0 shows "" and like
     * 7 shows "7".
     */
    public void setComment(Comment comment) {
        TextView nick = (TextView) findViewById(R.id.nick_tv);
        if (StringTools.isEmpty(comment.getuName())) {
            nick.setText(R.string.comment_unknow_user);
        } else {
            nick.setText(comment.getuName());
        }
        TextView time = (TextView) findViewById(R.id.time_tv);
        // -2 是刚发出的评论
        if (-2L == comment.getTm()) {
            time.setText(R.string.comm_time);
        } else {
            // Any other time is formatted by StringTools.waterwallTime with the view's context.
            time.setText(StringTools.waterwallTime(comment.getTm(), getContext()));
        }
        ((CollapsibleTextView) findViewById(R.id.content_tv)).setText(comment.getContent());
        ((TextView) findViewById(R.id.praise_tv)).setText(comment.getLike() == 0 ? "" : String.valueOf(comment.getLike()));
    }
}
