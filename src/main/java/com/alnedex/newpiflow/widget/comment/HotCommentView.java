/*
 * Shows an article's hot comments and a button that opens its full comment list. setInfo stores
 * the article fields, sets the button count, registers this view in the static hook and asks
 * CommentManager for page 0 of the hot comments; the answer fills up to three CommentItemView
 * rows. The static hook lets another screen push a new count into the button. Each view sets the
 * hook when it is filled or tapped, and on detach clears it only while it still holds its own
 * listener.
 */
package com.alnedex.newpiflow.widget.comment;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.hwread.dep.R;
import com.alnedex.se.CommentManager;
import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.model.account.Comment;

import java.util.List;

/**
 * Hot comments below an article (layout comment_hot_layout): up to three of them, fetched for the
 * article given to setInfo, and a button "see all N comments" that opens the all-comments screen.
 * The view filled last takes the count that screen hands back when it pauses.
 */
public class HotCommentView extends LinearLayout {

    public interface ChangeBtnCommNumInterface {
        void changeBtnCommNum(int commNum);
    }

    /**
     * Shared by all instances: the listener of the view that last called setInfo or opened the
     * comment list, or null after that view detached.
     */
    public static ChangeBtnCommNumInterface mChangeBtnCommNumInterface;

    private static final int[] ROW_IDS = {R.id.hotcontent_layout_one, R.id.hotcontent_layout_two,
            R.id.hotcontent_layout_three};

    private String id, title, src, time;
    private int commNum;

    private TextView titleTv;
    private TextView allCommBtn;

    /**
     * One instance per view, so the detach check can tell by reference whether the static hook
     * still points at this view.
     */
    private final ChangeBtnCommNumInterface changeBtnCommNumInterface = new ChangeBtnCommNumInterface() {
        @Override
        public void changeBtnCommNum(int commNum) {
            setCheckAllBtnNum(commNum);
        }
    };

    public HotCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleTv = (TextView) findViewById(R.id.comment_title_tv);
        allCommBtn = (TextView) findViewById(R.id.all_comm_btn);
        allCommBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openAllComments();
            }
        });
    }

    /**
     * Must run after onFinishInflate, since setCheckAllBtnNum writes to allCommBtn. On failure the
     * rows keep whatever they showed before.
     */
    public void setInfo(String id, String title, String src, String time, int comm) {
        this.id = id;
        this.title = title;
        this.src = src;
        this.time = time;
        setCheckAllBtnNum(comm);
        mChangeBtnCommNumInterface = changeBtnCommNumInterface;
        CommentManager.getInstance(getContext()).getHotComments(id, 0, new DownloadCallback<List<Comment>>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(String speed, long transedSize, int progress) {
            }

            @Override
            public void onSuccess(List<Comment> t) {
                showHotComments(t);
            }

            @Override
            public void onFailure(String strMsg) {
            }
        });
    }

    /**
     * Keeps the count so that the intent built in openAllComments carries the latest value.
     */
    public void setCheckAllBtnNum(int commNum) {
        this.commNum = commNum;
        allCommBtn.setText(getResources().getString(R.string.comment_check_all_comment_btn, commNum));
    }

    /**
     * Row i shows comment i; e.g. two comments show rows one and two and hide row three. Comments
     * past the third are ignored, and an empty list hides the title as well.
     */
    private void showHotComments(List<Comment> hotComments) {
        titleTv.setVisibility(hotComments.isEmpty() ? View.GONE : View.VISIBLE);
        for (int i = 0; i < ROW_IDS.length; i++) {
            CommentItemView row = (CommentItemView) findViewById(ROW_IDS[i]);
            if (i < hotComments.size()) {
                row.setComment(hotComments.get(i));
                row.setVisibility(View.VISIBLE);
            } else {
                row.setVisibility(View.GONE);
            }
        }
    }

    private void openAllComments() {
        mChangeBtnCommNumInterface = changeBtnCommNumInterface;
        Intent intent = new Intent("com_alnedex_hwread_morecomment_start");
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        intent.putExtra("src", src);
        intent.putExtra("tm", time);
        intent.putExtra("comm", commNum);
        getContext().startActivity(intent);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Leaves the hook alone when another view has registered since, so that view keeps
        // receiving counts.
        if (mChangeBtnCommNumInterface == changeBtnCommNumInterface) {
            mChangeBtnCommNumInterface = null;
        }
        super.onDetachedFromWindow();
    }
}
