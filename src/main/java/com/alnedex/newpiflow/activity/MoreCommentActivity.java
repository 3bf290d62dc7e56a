/*
 * Shows a paged list of comments for the item whose "id" comes from the launching intent, under a
 * header with its title, source, time and comment count. Each page request goes through
 * CommentManager.getComments with a page counter that is incremented first. One shared callback
 * merges each answer, dropping ids already shown, and updates the count, the empty-state view and
 * a "load more" footer. A notification observer puts a newly posted comment at the top of the
 * list. onPause publishes the latest count to other views and as a notification.
 */
package com.alnedex.newpiflow.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.hwread.dep.R;
import com.alnedex.newpiflow.tools.TextViewTools;
import com.alnedex.newpiflow.tools.ToastTools;
import com.alnedex.newpiflow.widget.PiflowView;
import com.alnedex.newpiflow.widget.adapter.MoreCommentAdapter;
import com.alnedex.newpiflow.widget.articleDetail.ArticleFoot;
import com.alnedex.newpiflow.widget.comment.CommOperatePoupWindow;
import com.alnedex.newpiflow.widget.comment.HotCommentView;
import com.alnedex.newpiflow.widget.other.CommentDialog;
import com.alnedex.newpiflow.widget.PiScrollView;
import com.alnedex.se.CommentManager;
import com.alnedex.se.NContext;
import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.model.account.Comment;
import com.alnedex.se.tools.DensityUtil;
import com.alnedex.se.tools.DeviceConfig;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Also acts as the list's scroll listener, so it can request the next page when scrolling stops at
 * the bottom.
 */
public class MoreCommentActivity extends BaseActivity implements AbsListView.OnScrollListener {
    private EditText et;
    private Button btn;

    /**
     * Theme value read from the stored "theme" setting; 1 selects the night colours in findView.
     */
    private int mode;

    private ListView mListView;
    private MoreCommentAdapter adapter;

    /**
     * Filled from intent extras in findView; id and type are passed with every page request.
     */
    private String id, title, src, tm;

    /**
     * True until the first callback result; the first successful page empties the list before
     * merging, and a failure turns it off as well.
     */
    private boolean clear = true;

    /**
     * 更多评论例表中评论
     */
    private List<Comment> comments;

    private Comment currentComment;

    /**
     * 点赞和举报的监听
     */
    private View.OnClickListener digClick;
    private View.OnClickListener reportClick;
    private View.OnClickListener copyClick;

    // 评论管理类
    private CommentManager commentManager;

    private CommentDialog.Builder commentDialogBuilder;
    private CommentDialog commentDialog;

    private TextView headTitle;

    private TextView headSrc;

    private TextView headCount;

    private View headView;

    private Button loadMoreCommentBtn;
    private TextView moreCommentText;
    private TextView moreCommentCanNotCommText;
    private View loadMoreCommentBtnView;

    private View hoverView;

    private final static int WHAT_DID_LOAD_DATA = 0x0000;
    private final static int WHAT_DID_REFRESH = 0x0001;
    private final static int WHAT_DID_MORE = 0x0002;
    private List<Comment> hotComments = null;
    private int type;

    private View canNotComm;

    /**
     * Page counter; every request pre-increments it, so the first request asks for page 1 and each
     * later request asks for the next one.
     */
    private int count = 0;

    /**
     * Total comment count: starts from the intent's "comm" extra, only grows from page data, and
     * goes up by one for each comment added here.
     */
    private int commNum = 0;

    /**
     * 0 allows commenting and loads comments; any other value shows the "cannot comment" layout
     * and skips the first load.
     */
    private int iscomm;

    private CommOperatePoupWindow operatePoupWindow;

    /**
     * Each flag is set once and never cleared, so over the activity's life the footer is added at
     * most once and removed at most once.
     */
    private boolean flagAdd = false;
    private boolean flagRemove = false;

    private Handler handler = new Handler();

    private View shafaView;

