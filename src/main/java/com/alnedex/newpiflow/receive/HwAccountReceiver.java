/*
 * Listens for the account-removal broadcast and logs the user out through LoginMgr when it
 * arrives. A null context or intent, or any other action, is only logged or ignored.
 */
package com.alnedex.newpiflow.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alnedex.newpiflow.login.LoginMgr;
import com.alnedex.se.tools.LogTools;

public class HwAccountReceiver extends BroadcastReceiver {
    private static final String ACTION_HWID_ACCOUNT_REMOVE = "com.huawei.hwid.ACTION_REMOVE_ACCOUNT";
    private static final String TAG = "Login";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            LogTools.d(TAG, "no context or intent");
            return;
        }

        String action = intent.getAction();
        if (ACTION_HWID_ACCOUNT_REMOVE.equals(action)) {
            // The userId is only logged; the logout does not depend on which account was removed.
            String userId = intent.getStringExtra("userId");
            LogTools.d(TAG, "Logout, receive account removed broadcast, userId:" + userId);
            LoginMgr.getInstance().logout(context);
        }
    }

}
