/*
 * Home-screen widget provider whose update callback only logs and defers to AppWidgetProvider, so
 * it sets up no widget views itself.
 */
package com.alnedex.newpiflow;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import com.alnedex.se.tools.LogTools;

public class WidgetForLauncher extends AppWidgetProvider {
    
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        LogTools.showLog("task", "------WidgetForLauncher onUpdate------");
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
    
}
