/*
 * Backs a comment list with two sections, an optional hot-comment block and the newest-comment
 * block, each led by a plain TextView title row; getView maps each flat list position to a title,
 * a hot index or a newest index. Comment rows are inflated items whose ViewHolder is reused, and
 * binding fills nickname, time, text, like count, praise icon and an avatar. Avatars load through
 * a Volley queue and a map-backed bitmap cache that are built only when the first avatar URL
 * appears. Praise state is a list of comment ids kept in MoreCommentProvider under the adapter's
 * id and is checked on every bind and every tap. A tap raises the like count locally and calls
 * CommentManager.updatePraise, and a successful request posts a CHANGE_UI_PRAISE_COMM
 * notification.
 */
package com.alnedex.newpiflow.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.hwread.dep.R;
import com.alnedex.newpiflow.tools.TextViewTools;
import com.alnedex.newpiflow.tools.ToastTools;
import com.alnedex.newpiflow.widget.comment.CollapsibleTextView;
import com.alnedex.newpiflow.widget.comment.CommentItemView;
import com.alnedex.newpiflow.widget.comment.provider.MoreCommentProvider;
import com.alnedex.newpiflow.widget.iv.PiImageView;
import com.alnedex.se.CommentManager;
import com.alnedex.se.NContext;
import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.config.Result;
import com.alnedex.se.model.account.Comment;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.NetWorkUtil;
import com.alnedex.se.tools.StringTools;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.alnedex.se.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.List;

public class MoreCommentAdapter extends BaseAdapter {

    /**
     * Newest comments; stays null if the constructor gets null, and setCommentData never clears it
     * once set. getCount reads its size before any null check.
     */
    private List<Comment> comments;

    /**
     * Hot comments; null means no hot section and no hot title, while a non-null empty list still
     * produces the hot title followed at once by the newest title.
     */
    private List<Comment> hotComments;

    private LayoutInflater inflater;

    private CommentManager commentManager;

    /**
     * Key into the praise map, sent with updatePraise and put in the notification bundle under
     * "id".
     */
    private String id;

    /**
     * Passed unchanged to updatePraise.
     */
    private int type;

    private Context context;

    /**
     * 1 selects the night colours and icons everywhere; any other value uses the day set.
     */
    private int mode;

    /**
     * Static, so shared by all adapter instances; it is reassigned from MoreCommentProvider right
     * before each read, so no value carries over between uses.
     */
    private static HashMap<String, List<String>> commInfos;

    /**
     * Bitmaps stored by the key the image loader passes; created by initImageLoader, its non-null
     * state also marks the loader as built, and it grows with each distinct avatar until release
     * clears it.
     */
    private HashMap<String, Bitmap> cache;

    private RequestQueue requestQueue;

    private ImageLoader.ImageCache imageCache;

    private ImageLoader imageLoader;

    /**
     * Clears the cached bitmaps and stops the Volley queue. The cache is emptied but not set to
     * null, so a later initImageLoader call does not build a new queue.
     */
    public void release() {
        // ------release bitmap
        if (cache != null) {
            cache.clear();
        }
        if(requestQueue!=null){
            requestQueue.stop();
        }
    }

    /**
     * Null lists are ignored, leaving the matching field null. The inflater must produce
     * comment_item_layout, whose root the bind methods cast to CommentItemView.
     */
    public MoreCommentAdapter(Context context, int mode, List<Comment> hotComments, List<Comment> comments,
            LayoutInflater inflater, CommentManager mComm, String id, int type) {
        super();
        if (comments != null) {
            this.comments = comments;
        }
        if (hotComments != null) {
            this.hotComments = hotComments;
        }
        this.inflater = inflater;
        commentManager = mComm;
        this.id = id;
        this.type = type;
        this.context = context;
        this.mode = mode;
    }

