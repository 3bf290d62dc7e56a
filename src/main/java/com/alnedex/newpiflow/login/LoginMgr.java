/*
 * A shared singleton that defines the answer values and the listener type used by the sign-in
 * prompt. logout clears the stored account and then posts LOGOUT through the notification center.
 */
package com.alnedex.newpiflow.login;

import android.content.Context;
import android.os.Bundle;

import com.alnedex.se.NContext;
import com.alnedex.se.event.Event;
import com.alnedex.se.tools.LogTools;

/**
 * Login state of the Huawei ID account.
 */
public class LoginMgr {

    private static final String TAG = "Login";

    private static LoginMgr mLoginMgr;

    public enum LoginStatus {
        /** The user agreed to sign in. */
        LOGIN,
        /** The user went on without signing in. */
        CANCEL
    }

    public interface LoginListener {
        void onListen(LoginMgr.LoginStatus status, Bundle result);
    }

    public static synchronized LoginMgr getInstance() {
        if (mLoginMgr == null) {
            mLoginMgr = new LoginMgr();
        }
        return mLoginMgr;
    }

    /**
     * Forgets the local account and posts Event.LOGOUT.
     */
    public void logout(Context context) {
        LogTools.d(TAG, "logout");
        AccountMgr.getInstance(context).clearAccount();
        // Posted after the account is cleared, so observers that call getAccount get null.
        NContext.getInstance().getNotificationCenter().postNotification(Event.LOGOUT, null);
    }
}
