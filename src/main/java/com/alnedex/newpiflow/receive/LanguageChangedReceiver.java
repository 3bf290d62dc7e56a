/*
 * Reacts to the system locale-change broadcast by refreshing the device language and then
 * refreshing the interest data through InterestBiz. Both interest updates start one after the
 * other without waiting for each other. Their outcomes are only logged, so a failed update is
 * never retried here. Other actions, or a null context or intent, do nothing beyond a log line.
 */
package com.alnedex.newpiflow.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alnedex.se.biz.InterestBiz;
import com.alnedex.se.callback.AsyncCallback;
import com.alnedex.se.tools.DeviceConfig;
import com.alnedex.se.tools.LogTools;

public class LanguageChangedReceiver extends BroadcastReceiver {
    private static final String TAG = "LanguageChangedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            LogTools.d(TAG, "no context or intent");
            return;
        }
        String action = intent.getAction();
        if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
            // Runs before either interest update is started, and the following log reads
            // DeviceConfig.country only after this reset.
            DeviceConfig.resetLanguage(context);
            LogTools.e(TAG, "receive LOCALE_CHANGED, current language = " + DeviceConfig.country);

            InterestBiz interestBiz = new InterestBiz(context);
            // Timeout, success and failure each log a line; none of them changes state.
            interestBiz.updateInterestCatalog(new AsyncCallback() {
                @Override
                public void onTimeout() {
                    LogTools.e(TAG, "update interest catalog timeout");
                }

                @Override
                public void onSuccess(Bundle bundle) {
                    LogTools.d(TAG, "update interest catalog success");
                }

                @Override
                public void onFailed(int errorCode, Bundle bundle) {
                    LogTools.e(TAG, "update interest catalog failed");
                }
            }, false);

            // The timeout and failure callbacks are empty, so those outcomes of the
            // custom-interest update leave no trace at all.
            interestBiz.updateCustomInterest(new AsyncCallback() {
                @Override
                public void onTimeout() {

                }

                @Override
                public void onSuccess(Bundle bundle) {
                    LogTools.e(TAG, "update interest custom success");
                }

                @Override
                public void onFailed(int errorCode, Bundle bundle) {

                }
            });
        }
    }

}
