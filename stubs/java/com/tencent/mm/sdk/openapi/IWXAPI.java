// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    /**
     * Only registerApp is declared in this stub; the WeChat SDK's IWXAPI also declares sendReq,
     * handleIntent, isWXAppInstalled and unregisterApp, among others.
     */
    boolean registerApp(String appId);
}
