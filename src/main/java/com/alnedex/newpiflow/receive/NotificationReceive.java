/*
 * Turns a push broadcast into a FlowNewsinfo built from the intent's extras. It hands that object
 * to NotificationBiz, which posts it. Any action other than ACTION_PUSH_INFO is logged and then
 * dropped. The "action" extra decides whether a tap opens the detail page or the web link.
 */
package com.alnedex.newpiflow.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alnedex.newpiflow.notification.NotificationBiz;
import com.alnedex.se.model.FlowNewsinfo;
import com.alnedex.se.tools.LogTools;

public class NotificationReceive extends BroadcastReceiver {
	public static final String ACTION_PUSH_INFO = "com.alnedex.intent.action.PUSH";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		LogTools.showLog("push", "成功接收消息 action:" + action);
		if (ACTION_PUSH_INFO.equals(action)) {
			// Missing int extras default to 0, so a push without "action" opens the detail page.
			// Missing string extras stay null.
			FlowNewsinfo info = new FlowNewsinfo();
			info.setId(intent.getStringExtra("id"));
			info.setAction(intent.getIntExtra("action", 0));
			info.setTitle(intent.getStringExtra("title"));
			info.setType(intent.getIntExtra("type", 0));
			info.setTm(intent.getLongExtra("tm", 0));
			info.setSrc(intent.getStringExtra("src"));
			info.setLinkUrl(intent.getStringExtra("link"));
			// A fresh NotificationBiz per broadcast holds no state between pushes; because it
			// posts under one fixed ID, each push replaces the previous notification.
			NotificationBiz biz = new NotificationBiz();
			biz.notify(context, info);
		}
	}
}
