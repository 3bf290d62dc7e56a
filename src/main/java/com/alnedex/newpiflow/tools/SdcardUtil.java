/*
 * Static helpers for external storage. getSdcardUsableSpace reuses the mount check of getSDPath
 * before asking for free bytes, and getDiskCacheDir only delegates, so the cache path is defined
 * in one place.
 */
package com.alnedex.newpiflow.tools;

import android.content.Context;
import android.os.Environment;

import com.alnedex.se.tools.BitmapCommonUtils;

public class SdcardUtil {

	/**
	 * Root of the external storage, or null when none is mounted.
	 */
	public static String getSDPath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getPath();
		}
		return null;
	}

	/**
	 * Bytes free on the external storage, 0 when none is mounted.
	 */
	public static long getSdcardUsableSpace() {
		if (getSDPath() == null) {
			return 0;
		}
		// Usable space, which can be less than the free space the file system reports.
		return Environment.getExternalStorageDirectory().getUsableSpace();
	}

	/**
	 * Same folder as BitmapCommonUtils.getDiskCacheDir, where downloads are looked up.
	 */
	public static String getDiskCacheDir(Context context, String uniqueName) {
		return BitmapCommonUtils.getDiskCacheDir(context, uniqueName);
	}
}
