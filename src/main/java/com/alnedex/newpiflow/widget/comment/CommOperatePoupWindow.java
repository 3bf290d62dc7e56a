/*
 * Each of the three buttons runs its action on the comment at position and then dismisses the
 * popup. The caller must set the position and the list view before showing it, since dig, copy and
 * report read comments.get(position) and dig redraws the list. Dig and report go to CommentManager
 * with infoId and type. Dig raises the like count locally at once and, when the server reports
 * success, posts CHANGE_UI_PRAISE_COMM with the article and comment ids.
 */
package com.alnedex.newpiflow.widget.comment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alnedex.hwread.dep.R;
import com.alnedex.newpiflow.tools.ToastTools;
import com.alnedex.newpiflow.widget.comment.provider.MoreCommentProvider;
import com.alnedex.se.CommentManager;
import com.alnedex.se.NContext;
import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.config.Result;
import com.alnedex.se.model.account.Comment;
import com.alnedex.se.tools.NetWorkUtil;

import java.util.List;

/**
 * Menu over one comment of the all-comments list (layout comment_operate_popup_layout): dig
 * (praise, once per comment on this device), copy the text, report it. setPosition gives the
 * index of the comment in the list handed in.
 */
public class CommOperatePoupWindow extends PopupWindow {

    /** 举报评论时发给服务器的举报类型 */
    private static final int REPORT_COMMENT = 1;

    private Context context;
    private CommentManager commentManager;
    private ClipboardManager clipboardManager;
    private List<Comment> comments;
    private String infoId;
    private int type;

    private int position;
    private ListView currentClickView;
    private View currentClickItemView;

    public CommOperatePoupWindow(Context context, CommentManager commentManager, View contentView,
            ClipboardManager clipboardManager, List<Comment> comments, String infoId, int type) {
        // The last argument makes the popup focusable, so it takes key and touch focus while it is
        // shown.
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.context = context;
        this.commentManager = commentManager;
        this.clipboardManager = clipboardManager;
        this.comments = comments;
        this.infoId = infoId;
        this.type = type;
        // 有背景才能点外面关闭
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        contentView.findViewById(R.id.comment_dig_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dig();
                dismiss();
            }
        });
        contentView.findViewById(R.id.comment_copy_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copy();
                dismiss();
            }
        });
        contentView.findViewById(R.id.comment_report_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report();
                dismiss();
            }
        });
    }

    public void setPosition(int position) {
        // Index into the comments list given to the constructor; it must be valid there when a
        // button is tapped.
        this.position = position;
    }

    public void setCurrentClickView(ListView currentClickView) {
        // Must be set before a dig, which calls invalidateViews on it.
        this.currentClickView = currentClickView;
    }

    public void setCurrentClickItemView(View currentClickItemView) {
        this.currentClickItemView = currentClickItemView;
    }

    private void dig() {
        // A network type of 0 shows the dig_net_error toast and stops before anything is recorded.
        if (0 == NetWorkUtil.getNetWorkType(context)) {
            ToastTools.showToast(context, R.string.dig_net_error);
            return;
        }
        final Comment comment = comments.get(position);
        // When savePraiseInfoMap returns false, the dig stops with no count change and no request.
        if (!MoreCommentProvider.getMoreCommentProvider().savePraiseInfoMap(infoId, comment.getId())) {
            return;
        }
        // The count is raised here, before the request is sent; the callbacks below leave it as it
        // is.
        comment.setLike(comment.getLike() + 1);
        // 列表按评论和顶过的记录重画这一行
        currentClickView.invalidateViews();
        commentManager.updatePraise(infoId, type, comment.getId(), new DownloadCallback<Result>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(String speed, long transedSize, int progress) {
            }

            @Override
            public void onSuccess(Result t) {
                Bundle bundle = new Bundle();
                // The bundle carries the keys id and commId, holding the infoId and the comment's
                // id.
                bundle.putString("id", infoId);
                bundle.putString("commId", comment.getId());
                NContext.getInstance().getNotificationCenter().postNotification("CHANGE_UI_PRAISE_COMM", bundle);
            }

            @Override
            public void onFailure(String strMsg) {
            }
        });
    }

    private void copy() {
        // Copies the plain text under the clip label "comment", replacing the clipboard's current
        // clip.
        clipboardManager.setPrimaryClip(ClipData.newPlainText("comment", comments.get(position).getContent()));
        ToastTools.showToast(context, R.string.comm_copy_success);
    }

    private void report() {
        commentManager.updateReport(infoId, type, comments.get(position).getId(), REPORT_COMMENT, new DownloadCallback<Result>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(String speed, long transedSize, int progress) {
            }

            @Override
            public void onSuccess(Result t) {
                // Only a result code of 200 counts as success; any other code, and a failed
                // request, both show the fails toast.
                ToastTools.showToast(context, t.getCode() == 200 ? R.string.comm_inform_success : R.string.comm_inform_fails);
            }

            @Override
            public void onFailure(String strMsg) {
                ToastTools.showToast(context, R.string.comm_inform_fails);
            }
        });
    }
}
