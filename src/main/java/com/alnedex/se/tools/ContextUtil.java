/*
 * Static helpers around an Android Context. getProcessName finds the name of the current process
 * by matching its pid against the running app processes, and registerReceiver limits which senders
 * can reach a receiver by requiring a permission. sendBroadcast passes straight through, and
 * startActivity adjusts the intent when the caller is not an Activity.
 */
package com.alnedex.se.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alnedex.se.model.MustParam;

/**
 * information about context
 */
public class ContextUtil {
    /**
     * Returns null when context is null or when no running process has this pid.
     */
    public static String getProcessName(Context context) {
        String name = null;
        if (context != null) {
            int pid = android.os.Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    name = appProcess.processName;
                    break;
                }
            }
        }
        return name;
    }
    
    /**
     * Only broadcasters holding the given permission are delivered. The null handler means
     * onReceive runs on the main thread, and the returned Intent is any matching sticky broadcast.
     */
    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        return context.registerReceiver(receiver, filter, "com.huawei.android.launcher.permission.PIFLOW_NEWS_RECEIVE", null);
    }
    
    public static void sendBroadcast(Context context, Intent intent) {
        context.sendBroadcast(intent);
    }
    
    public static void startActivity(Context context, Intent intent) {
        // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK makes
        // Android throw. CLEAR_TASK also clears the target task first, and only this branch adds
        // the uid extra.
        if (!(context instanceof Activity))// context不是activity要FLAG_ACTIVITY_NEW_TASK,在launcher页面的要加flag
        {
            LogTools.showLogA("调起Activity，context不是activity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("uid", MustParam.newInstance(context).getUid());
        }
        context.startActivity(intent);
    }
}
