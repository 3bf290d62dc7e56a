package com.alnedex.newpiflow.config;

/**
 * Build app 需要区分的参数,使用静态类，方便使用
 */
public class NBuildConfig {

    /*** 华为 App ID */
    public static final String HW_APP_ID= "YOUR_HW_APP_ID";


    /*** 微信 */
    public static final  String WX_SHARE_APP_ID="YOUR_WX_SHARE_APP_ID";           //微信分享使用

}
