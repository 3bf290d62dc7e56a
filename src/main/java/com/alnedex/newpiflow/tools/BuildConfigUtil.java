/*
 * Copies the context's package name into the static Const.CONTEXT_PK_NAME, so initConfig must run
 * before anything reads that field.
 */
package com.alnedex.newpiflow.tools;

import android.content.Context;

import com.alnedex.se.model.Const;

/**
 * Build-time values for the se layer. Const.VERSION is fixed from BuildConfig; the package name
 * is taken from the context the feed runs in.
 */
public class BuildConfigUtil {

	public static void initConfig(Context context) {
		Const.CONTEXT_PK_NAME = context.getPackageName();
	}
}