    /**
     * Shared by every page request: the first load, the footer button and the scroll-to-bottom
     * load.
     */
    private DownloadCallback<List<Comment>> callback = new DownloadCallback<List<Comment>>() {

        @Override
        public void onStart() {
        }

        @Override
        public void onLoading(String speed, long download, int progress) {
        }

        @Override
        public void onSuccess(List<Comment> newComments) {

            LogTools.showLog("comment", "callback::onsuccess:" + newComments.size() + "  currentComm:" + comments.size());
            // Only the first successful page empties the list; later pages append to it.
            if (clear) {
                comments.clear();
                clear = false;
                LogTools.showLog("comment", "clear:" + clear);
            }
            if (newComments == null || comments == null) {
                return;
            }

            // For each comment already shown, at most one incoming comment with the same id is
            // removed. Example: shown ids {a, b}, incoming {b, c} leaves only {c} to append.
            int totalSize = comments.size();
            for (int i = 0; i < totalSize; i++) {
                for (int j = 0; j < newComments.size(); j++) {
                    if (comments.get(i).getId().equals(newComments.get(j).getId())) {
                        newComments.remove(j);
                        break;
                    }
                }
            }
            // The count is taken from the first incoming comment and only if it is larger.
            // Example: the intent gave 8 and the page reports 25, so commNum becomes 25; a page
            // reporting 5 leaves it at 25.
            if (newComments != null && newComments.size() > 0) {
                if (newComments.get(0).getCommnum() > commNum) {
                    commNum = newComments.get(0).getCommnum();
                }
            }
            comments.addAll(newComments);
            // The empty-state view shows while a successful answer leaves the list empty.
            shafaView.setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
            headCount.setText(commNum + getResources().getString(R.string.comm_num));

            addOrRemoveFooterView();

            adapter.setCommentData(comments);
        }

        @Override
        public void onFailure(String strMsg) {
          LogTools.showLog("MoreCommentActivity","onFailure:" + strMsg);
            // Because && binds before ||, the empty view is shown whenever commNum is 0, or when
            // shafaView is set and comments is null.
            if (shafaView != null && comments == null || commNum == 0) {
                shafaView.setVisibility(View.VISIBLE);
                // A later successful page then appends without clearing the list first.
                clear = false;
            }
        }

    };
    private Observer mCommentAddedObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is resolved and set before super.onCreate and setContentView, so the inflated
        // layout uses it.
        mode = Tools.getInformain("theme", PiflowView.currentTheme, this);
        LogTools.showLog("hui", "-----getThemeId(mode)-----"+getThemeId(mode));
        setTheme(getThemeId(mode));
        super.onCreate(savedInstanceState);
        // The same zoom animation pair is applied again in finish when leaving.
        overridePendingTransition(R.anim.activity_anim_zoom_in, R.anim.activity_anim_zoom_out);
        setContentView(R.layout.comment_more_layout);
        init();
        // Runs after init, so commentManager and comments already exist when the popup is built;
        // item clicks check for a null popup.
        initClickFunction();
    }

    /**
     * Every mode other than PiScrollView.THEME_BLACK maps to the white style.
     */
    public static int getThemeId(int modeId) {
        int id = R.style.theme_white;
        switch (modeId) {
            case PiScrollView.THEME_BLACK:
                id = R.style.theme_black;
                break;
        }

        return id;
    }

    @Override
    protected void initViews() {
        // The adapter has to be built after findView, because id and type are read from the intent
        // there.
        addCommentObserver();
        findView();
        setClickInterface();
        adapter = new MoreCommentAdapter(this, mode, hotComments, comments, getLayoutInflater(), commentManager, id, type);
        mListView.setAdapter(adapter);
        LogTools.showLog("comment", "initViews ");
        // iscomm was set from the intent inside findView just above.
        if (iscomm == 0) {
            canNotComm.setVisibility(View.GONE);
            commentManager.getComments(id, ++count, type, callback);
        } else {
            canNotComm.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wires the footer button, the comment entry text and list item clicks; the choice between
     * entry texts depends on iscomm, so this must run after findView.
     */
    private void setClickInterface() {
        loadMoreCommentBtn.setOnClickListener(new View.OnClickListener() {
            // 防快速点击
            long clickTime = 0;

            @Override
            public void onClick(View v) {
                // Clicks within 1000 ms of the last accepted click are ignored; abs also covers a
                // clock that moved backwards.
                if (Math.abs(System.currentTimeMillis() - clickTime) <= 1000) {
                    return;
                }
                clickTime = System.currentTimeMillis();
                // Refuses only when the total is above 10 and everything is already loaded.
                // Example: commNum 25 with 25 shown shows the toast; commNum 25 with 20 shown
                // requests the next page.
                if (comments.size() >= commNum && commNum > 10) {
                    // 没有更多数据了
                    ToastTools.showToast(MoreCommentActivity.this, R.string.comm_no_more_data);
                    return;
                }
                LogTools.showLog("comment", "onClick ");
                commentManager.getComments(id, ++count, type, callback);
            }
        });

        if (iscomm == 0) {
            moreCommentText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A new builder and dialog are created on each click; onPause and onDestroy
                    // dismiss the latest one.
                    commentDialogBuilder = new CommentDialog.Builder(MoreCommentActivity.this, id, commentManager);
                    commentDialog = commentDialogBuilder.create();
                    // 设置填写框的位置
                    Window window = commentDialog.getWindow();
                    window.setGravity(Gravity.BOTTOM);
                    // The dialog is pinned to the bottom-left corner and given the full device
                    // width.
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.x = 0;
                    lp.y = 0;
                    lp.width = DeviceConfig.getDeviceWidth();
                    // The keyboard is requested first and the dialog shown 500 ms later through
                    // handler, which onDestroy clears.
                    commentDialogBuilder.showKeyBoard();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            commentDialog.show();
                        }
                    }, 500);
                }
            });
        } else {
            moreCommentText.setVisibility(View.GONE);
            moreCommentCanNotCommText.setVisibility(View.VISIBLE);
            moreCommentCanNotCommText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastTools.showToast(MoreCommentActivity.this, R.string.comm_enable_commenting);
                }
            });
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogTools.showLog("MoreCommentActivity","onItemClick:" + position);
                if (operatePoupWindow != null) {
                    // The popup is shifted 82 dp to the right and raised by the item's height, so
                    // it sits over the tapped row.
                    operatePoupWindow.showAsDropDown(view, DensityUtil.dip2px(MoreCommentActivity.this, 82.0f), -view.getHeight());
                    // Maps the list position to an index for the popup: minus 1 when there are no
                    // hot comments or the row is within the first hotComments.size() + 1
                    // positions, otherwise minus 2. Example: 3 hot comments and position 6 gives
                    // 4; position 4 gives 3.
                    if (!(hotComments == null || position <= hotComments.size() + 1)) {
                        operatePoupWindow.setPosition(position - 2);

                    } else {
                        operatePoupWindow.setPosition(position - 1);
                    }
                    operatePoupWindow.setCurrentClickView((ListView) parent);
                    operatePoupWindow.setCurrentClickItemView(view);
                }
            }
        });

    }

    /**
     * Besides finding views, reads all intent extras, so anything that uses id, type, commNum or
     * iscomm must run after it.
     */
    private void findView() {
        hoverView = findViewById(R.id.comment_more_page_hover);
        headView = findViewById(R.id.comment_headview_layout);
        mListView = (ListView) findViewById(R.id.comment_listview);
        mListView.setOnScrollListener(this);
        moreCommentText = (TextView) findViewById(R.id.more_comment_tv);
        TextViewTools.setTextViewSizeByComplexUnitPx(this, moreCommentText, 14.5f);
        moreCommentCanNotCommText = (TextView) findViewById(R.id.more_comment_can_not_tv);
        TextViewTools.setTextViewSizeByComplexUnitPx(this, moreCommentCanNotCommText, 14.5f);
        shafaView = findViewById(R.id.no_comment_layout);
        TextView shafaCommTitle = (TextView) shafaView.findViewById(R.id.comment_no_comm_title);
        TextViewTools.setTextViewSizeByComplexUnitPx(this, shafaCommTitle, 12);
        canNotComm = findViewById(R.id.can_not_comment_layout);
        TextView canNotCommTitle = (TextView) canNotComm.findViewById(R.id.comment_can_not_comm_title);
        TextViewTools.setTextViewSizeByComplexUnitPx(this, canNotCommTitle, 12);

        // The footer is inflated without a parent and starts hidden; only addOrRemoveFooterView
        // attaches it to the list.
        loadMoreCommentBtnView = LayoutInflater.from(this).inflate(R.layout.comment_more_btn, null);
        loadMoreCommentBtn = (Button) loadMoreCommentBtnView.findViewById(R.id.load_more_comment_btn);
        loadMoreCommentBtn.setVisibility(View.GONE);
        headTitle = (TextView) findViewById(R.id.comm_title_tv);
        headSrc = (TextView) findViewById(R.id.comm_src_time_tv);
        headCount = (TextView) findViewById(R.id.comm_commnum_tv);
        TextViewTools.setTextViewSizeByComplexUnitPx(this, headTitle, 23);
        TextViewTools.setTextViewSizeByComplexUnitPx(this, headSrc, 12);
        TextViewTools.setTextViewSizeByComplexUnitPx(this, headCount, 12);

        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        title = intent.getStringExtra("title");
        src = intent.getStringExtra("src");
        tm = intent.getStringExtra("tm");
        type = intent.getIntExtra("type", 0);
        commNum = intent.getIntExtra("comm", 0);
        iscomm = intent.getIntExtra("iscomm", 0);

        headTitle.setText(title);
        headSrc.setText(src + "  " + tm);

        // Mode 1 uses the hover overlay and night colours; any other mode uses the day colours.
        if (1 == mode) {
            hoverView.setVisibility(View.VISIBLE);
            loadMoreCommentBtn.setBackgroundColor(Color.parseColor("#222222"));
            loadMoreCommentBtnView.setBackgroundResource(R.drawable.btn_nomal_hw_night);
            loadMoreCommentBtn.setTextColor(getResources().getColor(R.color.load_more_comment_night));
        } else {
            hoverView.setVisibility(View.GONE);
            loadMoreCommentBtnView.setBackgroundColor(getResources().getColor(R.color.white));
            loadMoreCommentBtn.setBackgroundResource(R.drawable.btn_nomal_hw);
            loadMoreCommentBtn.setTextColor(getResources().getColor(R.color.load_more_comment));
        }
    }

    /**
     * Expects the notification object to be a Bundle with "commid", "content", "name" and
     * "headurl" keys; the observer is removed in onDestroy under the same name.
     */
    private void addCommentObserver() {
        // 评论成功后，增加刷新评论UI
        mCommentAddedObserver = new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                String commid = ((Bundle) o).getString("commid");
                String content = ((Bundle) o).getString("content");
                String name = ((Bundle) o).getString("name");
                String headurl = ((Bundle) o).getString("headurl");
                LogTools.showLogA("提交成功：commid:" + commid + " content:" + content + " headurl:" + headurl);
                updateCommentContent(name, commid, content, headurl);
            }
        };
        NContext.getInstance().getNotificationCenter()
                .addObserver("CHANGE_UI_AGTER_COMM", mCommentAddedObserver);
    }

    private void addOrRemoveFooterView() {
        // Up to 10 comments in total: the footer is removed if it is showing. Above 10: it is
        // added if it is hidden. Example: commNum 25 adds it, commNum 8 leaves it off.
        if (commNum < 10 || commNum == 10) {
            if (loadMoreCommentBtn.getVisibility() == View.VISIBLE) {
                if (!flagRemove) {
                    mListView.removeFooterView(loadMoreCommentBtnView);
                    loadMoreCommentBtn.setVisibility(View.GONE);
                    flagRemove = true;
                }
            }


        } else if (commNum > 10) {
            if (loadMoreCommentBtn.getVisibility() == View.GONE && !flagAdd) {
                mListView.addFooterView(loadMoreCommentBtnView);
                loadMoreCommentBtn.setVisibility(View.VISIBLE);
                flagAdd = true;
            }
        }

    }

    /**
     * 添加评论成功后更新UI
     *
     * @param commentContent 评论内容
     * @param headUrl        头像地址
     */
    private void updateCommentContent(String name, String commId, String commentContent, String headUrl) {
        LogTools.showLog("comment", "updateCommentContent ");
        commNum += 1;
        currentComment = new Comment();
        currentComment.setTm(-2L);
        currentComment.setContent(commentContent);
        currentComment.setId(commId);
        currentComment.setuName(name);
        currentComment.setuHurl(headUrl);
        comments.add(0, currentComment);
        shafaView.setVisibility(View.GONE);

        headCount.setText(commNum + getResources().getString(R.string.comm_num));

        addOrRemoveFooterView();

        adapter.setCommentData(comments);
    }

    /**
     * Builds the long-press style popup for copying and other comment actions; it needs
     * commentManager, comments and id, so it must run after init.
     */
    private void initClickFunction() {
        // 得到剪贴板管理器
        final ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // 对评论的点赞
        digClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };
        // 投诉
        reportClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };

        View commentPopupLayout = getLayoutInflater().inflate(R.layout.comment_operate_popup_layout, null);
        operatePoupWindow = new CommOperatePoupWindow(this, commentManager, commentPopupLayout, cmb, comments, id, type);
    }

    @Override
    protected void initData() {

    }

    /**
     * Must run before initViews, which hands commentManager and comments to the adapter and the
     * first request.
     */
    @Override
    protected void initMembers() {
        // 获取评论管理者对象
        commentManager = CommentManager.getInstance(this);
        // 初始化评论列表
        comments = new ArrayList<Comment>();

    }

    @Override
    protected void init() {
        // Order matters: members first, then views, which build the adapter and start the first
        // load.
        initMembers();
        initData();
        initViews();
    }


    @Override
    protected void onDestroy() {
        // Only a dialog that is still showing is dismissed here; onPause has usually dismissed it
        // already.
        if (commentDialog != null && commentDialog.isShowing()) {
            commentDialog.dismiss();
            commentDialog = null;
        }
        if (operatePoupWindow != null) {
            ((ViewGroup) operatePoupWindow.getContentView()).removeAllViews();
            operatePoupWindow.dismiss();
            operatePoupWindow = null;
        }
        comments.clear();
        if (hotComments != null) {
            hotComments.clear();
        }
        // Unregisters the observer so a later post does not update this finished screen.
        NContext.getInstance().getNotificationCenter().removeObserver("CHANGE_UI_AGTER_COMM",
                mCommentAddedObserver);
        // a comment box still waiting for its delayed show is not shown any more
        handler.removeCallbacksAndMessages(null);
        // Released last, after the lists it was given have been cleared.
        adapter.release();
        super.onDestroy();
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {

            case SCROLL_STATE_IDLE:
                // Loads the next page only when at least 10 comments are shown and the last
                // visible row is the last row, which includes the footer when it is attached.
                if (comments.size() >= 10) {
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        // Shares the page counter with the footer button, so either path moves to
                        // the next page.
                        commentManager.getComments(id, ++count, type, callback);
                        LogTools.showLog("comment", "onScrollStateChanged ");
                    }

                }
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }


    @Override
    protected void onPause() {
        // Runs on every pause, not only when leaving, so the keyboard is hidden and the dialog
        // closed before the screen goes to the background.
        if (commentDialog != null) {
            commentDialogBuilder.hideBoard();
            commentDialog.dismiss();
        }
        // Each static listener is called only if one is registered, so the article toolbar and hot
        // comment button show the new count.
        if (ArticleFoot.mChangeToolBarCommNumInterface != null)
            ArticleFoot.mChangeToolBarCommNumInterface.changeToolBarCommNum(commNum);
        if (HotCommentView.mChangeBtnCommNumInterface != null)
            HotCommentView.mChangeBtnCommNumInterface.changeBtnCommNum(commNum);
        Bundle bundle = new Bundle();
        // The count is sent as a string under "commNum", together with the item id.
        bundle.putString("commNum", commNum + "");
        bundle.putString("id", id);
        NContext.getInstance().getNotificationCenter().postNotification("CHANGE_NUM_COMM", bundle);
        super.onPause();
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish so the closing transition uses the same zoom pair as opening.
        overridePendingTransition(R.anim.activity_anim_zoom_in, R.anim.activity_anim_zoom_out);
    }
}
