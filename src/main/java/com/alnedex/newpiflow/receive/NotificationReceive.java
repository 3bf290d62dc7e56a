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
			FlowNewsinfo t = new FlowNewsinfo();
			t.setId(intent.getStringExtra("id"));
			t.setAction(intent.getIntExtra("action", 0));
			t.setTitle(intent.getStringExtra("title"));
			t.setType(intent.getIntExtra("type", 0));
			t.setTm(intent.getLongExtra("tm", 0));
			t.setSrc(intent.getStringExtra("src"));
			t.setLinkUrl(intent.getStringExtra("link"));
			NotificationBiz biz = new NotificationBiz();
			biz.notify(context, t);
		}
	}
}
