/*
 * Application class that sets up the crash handler and build config at start. It checks the host
 * only when the welcome screen is not due. It also keeps a list of open activities so exit() can
 * finish them all together.
 */
package com.alnedex.newpiflow;

import android.app.Activity;
import android.app.Application;

import com.alnedex.newpiflow.tools.BuildConfigUtil;
import com.alnedex.newpiflow.tools.CrashHandler;
import com.alnedex.newpiflow.tools.UserConfigUtil;
import com.alnedex.se.PiflowInfoManager;

import java.util.ArrayList;

/**
 * Piflow的Application
 * 保存已打开的activity列表，用于退出
 */
public class PiFlowAplication extends Application {
    private ArrayList<Activity> actList;
    /**
     * True only while exit() is finishing activities. An activity's finish() may call removeAct
     * during that loop, and the flag makes removeAct skip the list then, so the list is not
     * changed while it is being iterated.
     */
    private boolean isExit;

    @Override
    public void onCreate() {
        super.onCreate();
        CrashHandler crashHandler;
        crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
        if (!UserConfigUtil.canShowWelcome(getApplicationContext())) {
            new PiflowInfoManager(getApplicationContext()).checkHost(null);
        }
        actList = new ArrayList<>();

        BuildConfigUtil.initConfig(this);

    }

    /**
     * 退出
     */
    public void exit() {
        // Finishes each listed activity, then empties the list. The flag is reset on every path,
        // including when an exception is thrown.
        try {
            isExit = true;
            for (Activity act : actList) {
                if (act != null) {
                    act.finish();
                }
            }
            actList.clear();
            isExit = false;
        } catch (Exception e) {
            e.printStackTrace();
            isExit = false;
        } finally {
            isExit = false;
        }
    }

    /**
     * 将activity加入列表，用来退出时finish
     * 
     * @param act
     */
    public void addActToList(Activity act) {
        // Calls made before onCreate has created the list are ignored.
        if (actList != null) {
            actList.add(act);
        }
    }

    /**
     * 移除某个已加入的activity
     * @param act
     */
    public void removeAct(Activity act) {
        if (actList == null || isExit) {
            return;
        }
        actList.remove(act);
    }

}
