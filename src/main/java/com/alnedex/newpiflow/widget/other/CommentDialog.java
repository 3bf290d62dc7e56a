/*
 * Holds the comment box: a plain Dialog whose Builder owns all state and behaviour. create()
 * inflates the layout and wires the submit and cancel buttons. The Builder's keyboard methods then
 * work on the edit box it found, so create() must run before showKeyBoard or hideBoard. Submitting
 * trims the text and sends it through the CommentManager with the article id and type. On success
 * the dialog clears, closes and posts the new comment for other screens to update.
 */
package com.alnedex.newpiflow.widget.other;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.alnedex.hwread.dep.R;
import com.alnedex.newpiflow.tools.ToastTools;
import com.alnedex.se.CommentManager;
import com.alnedex.se.NContext;
import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.model.up.ReturnComment;

/**
 * The box for writing a comment on an article, built by its Builder. A sent comment is posted as
 * "CHANGE_UI_AGTER_COMM" with a Bundle of id (article), commid, content, name and headurl.
 */
public class CommentDialog extends Dialog {

    public CommentDialog(Context context) {
        super(context);
    }

    public static class Builder {

        /**
         * Used for inflation, toasts, the input method service, and the intent holding the article
         * type.
         */
        private Context context;
        private String infoId;
        private CommentManager commentManager;

        private CommentDialog dialog;
        private EditText commentEdit;
        private View submitBtn;

        /**
         * infoId is the article the comment belongs to and is echoed back as "id" in the success
         * notification.
         */
        public Builder(Context context, String infoId, CommentManager commentManager) {
            this.context = context;
            this.infoId = infoId;
            this.commentManager = commentManager;
        }

        public CommentDialog create() {
            dialog = new CommentDialog(context);
            // Window features must be requested before setContentView, so this line has to stay
            // above it.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View layout = LayoutInflater.from(context).inflate(R.layout.comment_dialog_main, null);
            dialog.setContentView(layout);
            commentEdit = (EditText) layout.findViewById(R.id.comment_edit);
            submitBtn = layout.findViewById(R.id.comment_dialog_submit);
            submitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submit();
                }
            });
            // Cancel hides the keyboard first, while the edit box still has a window token, and
            // then closes; any typed text stays in the edit box.
            layout.findViewById(R.id.comment_dialog_cancle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideBoard();
                    dialog.dismiss();
                }
            });
            return dialog;
        }

        /**
         * The keyboard comes up with the edit box when the dialog shows.
         */
        public void showKeyBoard() {
            // Focus goes to the edit box, and the soft input mode asks the window to show the
            // keyboard.
            commentEdit.requestFocus();
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        public void hideBoard() {
            // Uses the edit box's window token; it needs create() to have run, or commentEdit is
            // null.
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
        }

        private void submit() {
            // Whitespace-only input trims to empty and is refused with a toast before any request
            // is made.
            final String content = commentEdit.getText().toString().trim();
            if (content.length() == 0) {
                ToastTools.showToast(context, R.string.comm_no_input);
                return;
            }
            // 防止重复提交，回来之前不能再点
            submitBtn.setEnabled(false);
            ToastTools.showToast(context, R.string.comm_submitting);
            // 评论页的intent里带着资讯类型
            int infoType = context instanceof Activity ? ((Activity) context).getIntent().getIntExtra("type", 0) : 0;
            commentManager.updateComment(infoId, infoType, content, new DownloadCallback<ReturnComment>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onLoading(String speed, long transedSize, int progress) {
                }

                @Override
                public void onSuccess(ReturnComment t) {
                    // The button is enabled again on both outcomes, so exactly one of onSuccess or
                    // onFailure must come back or the user cannot submit again.
                    submitBtn.setEnabled(true);
                    commentEdit.setText("");
                    hideBoard();
                    dialog.dismiss();
                    ToastTools.showToast(context, R.string.comment_send_ok);
                    // content is the trimmed text that was sent; commid, name and headurl come
                    // from the server's reply.
                    Bundle bundle = new Bundle();
                    bundle.putString("id", infoId);
                    bundle.putString("commid", t.getCommId());
                    bundle.putString("content", content);
                    bundle.putString("name", t.getNickName());
                    bundle.putString("headurl", t.getHeadurl());
                    NContext.getInstance().getNotificationCenter().postNotification("CHANGE_UI_AGTER_COMM", bundle);
                }

                @Override
                public void onFailure(String strMsg) {
                    // On failure the dialog stays open with the text kept, so the user can resend.
                    submitBtn.setEnabled(true);
                    ToastTools.showToast(context, R.string.comm_submit_fail);
                }
            });
        }
    }
}
