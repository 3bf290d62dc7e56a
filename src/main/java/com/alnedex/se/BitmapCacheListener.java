/*
 * Callback contract a bitmap cache notifies as each operation finishes: memory or disk setup,
 * clearing, flushing and closing.
 */
package com.alnedex.se;

import com.alnedex.se.config.BitmapDisplayConfig;

public interface BitmapCacheListener {
	public void onInitMemoryCacheFinished();

	public void onInitDiskFinished();

	public void onClearCacheFinished();

	public void onClearCacheFinished(String uri,
			BitmapDisplayConfig bitmapDisplayConfig);

	public void onClearMemoryCacheFinished();

	public void onClearMemoryCacheFinished(String uri,
			BitmapDisplayConfig bitmapDisplayConfig);

	public void onClearDiskCacheFinished();

	/**
	 * Clearing one uri from disk carries no display config, unlike the memory and whole-cache
	 * clear variants.
	 */
	public void onClearDiskCacheFinished(String uri);

	public void onFlushCacheFinished();

	public void onCloseCacheFinished();

}