    /**
     * Builds the queue, the map-backed ImageCache and the ImageLoader together, once, on the first
     * avatar request, so an adapter whose comments carry no avatar URL never starts a queue.
     */
    private void initImageLoader() {
        if (cache == null) {
            cache = new HashMap<String, Bitmap>(3);
            requestQueue = Volley.newRequestQueue(context);
            imageCache = new ImageLoader.ImageCache() {
                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }
            };

            imageLoader = new ImageLoader(requestQueue, imageCache);
        }
    }

    /**
     * Title rows are not clickable. Position 0 is always a title; with both lists present the
     * newest title sits right after the hot rows, so 3 hot comments put it at position 4. With
     * hotComments null only position 0 is disabled.
     */
    @Override
    public boolean isEnabled(int position) {
        if (position == 0) {
            return false;
        } else {
            if (hotComments != null && comments != null) {
                if (position == hotComments.size() + 1) {
                    return false;
                }
            }

        }

        return super.isEnabled(position);
    }

    /**
     * Example: 3 hot and 5 newest give 3 + 5 + 2 = 10 rows (hot title, 3 hot, newest title, 5
     * newest); with hotComments null, 5 newest give 6. An empty newest list yields no rows at all,
     * even when hot comments exist.
     */
    @Override
    public int getCount() {
        if (comments.size() == 0) {// 没有更多的评论
            return comments.size();
        } else {// 有更多评论
            if (hotComments != null && comments != null) {
                /**
                 * 大评论列表+2，2为精彩评论和最新评论两个title，hotComments有可能为空，这
                 * 时候只显示最新评论title，即+1
                 */
                return comments.size() + hotComments.size() + 2;
            } else {
                // Only the newest title row is added here.
                return comments.size() + 1;
            }

        }
    }

    @Override
    public Object getItem(int position) {
        // Always null; the row's Comment is attached to its CommentItemView in the bind methods
        // instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Title rows are plain TextViews and carry no ViewHolder, so a recycled title is dropped
        // and a fresh comment item is inflated in its place.
        if (null == convertView || convertView instanceof TextView) {
            convertView = inflater.inflate(R.layout.comment_item_layout, null);
            holder = new ViewHolder();
            holder.ivHead = (PiImageView) convertView.findViewById(R.id.headimg_iv);
            holder.tvNick = (TextView) convertView.findViewById(R.id.nick_tv);
            holder.tvTime = (TextView) convertView.findViewById(R.id.time_tv);
            holder.tvContent = (CollapsibleTextView) convertView.findViewById(R.id.content_tv);
            holder.digIv = (ImageView) convertView.findViewById(R.id.dig_iv);
            holder.digIv.setVisibility(View.VISIBLE);
            holder.praiseTv = (TextView) convertView.findViewById(R.id.praise_tv);
            holder.line = convertView.findViewById(R.id.no_use_line);

            // Pixel text sizes are set once at inflation, since a recycled row keeps them.
            TextViewTools.setTextViewSizeByComplexUnitPx(context, holder.tvNick, 17);
            TextViewTools.setTextViewSizeByComplexUnitPx(context, holder.tvTime, 10);
            TextViewTools.setTextViewSizeByComplexUnitPx(context, holder.praiseTv, 11);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Runs for every position, titles included; for a title the styled item is then replaced
        // by the new TextView returned below.
        if (1 == mode) {
            holder.line.setBackgroundColor(context.getResources().getColor(R.color.more_comment_line_night));
            holder.tvNick.setTextColor(context.getResources().getColor(R.color.hot_comment_title_night));
            holder.tvTime.setTextColor(context.getResources().getColor(R.color.hot_comment_night));
            holder.tvContent.setTextContentColor(context.getResources().getColor(R.color.comment_content_color_night));
            holder.tvContent.setTextShowColor(context.getResources().getColor(R.color.hot_comment_title_night));
            holder.praiseTv.setTextColor(context.getResources().getColor(R.color.hot_comment_title_night));
        } else {
            holder.line.setBackgroundColor(context.getResources().getColor(R.color.detail_toolbar_line_day_color));

            holder.tvNick.setTextColor(context.getResources().getColor(R.color.hot_comment_title));
            holder.tvTime.setTextColor(context.getResources().getColor(R.color.hot_comment));
            holder.tvContent.setTextContentColor(context.getResources().getColor(R.color.comment_content_color));
            holder.tvContent.setTextShowColor(context.getResources().getColor(R.color.hot_comment_title));
            holder.praiseTv.setTextColor(context.getResources().getColor(R.color.hot_comment_title));
        }

        // With 3 hot and 5 newest: position 0 is the hot title, 1 to 3 are hot rows, 4 is the
        // newest title and 5 to 9 are newest rows.
        if (0 == position && hotComments != null && comments.size() != 0) {// 精彩评论
            convertView = commentTextView(R.string.comment_hot);

        } else if (hotComments != null && (hotComments.size() + 1) == position
                || null == hotComments && 0 == position) {// 最新评论
            convertView = commentTextView(R.string.comment_new);

        } else if (hotComments != null && position > 0 && position < (hotComments.size() + 1)) {// 有热门评论部分，热门评论(>0)
            int index = 0;
            if (comments.size() == 0) {
                index = position;
            } else {
                // Skips the hot title, so position 1 maps to hot index 0.
                index = position - 1;
            }
            convertView = hotCommentTextView(convertView, index, holder);
        } else {// 最新评论部分
            // Below the hot title, the hot rows and the new title when hot comments exist.
            int index = hotComments != null ? position - hotComments.size() - 2 : position - 1;
            // Example with 3 hot comments: position 5 gives 5 - 3 - 2 = 0; without hot comments,
            // position 1 gives 0.
            convertView = commentTextView(convertView, index, holder);
        }

        return convertView;
    }

    /**
     * 使用新带的有热门评论的数据结构
     * 
     * @param convertView
     * @param position
     * @param holder
     * @return
     */
    private View hotCommentTextView(View convertView, int position, final ViewHolder holder) {
        // The position argument is already an index into hotComments. Hot rows never call setComm
        // and ignore the comment's expand state, always showing at most 3 lines.
        final Comment comment = hotComments.get(position);

        ((CommentItemView) convertView).setComment(comment);

        LogTools.showLog("hui", "comments---" + comments.size());
        if (StringTools.isEmpty(comment.getuName())) {
            holder.tvNick.setText(R.string.comment_unknow_user);
            LogTools.showLog("hui", "comments--111-" + comment.getuName());
        } else {
            holder.tvNick.setText(comment.getuName());
            LogTools.showLog("hui", "comments-comment.getuName()--" + comment.getuName());
        }
        // A time of -2 shows the fixed comm_time string instead of a time formatted by
        // waterwallTime.
        if (-2L == comment.getTm()) {
            holder.tvTime.setText(R.string.comm_time);
        } else {
            holder.tvTime.setText(StringTools.waterwallTime(comment.getTm(), context));
        }
        // A reused newest-comment row may have lifted the line limit or hidden the divider.
        holder.tvContent.setMaxLine(3);
        holder.line.setVisibility(View.VISIBLE);
        holder.tvContent.setText(comment.getContent());
        // Zero likes shows an empty label in the title colour, and any other count uses the praise
        // colour; both branches set the colour, so a recycled row never keeps the previous
        // comment's highlight.
        if (comment.getLike() == 0) {
            holder.praiseTv.setText("");
            holder.praiseTv.setTextColor(context.getResources().getColor(R.color.hot_comment_title));
        } else {
            holder.praiseTv.setText(String.valueOf(comment.getLike()));
            holder.praiseTv.setTextColor(context.getResources().getColor(R.color.hot_comment_praise));
        }

        // The listener keeps the hot list and index, so a tap raises the count on this Comment
        // object and not on one in the newest list.
        holder.digIv.setOnClickListener(new DigClickListener(comment.getId(), position, hotComments));

        /***** 在界面上显示点赞信息 **/

        commInfos = MoreCommentProvider.getMoreCommentProvider().getPraiseInfoMap(id);
        // Praised only when this comment id is in the list stored under the adapter's id; a
        // missing map or entry counts as not praised. Every branch sets an icon, so a recycled row
        // is always reset.
        if (commInfos != null && commInfos.containsKey(id)) {
            List<String> commIds = commInfos.get(id);
            if (commIds.contains(comment.getId())) {
                LogTools.showLog("hui", "----comment_dig_yes------");
                if (1 == mode) {
                    holder.digIv.setImageResource(R.drawable.comment_dig_yes_night);
                } else {
                    holder.digIv.setImageResource(R.drawable.comment_dig_yes);
                }
            } else {
                LogTools.showLog("hui", "----comment_dig_yes------");
                if (1 == mode) {
                    holder.digIv.setImageResource(R.drawable.comment_dig_no_night);
                } else {
                    holder.digIv.setImageResource(R.drawable.comment_dig_no);
                }
            }

        } else {
            if (1 == mode) {
                holder.digIv.setImageResource(R.drawable.comment_dig_no_night);
            } else {
                holder.digIv.setImageResource(R.drawable.comment_dig_no);
            }
        }

        // 加载头像
        // A late avatar of the row's previous comment must not land on this one.
        if (holder.headRequest != null) {
            holder.headRequest.cancelRequest();
        }
        if (StringTools.isNotEmpty(comment.getuHurl())) {
            initImageLoader();
            holder.ivHead.setFourCorners(true);
            // Requested at 200 by 200; the returned container is kept on the holder so the next
            // bind of this row can cancel it.
            holder.headRequest = imageLoader.get(comment.getuHurl(), new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    holder.ivHead.setImageResource(R.drawable.user_icon_comment_normal);
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    holder.ivHead.setImageBitmap(response.getBitmap());
                }
            }, 200, 200);
        } else {
            // No avatar URL gives the default icon; the cancel above keeps a pending request from
            // overwriting it later.
            holder.ivHead.setImageResource(R.drawable.user_icon_comment_normal);
        }
        return convertView;
    }

    private View commentTextView(View convertView, int position, final ViewHolder holder) {
        // The position argument is already an index into comments, as computed in getView.
        final Comment comment = comments.get(position);
        ((CommentItemView) convertView).setComment(comment);
        holder.tvContent.setComm(comment);
        LogTools.showLog("hui", "comments---" + comments.size());
        if (StringTools.isEmpty(comment.getuName())) {
            holder.tvNick.setText(R.string.comment_unknow_user);
            LogTools.showLog("hui", "comments--111-" + comment.getuName());
        } else {
            holder.tvNick.setText(comment.getuName());
            LogTools.showLog("hui", "comments-comment.getuName()--" + comment.getuName());
        }
        if (-2L == comment.getTm()) {
            holder.tvTime.setText(R.string.comm_time);
        } else {
            holder.tvTime.setText(StringTools.waterwallTime(comment.getTm(), context));
        }

        LogTools.showLog("hui", "-------------comment.getCurrentState()----" + comment.getCurrentState());
        /**
         * 假如如果接口给的是已经展开的，那么程序就给不让展开了
         */
        if (comment.getCurrentState() == -1) {// 假如当前是收缩的
            // State -1, 1 and any unknown value all start at 3 lines; only 2 removes the limit.
            holder.tvContent.setMaxLine(3);
        } else if (comment.getCurrentState() == 1) {// 假如当前是展开的
            holder.tvContent.setMaxLine(3);
            holder.tvContent.showIsShow(true);
        } else if (comment.getCurrentState() == 2) {// 假如
            // 接口给是展开的那么就不折叠了
            holder.tvContent.setMaxLine(Integer.MAX_VALUE);// 不限制行数
            // Re-measures the view at the unlimited line count, so a recycled row that was cut to
            // 3 lines grows to the full text.
            holder.tvContent.requestLayout();
        } else {// 第一次加载
            holder.tvContent.setMaxLine(3);
        }
        holder.tvContent.setText(comment.getContent());
        if (comment.getLike() == 0) {
            holder.praiseTv.setText("");
            holder.praiseTv.setTextColor(context.getResources().getColor(R.color.hot_comment_title));
        } else {
            holder.praiseTv.setText(String.valueOf(comment.getLike()));
            holder.praiseTv.setTextColor(context.getResources().getColor(R.color.hot_comment_praise));
        }

        // The listener keeps the newest list and this index for the count update.
        holder.digIv.setOnClickListener(new DigClickListener(comment.getId(), position, comments));

        /***** 在界面上显示点赞信息 **/

        commInfos = MoreCommentProvider.getMoreCommentProvider().getPraiseInfoMap(id);
        if (commInfos != null && commInfos.containsKey(id)) {
            List<String> commIds = commInfos.get(id);
            if (commIds.contains(comment.getId())) {
                LogTools.showLog("hui", "----comment_dig_yes------");
                if (1 == mode) {
                    holder.digIv.setImageResource(R.drawable.comment_dig_yes_night);
                } else {
                    holder.digIv.setImageResource(R.drawable.comment_dig_yes);
                }
            } else {
                LogTools.showLog("hui", "----comment_dig_yes------");
                if (1 == mode) {
                    holder.digIv.setImageResource(R.drawable.comment_dig_no_night);
                } else {
                    holder.digIv.setImageResource(R.drawable.comment_dig_no);
                }
            }

        } else {
            if (1 == mode) {
                holder.digIv.setImageResource(R.drawable.comment_dig_no_night);
            } else {
                holder.digIv.setImageResource(R.drawable.comment_dig_no);
            }
        }

        // The divider is hidden only under the last newest row of a list of at least 10. For
        // example, 12 comments hide it at index 11, while 5 comments keep it at index 4.
        if (position == (comments.size() - 1) && comments.size() >= 10) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }

        // 加载头像
        // A late avatar of the row's previous comment must not land on this one.
        if (holder.headRequest != null) {
            holder.headRequest.cancelRequest();
        }
        if (StringTools.isNotEmpty(comment.getuHurl())) {
            initImageLoader();
            holder.ivHead.setFourCorners(true);
            holder.headRequest = imageLoader.get(comment.getuHurl(), new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    holder.ivHead.setImageResource(R.drawable.user_icon_comment_normal);
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    holder.ivHead.setImageBitmap(response.getBitmap());
                }
            }, 200, 200);
        } else {
            holder.ivHead.setImageResource(R.drawable.user_icon_comment_normal);
        }
        LogTools.showLog("hui", "----newPosition--------------------" + position);
        return convertView;
    }

    /**
     * Builds a new disabled title TextView on every call, so titles are never recycled. The id
     * parameter is a string resource and hides the field of the same name inside this method.
     */
    private View commentTextView(int id) {
        TextView tv_comment = new TextView(context);
        tv_comment.setText(context.getResources().getText(id));
        // Padding is in raw pixels, not density-scaled.
        tv_comment.setPadding(35, 30, 0, 10);
        tv_comment.setTextColor(context.getResources().getColor(R.color.comment_content_color));
        TextViewTools.setTextViewSizeByComplexUnitPx(context, tv_comment, 13);
        tv_comment.setEnabled(false);

        if (1 == mode) {
            // This mode-dependent colour replaces the one set a few lines above.
            tv_comment.setTextColor(Color.parseColor("#166c6f"));
        } else {
            tv_comment.setTextColor(context.getResources().getColor(R.color.comment_content_color));
        }
        return tv_comment;
    }

    /**
     * Public praise entry by comment id. Unlike the row listener it checks no network state, and
     * it records the id only after calling praise. The view must carry the row's ViewHolder as its
     * own tag, and the position must index the newest list.
     */
    public void clickDig(String commId, View v, int position) {
        commInfos = MoreCommentProvider.getMoreCommentProvider().getPraiseInfoMap(id);
        if (commInfos != null && commInfos.containsKey(id)) {
            List<String> commIds = commInfos.get(id);
            if (commIds.contains(commId)) {
                // A comment already in the praise list is only logged; nothing is sent and the
                // count is unchanged.
                LogTools.showLogB("以被顶过");
            } else {
                praise(v, commId, position);
                MoreCommentProvider.getMoreCommentProvider().savePraiseInfoMap(id, commId);
            }
        } else {
            praise(v, commId, position);
            MoreCommentProvider.getMoreCommentProvider().savePraiseInfoMap(id, commId);
        }
    }

    /**
     * Records the comment id for the article when the praise is sent, so a second tap on the
     * same comment is only logged.
     */
    public class DigClickListener implements View.OnClickListener {
        private String commId;
        private int position;
        /**
         * The list that position indexes: hot or newest, as chosen at bind time.
         */
        private List<Comment> list;

        public DigClickListener(String commId, int position, List<Comment> list) {
            super();
            this.commId = commId;
            this.position = position;
            this.list = list;
        }

        @Override
        public void onClick(View v) {
            // Re-reads the praise map at tap time, so a praise recorded after this row was bound
            // is still detected.
            commInfos = MoreCommentProvider.getMoreCommentProvider().getPraiseInfoMap(id);
            if (commInfos != null && commInfos.containsKey(id)) {
                List<String> commIds = commInfos.get(id);

                // Also covers an id entry that maps to a null list.
                if (null != commIds && commIds.contains(commId)) {
                    LogTools.showLogB("以被顶过");
                    LogTools.showLog("hui", "------已经被顶过-----" + id + " " + commId);
                } else {// 增加一条评论点赞缓存，顶亮
                    praise(v, position);
                    LogTools.showLog("hui", "------未被顶过-----" + id + " " + commId);
                }

            } else {
                praise(v, position);
                LogTools.showLog("hui", "------从未被顶过-----" + position + " " + commId);
            }

        }

        /**
         * 点赞
         * 
         * @param v
         * @param position
         */
        private void praise(View v, int position) {
            // Network type 0 is treated as offline: only a toast is shown, and the record, icon,
            // count and request are all skipped.
            int networkTypeType = NetWorkUtil.getNetWorkType(context);
            if (0 == networkTypeType) {
                ToastTools.showToast(v.getContext(), R.string.dig_net_error);
            } else {
                // The id is recorded before the request and stays recorded whatever the outcome,
                // since onFailure is empty; the raised count also stays.
                MoreCommentProvider.getMoreCommentProvider().savePraiseInfoMap(id, commId);
                // Climbs two parents from the tapped icon to the row root that holds the
                // ViewHolder tag, so the layout must keep digIv exactly two levels below that
                // root.
                View commenItemLayout = (View) v.getParent().getParent();

                final ViewHolder holderNew = (ViewHolder) commenItemLayout.getTag();
                if (1 == mode) {
                    holderNew.digIv.setImageResource(R.drawable.comment_dig_yes_night);
                } else {
                    holderNew.digIv.setImageResource(R.drawable.comment_dig_yes);
                }
                Comment comment = list.get(position);
                // The count is raised on the Comment object itself, so later binds of this row
                // keep showing the new value.
                comment.setLike(comment.getLike() + 1);
                holderNew.praiseTv.setTextColor(context.getResources().getColor(R.color.hot_comment_praise));
                holderNew.praiseTv.setText(String.valueOf(comment.getLike()));
                commentManager.updatePraise(id, type, commId, new DownloadCallback<Result>() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(Result t) {
                        // Only a successful request broadcasts the change.
                        postObserver(commId);
                    }

                    @Override
                    public void onLoading(String speed, long transedSize, int progress) {

                    }

                    @Override
                    public void onFailure(String strMsg) {

                    }
                });
            }

        }
    }

    /**
     * One per inflated comment row, stored as its tag and reused on every bind of that row.
     */
    static class ViewHolder {
        /** 头像 */
        public PiImageView ivHead;

        /** 昵称 */
        public TextView tvNick;

        /** 时间 */
        public TextView tvTime;

        /** 评论内容 */
        public CollapsibleTextView tvContent;

        /** 顶 */
        public TextView praiseTv;

        public ImageView digIv;

        public View line;

        /**
         * Pending avatar request for the row, cancelled before each new bind so a late image does
         * not land on another comment.
         */
        public ImageLoader.ImageContainer headRequest;
    }

    /**
     * No network check and no praise record here; clickDig saves the id after this returns. The
     * holder is read from the tapped view's own tag.
     */
    private void praise(View v, final String commId, int position) {
        ViewHolder holderNew = (ViewHolder) v.getTag();
        if (1 == mode) {
            holderNew.digIv.setImageResource(R.drawable.comment_dig_yes_night);
        } else {
            holderNew.digIv.setImageResource(R.drawable.comment_dig_yes);
        }
        // Always indexes the newest list, so a hot-list index would raise the wrong comment's
        // count.
        Comment comment = comments.get(position);
        comment.setLike(comment.getLike() + 1);
        holderNew.praiseTv.setText(String.valueOf(comment.getLike()));
        holderNew.praiseTv.setTextColor(context.getResources().getColor(R.color.hot_comment_praise));
        commentManager.updatePraise(id, type, commId, new DownloadCallback<Result>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Result t) {
                LogTools.showLog("update", "dig success:" + commId);
                postObserver(commId);
            }

            @Override
            public void onLoading(String speed, long transedSize, int progress) {

            }

            @Override
            public void onFailure(String strMsg) {

            }
        });
    }

    /**
     * Sends the adapter id and the praised comment id through the NContext notification center
     * under CHANGE_UI_PRAISE_COMM.
     */
    protected void postObserver(String commId) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("commId", commId);
        NContext.getInstance().getNotificationCenter().postNotification("CHANGE_UI_PRAISE_COMM", bundle);
    }

    /**
     * A null argument keeps the current list, but the list view is still told to refresh.
     */
    public void setCommentData(List<Comment> comments) {
        if (comments != null) {
            this.comments = comments;
        }
        notifyDataSetChanged();
    }

    /**
     * @param comments
     */
    public void setHotCommentData(List<Comment> comments) {
        // A null argument keeps the current hot list and is logged as size 0; the refresh happens
        // either way.
        if (comments != null) {
            hotComments = comments;
        }
        LogTools.showLog("hui", "----hotComments----" + (comments == null ? 0 : comments.size()));
        notifyDataSetChanged();
    }

}
