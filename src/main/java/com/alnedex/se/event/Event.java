/*
 * Holds the shared event identifiers: two integer receiver ids (0 and 1) and eighteen string
 * action names. Each string's value is spelled exactly like its field name, so an action logged or
 * compared as text reads the same as the constant in code. No methods or state are involved. The
 * class exists only so other code can read these values by class name.
 */
package com.alnedex.se.event;

/**
 * Every member is static and no two values repeat: the receiver ids differ and each string equals
 * its own distinct field name. A constant added later keeps lookups unambiguous only if it follows
 * the same pattern.
 */
public class Event {
    /**
     * 广播接收器：主界面
     */
    public static int BROADCAST_RECEIVER_MASTER_VIEW = 0;
    /**
     * 广播接收器：主界面内部嵌套界面
     */
    public static int BROADCAST_RECEIVER_SECONDARY_VIEW = 1;


    /**
     * 初始化完初始必要任务
     */
    public final static String INIT_ESSENTIAL_TASK_SUCCESS = "INIT_ESSENTIAL_TASK_SUCCESS";
    /**
     * 初始化完异步任务
     */
    public final static String INIT_ASYNC_TASK_FINISH = "INIT_ASYNC_TASK_FINISH";
    /**
     * 刷新所有数据
     */
    public final static String REFRESH_DATA = "REFRESH_DATA";

    /**
     * 第一次加载数据
     */
    public final static String FIRST_LOAD_DATA_SUCCESS = "FIRST_LOAD_DATA_SUCCESS";
    /**
     * 用户登陆
     */
    public final static String LOGIN = "LOGIN";
    /**
     * 用户注销
     */
    public final static String LOGOUT = "LOGOUT";
    /**
     * 监听网络变化
     */
    public final static String NETWORK_CHANGED = "NETWORK_CHANGED";
    /**
     * 收藏 第一次开始加载数据
     */
    public final static String COLLECTION_FIRST_START_LOAD_DATA = "COLLECTION_FIRST_START_LOAD_DATA";
    /**
     * 已经同意用户合同
     */
    public final static String USER_CONTRACT_AGREED = "USER_CONTRACT_AGREED";
    /**
     * 已经同意内部用户合同
     */
    public final static String USER_CONTRACT_INTERNAL_AGREED = "USER_CONTRACT_INTERNAL_AGREED";
    /**
     * 移除用户引导页入口
     */
    public final static String REMOVE_USER_GUIDE_ENTRY = "REMOVE_USER_GUIDE_ENTRY";

    /**
     * 开始重新加载数据
     */
    public final static String START_RELOADING_DATA = "START_RELOADING_DATA";

    /**
     * 加载数据失败
     */
    public final static String LOAD_DATA_FAILED = "LOAD_DATA_FAILED";

    /**
     * 点赞评论后刷新界面
     */
    public final static String CHANGE_UI_PRAISE_COMM = "CHANGE_UI_PRAISE_COMM";
    /**
     * 评论发送后刷新数据
     */
    public final static String CHANGE_UI_AGTER_COMM = "CHANGE_UI_AGTER_COMM";

    /**
     * 点击GIF广播
     */
    public final static String ARTICLE_PAGE_CLICK_GIF = "ARTICLE_PAGE_CLICK_GIF";

    /**
     * 刷新评论数
     */
    public final static String CHANGE_NUM_COMM = "CHANGE_NUM_COMM";
    /**
     * 加载评论失败
     */
    public final static String LOAD_COMMENT_FAILED = "LOAD_COMMENT_FAILED";
}
