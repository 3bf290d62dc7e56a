/*
 * A custom-drawn flow card that paints one PiDataItem directly on a canvas instead of using child
 * views. The constructor sets the image bounds, starts an image fetch through the shared
 * ImageLoader and applies the initial theme. When the image arrives, setBitmap wraps it in a
 * rounded drawable and invalidates. onDraw branches on data.viewType: picture cards draw title
 * lines below the image and then the image, while text cards draw title, source, divider and
 * description. Either kind may then get the corner label, the dim "not interested" overlay and the
 * first-use prompt on top. Text positions come precomputed in the item's AlignedFont vectors, and
 * touches tilt and shrink the card toward the press point.
 */
package com.alnedex.newpiflow.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.alnedex.hwread.dep.R;
import com.alnedex.newpiflow.model.PiDataItem;
import com.alnedex.newpiflow.widget.aligendText.AlignedFont;
import com.alnedex.newpiflow.widget.iv.RoundedDrawable;
import com.alnedex.se.tools.DensityUtil;
import com.alnedex.se.tools.DeviceConfig;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.StringTools;
import com.android.volley.VolleyError;
import com.alnedex.se.volley.toolbox.ImageLoader;

public class ItemView extends View {

    private ImageLoader imageLoader;

    private PiDataItem data;


    private int titleColor;
    private int srcColor;
    private int lineColor;

    /**
     * Image area, inset by one pixel on each side of data.ivWidth by data.ivHeight, and fixed at
     * construction.
     */
    private Rect dst;
    private Bitmap bitmap;
    private Drawable contentDrawAble;//图片信息流drawable
    private Drawable unlikeDrawAble;//点击不感兴趣时画在bitmap上的drawable

    private Drawable unlikeStringBgDrawable;//点击不感兴趣时画在不感兴趣文字下面的背景
    private Drawable firstUnlikePrompt;//首次展示所画的提示drawable
    private Drawable firstPrompBg;//首次使用所画的背景

    /**
     * Corner radius in px, used both for the rounded image and for the label's arc.
     */
    private int raduis;
    private Rect unlikeDst;
    private Rect unlikeStringBgDst;
    private Rect promptDst;
    private Paint paint;
    private boolean unLike;


    // 是否显示第一次提示语
    private boolean showPrompt;

    private DrawFilter drawFilter;

    /**
     * isLoading and loadBitmapOk guard loadBitmap, so only one request is in flight at a time and
     * a loaded image is not fetched again.
     */
    private boolean isLoading;
    private boolean loadBitmapOk;

    private String unLikeString;
    private String unLikeString1;
    private String unLikeString2;
    /**
     * 不感兴趣文字和背景图左右上下的padding
     */
    private int unlikeStringPadding;

    private String label;
    private RectF sanjiaoRectF;

    /**
     * Leg length of the label triangle along the top and left edges, 50dp.
     */
    private int widthT;

    private Path sanjiaoPath;
    /**
     * labelPaddingL is used as the label text's x; labelPaddingR (18dp) is used as its baseline y.
     */
    private int labelPaddingL;

    private int labelPaddingR;

    /**
     * Starts at -1, so the first changeTheme call applies its theme unless that theme is also -1.
     */
    private int currentTheme = -1;

    public ItemView(Context context, PiDataItem data,
            ImageLoader imageLoader, int defaultTheme, boolean showPrompt) {
        super(context);
        this.data = data;
        this.imageLoader = imageLoader;
        dst = new Rect(1, 1, data.ivWidth - 1, data.ivHeight - 1);
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        loadBitmap();
        raduis = getResources().getDimensionPixelSize(R.dimen.info_drawable_radius);
        unlikeStringPadding = getResources().getDimensionPixelSize(R.dimen.info_unlike_bg_padding);
        paint = new Paint();
        paint.setAntiAlias(true);

        label = data.getNewsinfo().getLable();
        unLikeString = getResources().getString(R.string.first_bottom_text);

        // The path and sizes for the corner label are built only when a label exists; onDraw
        // reaches drawSanjiao only under the same check.
        if (StringTools.isNotEmpty(label)) {
            sanjiaoPath = new Path();
            widthT = DensityUtil.dip2px(getContext(), 50);
            labelPaddingL = DensityUtil.dip2px(getContext(), 5);
            labelPaddingR = DensityUtil.dip2px(getContext(), 18);

            // The arc's box is a 2*raduis square at the top-left corner, so a 180 to 270 degree
            // arc follows the card's rounded corner.
            sanjiaoRectF =
                    new RectF(0, 0, raduis * 2,
                            raduis * 2);
        }

        // Reads colors from FlowResource, so FlowResource.init must already have run.
        changeTheme(defaultTheme);

        this.showPrompt = showPrompt;
    }

