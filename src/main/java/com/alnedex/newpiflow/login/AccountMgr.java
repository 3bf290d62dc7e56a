/*
 * One shared reader and writer of the local account in the preferences. An empty stored id means
 * nobody is signed in. getAccount builds a new Account on each call, and clearAccount writes empty
 * strings to both keys.
 */
package com.alnedex.newpiflow.login;

import android.content.Context;

import com.alnedex.se.tools.StringTools;
import com.alnedex.se.tools.Tools;

/**
 * The local account, kept in the preferences ("account_id", "account_name").
 */
public class AccountMgr {

    private static final String KEY_ID = "account_id";
    private static final String KEY_NAME = "account_name";

    private static AccountMgr mAccountMgr;

    private Context mContext;

    public static synchronized AccountMgr getInstance(Context context) {
        if (mAccountMgr == null) {
            // The application context keeps the static instance from holding on to an activity.
            mAccountMgr = new AccountMgr(context.getApplicationContext());
        }
        return mAccountMgr;
    }

    private AccountMgr(Context context) {
        mContext = context;
    }

    /**
     * @return null when nobody is signed in
     */
    public Account getAccount() {
        String userId = Tools.getInformain(KEY_ID, "", mContext);
        // Only the id decides sign-in; the name is not checked, so an account with an empty name
        // can be returned.
        if (StringTools.isEmpty(userId)) {
            return null;
        }
        return new Account(userId, Tools.getInformain(KEY_NAME, "", mContext));
    }

    public void clearAccount() {
        // The keys are emptied rather than removed, which getAccount reads as signed out.
        Tools.setInformain(KEY_ID, "", mContext);
        Tools.setInformain(KEY_NAME, "", mContext);
    }
}
