/*
 * Dialog with the detail page's own style resource and nothing else; its content is set by whoever
 * creates it.
 */
package com.alnedex.newpiflow.widget.other;

import android.app.Dialog;
import android.content.Context;

import com.alnedex.hwread.dep.R;

/**
 * The detail page's "more" dialog. DetailLayout only closes it when the screen changes.
 */
public class DetailMoreSettingDialog extends Dialog {

	public DetailMoreSettingDialog(Context context) {
		super(context, R.style.detail_more_setting_dialog);
	}
}
