/*
 * The flag is stored under the key show_welcome through Tools. Reading it defaults to true, so it
 * stays true until disableShowWelcome writes false, and this class has no way to set it back.
 */
package com.alnedex.newpiflow.tools;

import android.content.Context;

import com.alnedex.se.tools.Tools;

/**
 * First-run flag: the welcome (and then the user-guide entry) is due until disableShowWelcome.
 */
public class UserConfigUtil {

	private static final String SHOW_WELCOME = "show_welcome";

	public static boolean canShowWelcome(Context context) {
		return Tools.getBooleanInformain(SHOW_WELCOME, true, context);
	}

	public static void disableShowWelcome(Context context) {
		Tools.setBooleaninformain(SHOW_WELCOME, false, context);
	}
}
