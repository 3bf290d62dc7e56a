/*
 * Folding is decided in onMeasure with two passes. The first runs with no line limit to count
 * lines; only when that count passes maxLine does a second pass run, with the limit and the toggle
 * text chosen from the state. Every setter that can change the result sets mRelayout and requests
 * a layout; otherwise a measure at the same width skips the counting.
 */
package com.alnedex.newpiflow.widget.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.hwread.dep.R;
import com.alnedex.se.model.account.Comment;

/**
 * Comment text folded to maxLine lines, with a toggle below that opens and folds it when the text
 * is longer. The state lives in the comment (Comment.currentState: -1 folded, 1 open), so a reused
 * list row shows it again; without a comment the view keeps it itself.
 */
public class CollapsibleTextView extends LinearLayout {

    private TextView mMsg;
    private TextView mIsShow;

    private int mMaxLine = 3;
    private Comment mComm;
    /**
     * Any value other than 1 counts as folded.
     */
    private int mState = -1;

    private boolean mRelayout = true;
    private int mLastWidth = -1;

    public CollapsibleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.collapsible_textview, this);
        mMsg = (TextView) findViewById(R.id.collapsible_msg);
        mIsShow = (TextView) findViewById(R.id.collapsible_isShow);
        mIsShow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between open and folded and remeasures, so the new line limit and toggle
                // text appear.
                setState(getState() == 1 ? -1 : 1);
                relayout();
            }
        });
    }

    public void setTextContentColor(int color) {
        mMsg.setTextColor(color);
    }

    public void setTextShowColor(int color) {
        mIsShow.setTextColor(color);
    }

    public void setText(CharSequence text) {
        mMsg.setText(text);
        relayout();
    }

    public void setMaxLine(int maxLine) {
        mMaxLine = maxLine;
        relayout();
    }

    public void showIsShow(boolean show) {
        // Lasts only until the next full measure, which sets the toggle's visibility itself.
        mIsShow.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setComm(Comment comm) {
        mComm = comm;
        relayout();
    }

    private int getState() {
        return mComm != null ? mComm.getCurrentState() : mState;
    }

    private void setState(int state) {
        if (mComm != null) {
            mComm.setCurrentState(state);
        } else {
            mState = state;
        }
    }

    private void relayout() {
        mRelayout = true;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Nothing has changed and the width is the same, so the line limit and toggle from the
        // last count still hold.
        if (!mRelayout && width == mLastWidth) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        mRelayout = false;
        mLastWidth = width;
        // 先量出全文行数，超过maxLine才折叠并显示开关
        mIsShow.setVisibility(View.GONE);
        mMsg.setMaxLines(Integer.MAX_VALUE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example with maxLine 3: text that wraps to 2 lines ends here with no toggle. Text of 5
        // lines goes on and, when folded, shows 3 lines and the open text.
        if (mMsg.getLineCount() <= mMaxLine) {
            return;
        }
        boolean open = getState() == 1;
        mMsg.setMaxLines(open ? Integer.MAX_VALUE : mMaxLine);
        mIsShow.setText(open ? R.string.close_text : R.string.open_text);
        mIsShow.setVisibility(View.VISIBLE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