    /**
     * Pen position shared by the text helpers: each title loop leaves it at the last line drawn,
     * and the source and time line is placed from there.
     */
    float x;
    float y;

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Below API 14 there is no tilt effect, but the event still reaches super, so clicks work.
        if (Build.VERSION.SDK_INT >= 14) {

            // Half the width and height, taken with integer division, so an odd size loses half a
            // pixel.
            float width = getWidth() / 2;
            float height = getHeight() / 2;
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    float currentDownX = event.getX();
                    float currentDownY = event.getY();

                    // 以按下点关于中心的对称点为轴心
                    setPivotX(getWidth() - currentDownX);
                    setPivotY(getHeight() - currentDownY);

                    // Limits the tilt for wide cards. For half sizes 300 by 150 the ratio is 2 and
                    // is clamped to 1; a banner item uses 150/300 = 0.5 instead.
                    float maxRotation = width / height;

                    if (getTag() != null && ((PiDataItem) getTag()).getBanner() == 1) {
                        maxRotation = height / width;
                    }
                    if (maxRotation > 1) {
                        maxRotation = 1;
                    }
                    // Both tilts are scaled by the half height. For half sizes 300 by 150, a press
                    // at (450, 75) gives rotationY = 8*(150/150) = 8 degrees and rotationX =
                    // 8*(75/150) = 4 degrees.
                    float rotationY = maxRotation * (8 * ((currentDownX - width) / height));
                    float rotationX = maxRotation * (8 * ((height - currentDownY) / height));
                    // How far the press is from the center, from 0 to 1; for the example press,
                    // (150/300 + 75/150)/2 = 0.5.
                    float rotionPercent = (Math.abs(currentDownX - width) / width + Math.abs(currentDownY - height) / height) / 2;

                    if (rotionPercent > 1) {
                        rotionPercent = 1;
                    }
                    // Scale runs from 0.96 for a press at the center to 0.99 at the edges; the
                    // example gives 0.99 - 0.03*0.5 = 0.975.
                    float scale = 0.99f - 0.03f * (1 - rotionPercent);

                    // Cancels first, so a new press replaces a running tilt instead of stacking on
                    // it.
                    ItemView.this.animate().cancel();
                    ItemView.this.animate().rotationX(rotationX)
                            .rotationY(rotationY)
                            .scaleX(scale)
                            .scaleY(scale)
                            .setDuration(120L)
                            .start();

                    break;

                // Release and cancel both return the card to flat and full size over 160 ms.
                case MotionEvent.ACTION_UP:
                    ItemView.this.animate().cancel();
                    ItemView.this.animate()
                            .rotationX(0)
                            .rotationY(0)
                            .scaleX(1)
                            .scaleY(1)
                            .setDuration(160L)
                            .start();


                    break;

                case MotionEvent.ACTION_CANCEL:
                    ItemView.this.animate().cancel();
                    ItemView.this.animate()
                            .rotationX(0)
                            .rotationY(0)
                            .scaleX(1)
                            .scaleY(1)
                            .setDuration(160L)
                            .start();
                    break;
            }
        }

        // The event is always passed to super, so click handling and the returned result come from
        // View.
        return super.onTouchEvent(event);
    }

    public boolean isShowPrompt() {
        return showPrompt;
    }

    public void disShowPrompt() {
        // Redraws only when the prompt was showing, so repeated calls cost nothing.
        if (showPrompt) {
            showPrompt = false;
            invalidate();
        }
    }

    public void loadBitmap() {


        // Skips the fetch when the image is already loaded, a request is in flight, there is no
        // loader, or imgUrl is empty. The request itself uses composeUrl(), not imgUrl.
        if (!loadBitmapOk && !isLoading && imageLoader != null && !(StringTools.isEmpty(data.imgUrl))) {
            isLoading = true;
            imageLoader.get(data.composeUrl(), new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // Clearing both flags lets a later loadBitmap call try again.
                    loadBitmapOk = false;
                    isLoading = false;

                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // A response with no bitmap leaves loadBitmapOk false, so a later call can
                    // request again. isLoading is cleared in either case.
                    if (response != null && response.getBitmap() != null) {
                        setBitmap(response.getBitmap());
                        loadBitmapOk = true;
                    }
                    isLoading = false;
                }
            });
        }
    }

    /**
     * Keeps the bitmap, which the loader's cache shares with other cards, so release only drops it
     * and never recycles it. It is drawn through a center-cropped drawable
     * with raduis corners.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // 获取图片
        RoundedDrawable drawable = RoundedDrawable.fromBitmap(bitmap);
        // 设置图片圆角
        drawable.setCornerRadius(raduis);
        // 设置图片截图方式
        drawable.setScaleType(ImageView.ScaleType.CENTER_CROP);
        drawable.setFourCorners(false);

        if (drawable != contentDrawAble) {

            contentDrawAble = drawable;

            // A stateful drawable is given the view's current drawable state and level 0 before it
            // is first drawn.
            if (contentDrawAble.isStateful()) {
                contentDrawAble.setState(getDrawableState());
            }
            contentDrawAble.setLevel(0);

            this.invalidate();

            // Also marks the image as loaded, so a bitmap set directly stops any later fetch.
            loadBitmapOk = true;

        }
    }


    public void changeTheme(int theme) {
        LogTools.showLog("theme", "changetheme itemview:" + theme + "  currenttheme:" + currentTheme);
        // The same theme is a no-op, so the background is not reset on every call. A value
        // matching neither case only updates currentTheme and keeps the previous colors.
        if (currentTheme != theme) {
            currentTheme = theme;
            switch (theme) {
                // 白色主题
                case PiScrollView.THEME_WHITE:
                    this.setBackgroundResource(R.drawable.main_item_bg_white);
                    titleColor = FlowResource.COLOR_WHITE_TEXT;
                    srcColor = FlowResource.COLOR_WHITE_SRC;
                    lineColor = FlowResource.COLOR_WHITE_LINE;
                    break;
                // 黑色主题
                case PiScrollView.THEME_BLACK:
                    this.setBackgroundResource(R.drawable.main_item_bg_black);
                    titleColor = FlowResource.COLOR_BLACK_TEXT;
                    srcColor = FlowResource.COLOR_BLACK_SRC;
                    lineColor = FlowResource.COLOR_BLACK_LINE;
                    break;
            }
        }

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The filter turns on anti-aliasing and bitmap filtering for every draw on this canvas.
        canvas.setDrawFilter(drawFilter);
        // 1: 图片信息流, 0: 纯文字信息流
        if (1 == (data.viewType)) {
            // Title lines are drawn before the image; DrawText shifts them down by ivHeight, so
            // they sit below the image.
            DrawText(canvas);
            if (contentDrawAble != null) {
                contentDrawAble.setBounds(dst);
                contentDrawAble.draw(canvas);
                LogTools.showLog("itemview", "drawbitmap");
            }
        } else if (data.viewType == 0) {
            DrawTextText(canvas);
        }


        // 绘制标签
        if (data.viewType != 0 && StringTools.isNotEmpty(label)) {
            drawSanjiao(canvas);
        }

        if (unLike) {
            drawUnlikeDrawable(canvas);
        }

        if (showPrompt) {
            drawFirstUnlikePrompt(canvas);
        }
    }

    /**
     * The background and icon drawables and their bounds are created on the first draw and then
     * kept, so later changes to data.width or data.height are not picked up.
     */
    private void drawFirstUnlikePrompt(Canvas canvas) {
        canvas.save();
        int promptIconPadding = DensityUtil.dip2px(getContext(), 70);
        int promptIconDrawableHeight = DensityUtil.dip2px(getContext(), 100);
        int promptIconLeft = DensityUtil.dip2px(getContext(), 70);
        int promptIconFontSize = DensityUtil.dip2px(getContext(), 15);
        if (firstPrompBg == null) {
            firstPrompBg = getResources().getDrawable(R.drawable.first_unlike_prompt_bg);
            unlikeDst = new Rect(0, 0, data.width, data.height);
            firstPrompBg.setBounds(unlikeDst);
        }
        firstPrompBg.draw(canvas);

        if (firstUnlikePrompt == null) {
            firstUnlikePrompt = getResources().getDrawable(R.drawable.first_unlike_prompt);

            // The icon is 70dp wide and 100dp tall, starting 70dp from the left and centered
            // vertically. For example, with height 300 px at density 2, it spans from 140 to 280
            // horizontally and from 50 to 250 vertically.
            promptDst =
                    new Rect(promptIconLeft,
                            data.height / 2
                                    - promptIconDrawableHeight / 2,
                            promptIconLeft + promptIconPadding,
                            data.height / 2
                                    + promptIconDrawableHeight / 2);
            firstUnlikePrompt.setBounds(promptDst);
        }
        firstUnlikePrompt.draw(canvas);

        paint.setTextSize(promptIconFontSize);
        paint.setColor(Color.WHITE);
        // Chinese shows one line; other languages show two lines, 20dp apart. Because the paint
        // keeps left alignment, the text starts at the horizontal center.
        if ("zh".equals(DeviceConfig.getOsLanguage(getContext()))) {
            canvas.drawText(getResources().getString(R.string.main_unlike_prompt_string_one),
                    data.width / 2,
                    data.height / 2,
                    paint);
        } else {

            canvas.drawText(getResources().getString(R.string.main_unlike_prompt_string_one_bold1),
                    data.width / 2,
                    data.height / 2,
                    paint);
            canvas.drawText(getResources().getString(R.string.main_unlike_prompt_string_one_bold2),
                    data.width / 2,
                    data.height / 2 + DensityUtil.dip2px(getContext(), 20),
                    paint);
        }

        canvas.restore();
    }

    /**
     * 绘制不感兴趣中间提示的drawable
     *
     * @param canvas
     */
    private void drawUnlikeDrawable(Canvas canvas) {
        paint.setTextSize(FlowResource.SRC_TEXT_SIZE);
        paint.setColor(Color.WHITE);
        float textW;
        if ("zh".equals(DeviceConfig.getOsLanguage(getContext()))) {
            textW = paint.measureText(unLikeString);
        } else {
            // Outside Chinese, the text is split over two lines, so the width is taken as half the
            // full string plus 20dp. For example, a 200 px string at density 2 gives 100 + 40 =
            // 140.
            textW = paint.measureText(unLikeString) / 2
                    + DensityUtil.dip2px(getContext(), 20);

        }
        if (unlikeDrawAble == null) {
            unlikeDrawAble = getResources().getDrawable(R.drawable.main_item_bg_black_trans);
            unlikeDst = new Rect(0, 0, data.width, data.height);
            unlikeDrawAble.setBounds(unlikeDst);
        }
        if (unlikeStringBgDrawable == null) {
            unlikeStringBgDrawable = getResources().getDrawable(R.drawable.main_item_bg_unlike_string);
            if ("zh".equals(DeviceConfig.getOsLanguage(getContext()))) {
                // The text background is centered horizontally around the text with
                // unlikeStringPadding on each side. Its top is raised 9dp above the baseline for
                // one line, or 18dp for two. Its bounds are computed once.
                unlikeStringBgDst = new Rect((int) ((data.width - textW) / 2 - unlikeStringPadding),
                        data.height / 2 - unlikeStringPadding
                                - DensityUtil.dip2px(getContext(), 9),
                        (int) ((data.width - textW) / 2 + textW + unlikeStringPadding),
                        data.height / 2 + unlikeStringPadding);
            } else {
                unlikeStringBgDst =
                        new Rect((int) ((data.width - textW) / 2 - unlikeStringPadding),
                                data.height / 2 - unlikeStringPadding
                                        - 2 * DensityUtil.dip2px(getContext(), 9),
                                (int) ((data.width - textW) / 2 + textW + unlikeStringPadding),
                                data.height / 2 + unlikeStringPadding);
            }

            unlikeStringBgDrawable.setBounds(unlikeStringBgDst);
        }
        canvas.save();
        unlikeDrawAble.draw(canvas);
        unlikeStringBgDrawable.draw(canvas);
        if ("zh".equals(DeviceConfig.getOsLanguage(getContext()))) {

            // x = (data.width - textW)/2 centers the text; for example, width 600 and textW 140
            // give x = 230.
            canvas.drawText(unLikeString, (data.width - textW) / 2,
                    data.height / 2,
                    paint);
        } else {
            // Both strings are read on every draw; the first baseline sits one padding above the
            // center, and the second sits 8dp below it.
            unLikeString1 = getResources().getString(R.string.lost_interested_bold1);
            unLikeString2 = getResources().getString(R.string.lost_interested_bold2);
            canvas.drawText(unLikeString1, (data.width - textW) / 2,
                    data.height / 2 - unlikeStringPadding,
                    paint);

            canvas.drawText(unLikeString2, (data.width - textW) / 2,
                    data.height / 2 + DensityUtil.dip2px(getContext(), 8),
                    paint);
        }
        canvas.restore();
    }
    
    private void drawSanjiao(Canvas canvas ){
    	   canvas.save();
           paint.setTextSize(FlowResource.SRC_TEXT_SIZE);
           paint.setColor(FlowResource.COLOR_SANJIAO_BG);
           paint.setStrokeWidth(3);
           paint.setStyle(Paint.Style.FILL);
           // With useCenter false and FILL style, this fills the segment between the arc and its
           // chord in the rounded corner.
           canvas.drawArc(sanjiaoRectF, // 弧线所使用的矩形区域大小
                   180, // 开始角度
                   90, // 扫过的角度
                   false, // 是否使用中心
                   paint);
           sanjiaoPath.reset();
           // A quadrilateral from just inside the arc's ends (0.99 of raduis) out to widthT on
           // both edges; together with the arc segment, it forms a triangle with a rounded corner.
           sanjiaoPath.moveTo(raduis * 0.99f, 0);
           sanjiaoPath.lineTo(0, raduis * 0.99f);
           sanjiaoPath.lineTo(0, widthT);
           sanjiaoPath.lineTo(widthT, 0);
           sanjiaoPath.close();
           canvas.drawPath(sanjiaoPath, paint);

           paint.setColor(Color.WHITE);

           // The label is white, at source text size, with its baseline 18dp from the top.
           canvas.drawText(label, labelPaddingL, labelPaddingR, paint);
           canvas.restore();
          
    }
    
    
    /**
     * Text-only layout using the paddingDesc margins: title lines at their stored positions,
     * source and time below the last title line, a divider, then the description lines.
     */
    private void DrawTextText(Canvas canvas) {
        // 文字字体
        paint.setTextSize(FlowResource.TITLE_TEXT_SIZE);
        paint.setColor(titleColor);
        canvas.save();
        y += 100;
        x = FlowResource.paddingDesc;
        // 绘制文件标题
        for (int i = 0; i < data.mStringVector.size(); i++) {

            AlignedFont font = data.mStringVector.elementAt(i);
            x = font.getPosx();
            y = font.getPosy();
            canvas.drawText(font.getFontStr(), x, y, paint);
        }
        // 来源和时间
        paint.setTextSize(FlowResource.SRC_TEXT_SIZE);
        paint.setColor(srcColor);
        y += FlowResource.TITLE_SRC_PADDING;
        // The source starts at the x of the last title line drawn; the time starts at data.width
        // minus paddingDesc minus data.srcW.
        canvas.drawText(data.src, x, y, paint);// 来源

        x = data.width - FlowResource.paddingDesc - data.srcW;

        canvas.drawText(data.time, x, y, paint);// 发布时间
        // 画分割线
        y += 30;
        paint.setColor(lineColor);
        canvas.drawLine(FlowResource.paddingDesc, y, data.width - FlowResource.paddingDesc, y, paint);
        // 绘制描述文件标题
        paint.setColor(titleColor);
        paint.setTextSize(FlowResource.TITLE_TEXT_SIZE);

        for (int i = 0; i < data.mStringVectorDesc.size(); i++) {
            AlignedFont font = data.mStringVectorDesc.elementAt(i);
            x = font.getPosx();
            y = font.getPosy();
            // Description lines are drawn 160 px below their stored y.
            canvas.drawText(font.getFontStr(), x, y + 160, paint);
        }
        y += 160;
        x = FlowResource.paddingWhite;
        canvas.restore();
    }

    /**
     * Detaches drawable callbacks, drops the bitmap and releases data. Afterwards the view must
     * not be drawn, because onDraw reads data without a null check.
     */
    public void release() {
        //图片drawable
        if (contentDrawAble != null) {
            // Clearing the callback detaches each drawable from this view before the reference is
            // dropped.
            contentDrawAble.setCallback(null);
            contentDrawAble = null;
        }

        // 不感兴趣时的遮罩drawable
        if (unlikeDrawAble != null) {
            unlikeDrawAble.setCallback(null);
            unlikeDrawAble = null;
        }

        // 不感兴趣提示文字背景
        if (unlikeStringBgDrawable != null) {
            unlikeStringBgDrawable.setCallback(null);
            unlikeStringBgDrawable = null;
        }

        // 首次提示背景
        if (firstPrompBg != null) {
            firstPrompBg.setCallback(null);
            firstPrompBg = null;
        }

        // 首次提示语icon
        if (firstUnlikePrompt != null) {
            firstUnlikePrompt.setCallback(null);
            firstUnlikePrompt = null;
        }

        // 图片资源
        if (bitmap != null) {
            bitmap = null;
        }

        // data.release() runs before the field is cleared, so it is nulled last.
        if (data != null) {
            data.release();
        }
        if (imageLoader != null) {
            imageLoader = null;
        }
        if (data != null) {
            data = null;
        }
    }

    /**
     * Picture-card text: each title line is offset by ivHeight to sit below the image, with the
     * time placed using paddingWhite rather than paddingDesc.
     */
    private void DrawText(Canvas canvas) {
        paint.setTextSize(FlowResource.TITLE_TEXT_SIZE);
        paint.setColor(titleColor);
        canvas.save();
        // 绘制文件标题
        for (int i = 0; i < data.mStringVector.size(); i++) {

            AlignedFont font = data.mStringVector.elementAt(i);
            x = font.getPosx();
            y = font.getPosy() + data.ivHeight;
            canvas.drawText(font.getFontStr(), x, y, paint);
        }
        // 来源和时间
        paint.setTextSize(FlowResource.SRC_TEXT_SIZE);
        paint.setColor(srcColor);
        y += FlowResource.TITLE_SRC_PADDING;
        canvas.drawText(data.src, x, y, paint);// 来源

        x = data.width - FlowResource.paddingWhite - data.srcW;

        canvas.drawText(data.time, x, y, paint);// 发布时间

        canvas.restore();
    }


    public void unLike(boolean unlike) {

        // Both branches store the flag, and the view always redraws. The overlay drawables and
        // their bounds are created on the first draw that shows them.
        if (unlike) {
            this.unLike = unlike;
        } else {
            this.unLike = unlike;
        }
        invalidate();
    }
}
