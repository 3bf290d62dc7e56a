/*
 * Asks a signed-out user whether to sign in. It checks AccountMgr first and, when no account is
 * stored, shows a dialog and returns at once, before the user answers. The answer reaches the
 * listener later from the dialog buttons.
 */
package com.alnedex.newpiflow.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.alnedex.hwread.dep.R;

public class LoginUtil {

    /**
     * Asks whether to sign in before going on, and hands the answer to listener.
     * 
     * @return false when an account is signed in already and nothing was asked
     */
    public static boolean showLoginPrompt(Context context, final LoginMgr.LoginListener listener) {
        // When an account is stored, no dialog appears and the listener is never called.
        if (AccountMgr.getInstance(context).getAccount() != null) {
            return false;
        }
        new AlertDialog.Builder(context).setTitle(R.string.login_dailog_title)
                .setMessage(R.string.login_dailog_content)
                .setPositiveButton(R.string.login_dailog_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both answers pass a null result bundle.
                        listener.onListen(LoginMgr.LoginStatus.LOGIN, null);
                    }
                }).setNegativeButton(R.string.login_dailog_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onListen(LoginMgr.LoginStatus.CANCEL, null);
                    }
                }).show();
        // True only means the dialog is showing; if it is closed another way, such as with the
        // back key, neither button runs and the listener is not called.
        return true;
    }
}
