/*
 * Holds theme colors and pixel sizes for flow cards in public static fields, which init reads once
 * from resources. Until init runs, every field holds 0, so it must be called with a context before
 * ItemView or any other reader draws. ItemView picks the white or black group of colors according
 * to its theme.
 */
package com.alnedex.newpiflow.widget;

import android.content.Context;
import android.content.res.Resources;

import com.alnedex.hwread.dep.R;

public class FlowResource {


    /**
     * 白色信息流文字颜色
     */
    public static int COLOR_WHITE_TEXT;

    /**
     * 白色信息流消息来源的颜色
     */
    public static int COLOR_WHITE_SRC;

    /**
     * 白色信息流分割线颜色
     */
    public static int COLOR_WHITE_LINE;

    /**
     * 黑色信息流文字颜色
     */
    public static int COLOR_BLACK_TEXT;

    /**
     * 黑色信息流消息来源的颜色
     */
    public static int COLOR_BLACK_SRC;

    /**
     * 黑色信息流分割线颜色
     */
    public static int COLOR_BLACK_LINE;

    /**
     * 文字背景颜色
     */
    public static int COLOR_TEXT_BG;

    /**
     * 三角形背景颜色
     */
    public static int COLOR_SANJIAO_BG;

    /**
     * 标题字体大小
     */
    public static int TITLE_TEXT_SIZE;

    /**
     * 来源字体大小
     */
    public static int SRC_TEXT_SIZE;

    /**
     * 标题和来源之间的距离
     */
    public static int TITLE_SRC_PADDING;

    /**
     * 白色信息流左右白边宽度
     */
    public static int paddingWhite;

    /**
     * 文字描述白边宽度
     */
    public static int paddingDesc;

    /**
     * 黑色信息流左右白边宽度
     */
    public static int paddingBlack;

    /**
     * 主页上拉加载更多高度
     */
    public static int MAIN_LOAD_MORE_TEXT_HEIGHT;

    /**
     * getColor returns a resolved ARGB int. getDimensionPixelSize converts each dimension to whole
     * pixels for this device, rounding, and gives at least 1 px for any non-zero size.
     */
    public static void init(Context context) {

        Resources resources = context.getResources();
        COLOR_WHITE_TEXT = resources.getColor(R.color.item_flow_white_text);
        COLOR_WHITE_SRC = resources.getColor(R.color.item_flow_white_src);
        COLOR_WHITE_LINE = resources.getColor(R.color.item_flow_white_line);
        COLOR_BLACK_TEXT = resources.getColor(R.color.item_flow_black_text);
        COLOR_BLACK_SRC = resources.getColor(R.color.item_flow_black_src);
        COLOR_BLACK_LINE = resources.getColor(R.color.item_flow_black_line);

        COLOR_TEXT_BG = resources.getColor(R.color.item_flow_text_bg);
        COLOR_SANJIAO_BG = resources.getColor(R.color.item_flow_sanjiao_bg);


        TITLE_TEXT_SIZE = resources.getDimensionPixelSize(R.dimen.info_text_title_size);
        SRC_TEXT_SIZE = resources.getDimensionPixelSize(R.dimen.info_text_src_size);
        // Read from the source-height dimension; ItemView adds this value to the last title line's
        // baseline to place the source and time line.
        TITLE_SRC_PADDING = resources.getDimensionPixelSize(R.dimen.info_text_src_height);

        paddingWhite = resources.getDimensionPixelSize(R.dimen.info_space_white);
        paddingDesc=resources.getDimensionPixelSize(R.dimen.info_space_text_desc_padding);
        // The black flow reuses the white side padding rather than reading its own dimension, so
        // changing info_space_white changes both themes.
        paddingBlack = paddingWhite;
        MAIN_LOAD_MORE_TEXT_HEIGHT=resources.getDimensionPixelSize(R.dimen.load_more_height);
    }

    public static void release() {

    }
}
