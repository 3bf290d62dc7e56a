// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * No WeChat client is reached from here, so registration always answers false.
 */
public class WXAPIFactory {

    /**
     * Context, appId and checkSignature are all ignored in this stub, while the WeChat SDK uses
     * them to reach the installed WeChat client and, when checkSignature is true, to check that
     * client's signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return false;
            }
        };
    }
}
