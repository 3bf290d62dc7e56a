/*
 * Keeps every endpoint as a public static string that setHost rebuilds from the current base host.
 * A few other endpoints are built on each call by getter methods instead. The static block runs
 * setHost once with the system property. change lets the property win over the host it is given.
 */
package com.alnedex.se.config;

/**
 * Server endpoints. Every endpoint is the base host plus the constant's name in lower case; the
 * base starts from the system property "piflow.host" (form "http://host:port/") and setHost or
 * change re-point all of them.
 */
public class URLS {

    /**
     * An empty host leaves bare paths, for example GET_UID is then "get_uid".
     */
    private static String host = "";
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private static long hostExpires;

    public static String GET_UID;
    public static String GET_HOST;
    public static String CONFIG;
    public static String OBTAIN_NEWSDETAIL;
    public static String GET_INTERESTS;
    public static String UPDATE_INTERESTS;
    public static String UPDATE_INFO_OPERATE;
    public static String UPDATE_INFO_REPORT;
    public static String UPDATE_COMMENT;
    public static String OBTAIN_COMMENT;
    public static String OBTAIN_COMMENT_HOT;
    public static String UPDATE_PRAISE;
    public static String UPDATE_COMMENT_REPORT;
    public static String UPDATE_COLLECT_DATA;
    public static String OBTAIN_COLLECT_LIST;
    public static String DELETE_COLLECT_LIST;
    public static String CHECK_VERSION;
    public static String DETAIL_DURATION;
    public static String USER_FEEDBACK;
    public static String UPLOAD_GENDER;
    public static String UPDATE_FUNCTION;
    public static String UPDATE_AD;
    public static String UPDATE_CLICK;
    public static String UPDATE_INTO_PIFLOW_SCREEN;

    static {
        // An unset property gives an empty host, and existHost then returns false.
        setHost(System.getProperty("piflow.host", ""));
    }

    public static synchronized void setHost(String newHost) {
        // A null host counts as an empty one.
        host = newHost == null ? "" : newHost;
        GET_UID = host + "get_uid";
        GET_HOST = host + "get_host";
        CONFIG = host + "config";
        OBTAIN_NEWSDETAIL = host + "obtain_newsdetail";
        GET_INTERESTS = host + "get_interests";
        UPDATE_INTERESTS = host + "update_interests";
        UPDATE_INFO_OPERATE = host + "update_info_operate";
        UPDATE_INFO_REPORT = host + "update_info_report";
        UPDATE_COMMENT = host + "update_comment";
        OBTAIN_COMMENT = host + "obtain_comment";
        OBTAIN_COMMENT_HOT = host + "obtain_comment_hot";
        UPDATE_PRAISE = host + "update_praise";
        UPDATE_COMMENT_REPORT = host + "update_comment_report";
        UPDATE_COLLECT_DATA = host + "update_collect_data";
        OBTAIN_COLLECT_LIST = host + "obtain_collect_list";
        DELETE_COLLECT_LIST = host + "delete_collect_list";
        CHECK_VERSION = host + "check_version";
        DETAIL_DURATION = host + "detail_duration";
        USER_FEEDBACK = host + "user_feedback";
        UPLOAD_GENDER = host + "upload_gender";
        UPDATE_FUNCTION = host + "update_function";
        UPDATE_AD = host + "update_ad";
        UPDATE_CLICK = host + "update_click";
        UPDATE_INTO_PIFLOW_SCREEN = host + "update_into_piflow_screen";
    }

    /**
     * Switches every endpoint to another base host, like setHost, unless the system property
     * "piflow.host" is set: then that host stays.
     */
    public static void change(String newHost) {
        setHost(System.getProperty("piflow.host", newHost));
    }

    public static String getHost() {
        return host;
    }

    public static boolean existHost() {
        // Any host that is not empty counts, whatever its form.
        return host.length() > 0;
    }

    public static long getHostExpires() {
        return hostExpires;
    }

    public static void setHostExpires(long expires) {
        hostExpires = expires;
    }

    /**
     * Built on each call, so it always follows the current host.
     */
    public static String getData() {
        return host + "get_data";
    }

    public static String getInterestByUserUrl() {
        return host + "get_interest_by_user";
    }

    public static String getUpdateThirdAccount() {
        return host + "update_third_account";
    }

    public static String getUpdatePerformance() {
        return host + "update_performance";
    }
}
